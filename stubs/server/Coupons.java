/*
 * Local server (see LocalServer): the shop's coupons, taken free or exchanged for points, and the
 * coupons each member holds.
 *
 * Shapes (for the cart's and the booking's totals too):
 * - data.json "coupons": {"lastGetID": 0, "list": [coupon, ...]}, a coupon being
 *   {"cpID", "cpTopic", "cpDetail", "cpUseExpTimeFinal" (shown as is), "cpCost" (points; "0" = free),
 *    "cpValue" (amount taken off a total), "cpMinSpend" (the total it needs)}.
 * - on the member object, "points" (an int) and "coupons": [{"cpGetID", "cpOrgID" (= cpID), "used"}, ...];
 *   cpGetID is the member's copy (numbered from "lastGetID"), the id that the app sends with a cart.
 *   held(server, member, cpGetID) gives the coupon of an unused copy (or null); a copy spent on an
 *   order gets "used": true, which drops it from getCouponToUse.php but still counts as taken.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class Coupons {

    static void register(LocalServer server) {
        // [[ [coupon, coupon?], ... ]]: two a row, with cpMemCanUse "Yes" while the member may still take it
        server.add("couponList.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONArray rows = new JSONArray();
            JSONArray list = server.data.getJSONObject("coupons").getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject coupon = new JSONObject(list.getJSONObject(i).toString());
                coupon.put("cpMemCanUse", member != null && copy(member, coupon.getString("cpID")) != null ? "No" : "Yes");
                if (i % 2 == 0) {
                    rows.put(new JSONArray());
                }
                rows.getJSONArray(rows.length() - 1).put(coupon);
            }
            return new JSONArray().put(rows).toString();
        });

        server.add("couponGetAction.php", params -> {
            JSONObject member = Members.find(server, params);
            if (member == null) {
                return answer("fail", "Not signed in", "Please sign in again.");
            }
            JSONObject coupon = coupon(server, params.getOrDefault("couponID", ""));
            if (coupon == null) {
                return answer("fail", "Not found", "This coupon is no longer offered.");
            }
            if (copy(member, coupon.getString("cpID")) != null) {
                return answer("fail", "Already taken", "You already have this coupon.");
            }
            int cost = number(coupon.getString("cpCost"));
            int points = member.optInt("points", 0);
            if (cost > points) {
                return answer("fail", "Not enough points", "This coupon needs " + cost + " points; you have " + points + ".");
            }
            JSONObject coupons = server.data.getJSONObject("coupons");
            int getID = coupons.optInt("lastGetID", 0) + 1;
            coupons.put("lastGetID", getID);
            member.put("points", points - cost);
            if (!member.has("coupons")) {
                member.put("coupons", new JSONArray());
            }
            member.getJSONArray("coupons").put(new JSONObject()
                    .put("cpGetID", String.valueOf(getID)).put("cpOrgID", coupon.getString("cpID")).put("used", false));
            return answer("done", coupon.getString("cpTopic"), cost > 0
                    ? cost + " points used, " + (points - cost) + " left. The coupon is in My coupons."
                    : "The coupon is in My coupons.");
        });

        // [[ copy, ... ]]: the member's unused coupons; okToUse "Yes" when info2 (a total) meets cpMinSpend
        server.add("getCouponToUse.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONArray mine = new JSONArray();
            JSONArray copies = member == null ? new JSONArray() : member.optJSONArray("coupons");
            for (int i = 0; copies != null && i < copies.length(); i++) {
                JSONObject copy = copies.getJSONObject(i);
                JSONObject coupon = coupon(server, copy.getString("cpOrgID"));
                if (copy.getBoolean("used") || coupon == null) {
                    continue;
                }
                double total = decimal(params.getOrDefault("info2", ""));
                mine.put(new JSONObject()
                        .put("cpGetID", copy.getString("cpGetID"))
                        .put("cpOrgID", coupon.getString("cpID"))
                        .put("cpTopic", coupon.getString("cpTopic"))
                        .put("cpDetail", coupon.getString("cpDetail"))
                        .put("cpUseExpTime1", coupon.getString("cpUseExpTimeFinal"))
                        .put("cpValue", coupon.getString("cpValue"))
                        .put("okToUse", total >= decimal(coupon.getString("cpMinSpend")) ? "Yes" : "No"));
            }
            return new JSONArray().put(mine).toString();
        });
    }

    /** The coupon of the member's unused copy cpGetID, or null. */
    public static JSONObject held(LocalServer server, JSONObject member, String cpGetID) throws JSONException {
        JSONArray copies = member.optJSONArray("coupons");
        for (int i = 0; copies != null && i < copies.length(); i++) {
            JSONObject copy = copies.getJSONObject(i);
            if (copy.getString("cpGetID").equals(cpGetID) && !copy.getBoolean("used")) {
                return coupon(server, copy.getString("cpOrgID"));
            }
        }
        return null;
    }

    private static JSONObject coupon(LocalServer server, String cpID) throws JSONException {
        JSONArray list = server.data.getJSONObject("coupons").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("cpID").equals(cpID)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The member's copy (used or not) of coupon cpID, or null. */
    private static JSONObject copy(JSONObject member, String cpID) throws JSONException {
        JSONArray copies = member.optJSONArray("coupons");
        for (int i = 0; copies != null && i < copies.length(); i++) {
            if (copies.getJSONObject(i).getString("cpOrgID").equals(cpID)) {
                return copies.getJSONObject(i);
            }
        }
        return null;
    }

    private static String answer(String result, String topic, String msg) throws JSONException {
        return new JSONObject().put("result", result).put("topic", topic).put("msg", msg).toString();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double decimal(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
