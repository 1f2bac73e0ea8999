/*
 * Local server (see LocalServer): the home screens (homeView, homeView2), the stamp QR codes that
 * qr_code_scan sends, and the member's referrals.
 * data.json "home": {"menu": [{menuName, menuType, menuVar1}, ...],
 *   "slides": [{image1..3 (files under image/), var1 title, var2 text, var5 button, var6 goclass type, var7 id}, ...],
 *   "contact": {home2topic, home2text, home2image, phoneNumber, emailAddress, emailTopic, emailText,
 *               whatsappNumber, myqrWord, contactWord, btnWord},
 *   "memTitle", "memCardID" (the member card), "ads": {} or {blogID, blogGoViewName, blogGoViewVar},
 *   "sections": [{type, title, var1, array?}, ...]: a section without "array" is filled from the other
 *     areas' data: book (booking groups), event (booking items), blog (posts), coupon (coupons),
 *     stamp ("stamps" below, with the member's stamps),
 *   "stamps": [{stampID, stampDetail1, stampDetail2, stampCount}, ...]}.
 * On the member object: "stamps": {stampID: count} and "referrals": [{memberNickName, referDate, referPoint}].
 * A shop's stamp QR code reads [{"var1": appID, "var2": "stamp", "var3": "0", "var4": stampID}].
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home {

    static void register(LocalServer server) {
        // [0] slides, [1] member header, [2] side menu, [3] {whatsappNumber}, [4] bookings
        server.add("getHome.php", params -> {
            JSONObject member = Members.find(server, params);
            return new JSONArray().put(home(server).getJSONArray("slides"))
                    .put(new JSONArray().put(header(member)))
                    .put(home(server).getJSONArray("menu"))
                    .put(new JSONObject().put("whatsappNumber", contact(server).getString("whatsappNumber")))
                    .put(bookings(member)).toString();
        });

        // [0] member, [1] menu, [2] bookings, [3] contact, [4] sections, [5] ads, [6] coming bookings
        server.add("getHomeType2.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONObject card = header(member).put("memTitle", home(server).getString("memTitle"))
                    .put("memCardID", home(server).getString("memCardID"));
            JSONArray sections = new JSONArray();
            JSONArray seeded = home(server).getJSONArray("sections");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject section = new JSONObject(seeded.getJSONObject(i).toString());
                if (!section.has("array")) {
                    section.put("array", fill(server, section.getString("type"), member));
                }
                sections.put(section);
            }
            return new JSONArray().put(new JSONArray().put(card))
                    .put(home(server).getJSONArray("menu"))
                    .put(bookings(member))
                    .put(contact(server))
                    .put(sections)
                    .put(home(server).getJSONObject("ads"))
                    .put(member == null ? new JSONArray() : Booking.reminders(server, member)).toString();
        });

        // qr_code_scan: a shop's stamp code gives the member one more stamp on that card
        server.add("postScanQr.php", params -> {
            JSONObject member = Members.find(server, params);
            if (member == null) {
                return answer("fail", "Not signed in", "Please sign in to collect stamps.");
            }
            JSONObject code;
            try {
                code = new JSONArray(params.getOrDefault("qrcode", "")).getJSONObject(0);
            } catch (JSONException e) {
                code = new JSONObject();
            }
            JSONObject stamp = stamp(server, code.optString("var4"));
            if (!code.optString("var1").equals(server.appID()) || !code.optString("var2").equals("stamp") || stamp == null) {
                return answer("fail", "Unknown code", "This QR code is not one of the shop's stamp codes.");
            }
            if (!member.has("stamps")) {
                member.put("stamps", new JSONObject());
            }
            String stampID = stamp.getString("stampID");
            int count = member.getJSONObject("stamps").optInt(stampID);
            int full = stamp.getInt("stampCount");
            if (count >= full) {
                return answer("fail", "Card full", "This card is full: show its QR code to redeem it.");
            }
            member.getJSONObject("stamps").put(stampID, count + 1);
            return answer("done", "Stamp added", "You have " + (count + 1) + " of " + full + " stamps on " + stamp.getString("stampDetail1") + ".");
        });

        // memberReferList: the members that this member referred
        server.add("getReferList.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONArray referrals = member == null ? null : member.optJSONArray("referrals");
            return (referrals == null ? new JSONArray() : referrals).toString();
        });
    }

    private static JSONObject home(LocalServer server) throws JSONException {
        return server.data.getJSONObject("home");
    }

    private static JSONObject contact(LocalServer server) throws JSONException {
        return home(server).getJSONObject("contact");
    }

    /** The member header of both homes; a guest has no id, no name and no points. */
    private static JSONObject header(JSONObject member) throws JSONException {
        return new JSONObject()
                .put("memberId", member == null ? "" : member.getString("memberId"))
                .put("memberNickName", member == null ? "" : member.getString("name"))
                .put("memRemPoint", member == null ? "0" : String.valueOf(member.optInt("points")));
    }

    private static JSONObject bookings(JSONObject member) {
        JSONObject bookings = member == null ? null : member.optJSONObject("bookings");
        return bookings == null ? new JSONObject() : bookings;
    }

    /** A section's items from the data of the area it shows. */
    private static JSONArray fill(LocalServer server, String type, JSONObject member) throws JSONException {
        JSONArray array = new JSONArray();
        if (type.startsWith("book")) {
            JSONArray groups = server.data.getJSONObject("booking").getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                array.put(new JSONObject(groups.getJSONObject(i).toString()));
            }
        } else if (type.startsWith("event")) {
            JSONArray items = server.data.getJSONObject("shop").getJSONArray("items");
            String events = server.data.getJSONObject("cart").getString("ticketCategory");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getString("category").equals(events)) {
                    JSONObject variant = item.getJSONArray("variants").getJSONObject(0);
                    array.put(new JSONObject().put("bkItemID", variant.getString("itemID"))
                            .put("bkCat2Name", item.getString("name"))
                            .put("shopCurr", server.data.getJSONObject("payment").getString("shopCurr"))
                            .put("bkDetailPrice", variant.getString("price"))
                            .put("datetimeevent", item.getString("line2")));
                }
            }
        } else if (type.equals("blog")) {
            JSONArray blogs = server.data.getJSONObject("posts").getJSONArray("blogs");
            for (int i = 0; i < blogs.length(); i++) {
                JSONObject blog = blogs.getJSONObject(i);
                array.put(new JSONObject().put("blogID", blog.getString("blogID"))
                        .put("blogName", blog.getString("blogName"))
                        .put("blogContext", blog.getString("blogContext"))
                        .put("blogVideoLink", blog.getString("blogVideoLink"))
                        .put("blogGoSubNum", blog.getString("blogSubType")));
            }
        } else if (type.equals("coupon")) {
            JSONArray list = server.data.getJSONObject("coupons").getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                array.put(new JSONObject(list.getJSONObject(i).toString()));
            }
        } else if (type.equals("stamp")) {
            JSONArray stamps = home(server).getJSONArray("stamps");
            JSONObject mine = member == null ? null : member.optJSONObject("stamps");
            for (int i = 0; i < stamps.length(); i++) {
                JSONObject stamp = new JSONObject(stamps.getJSONObject(i).toString());
                int got = mine == null ? 0 : mine.optInt(stamp.getString("stampID"));
                JSONArray wording = new JSONArray();
                for (int n = 1; n <= stamp.getInt("stampCount"); n++) {
                    wording.put(new JSONObject().put("word", String.valueOf(n)).put("get", n <= got ? "yes" : "no"));
                }
                array.put(stamp.put("stampWording", wording));
            }
        }
        return array;
    }

    private static JSONObject stamp(LocalServer server, String stampID) throws JSONException {
        JSONArray stamps = home(server).getJSONArray("stamps");
        for (int i = 0; i < stamps.length(); i++) {
            if (stamps.getJSONObject(i).getString("stampID").equals(stampID)) {
                return stamps.getJSONObject(i);
            }
        }
        return null;
    }

    private static String answer(String result, String topic, String msg) throws JSONException {
        return new JSONObject().put("result", result).put("topic", topic).put("msg", msg).toString();
    }
}
