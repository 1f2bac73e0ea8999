/*
 * Local server (see LocalServer): the shop's items (data.json "shop": categories with their
 * sub-categories, items with variants, add-on classes, stock and order-time window) and adding to
 * the member's cart. The events of eventList are the shop's items of the category "Events".
 *
 * A member's cart lines are kept on the member object under "cart", a JSON array of
 *   {lineId (int, unique in this cart), itemId (the variant's itemID), variant (its label),
 *    qty (int), price (unit price with the add-ons, a string), addons (the chosen add-ons as text,
 *    e.g. "Paper (Colour: Gold), Birthday card"; "" for none)}.
 * A line with the same itemId and addons is not added twice ("had"). Stock ("stock" on a variant)
 * is what may still be sold: a variant whose lines would pass it is "outofstock".
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

public class Shop {

    static void register(LocalServer server) {
        server.add("marketList.php", params -> list(server, params));
        server.add("marketItemDetail.php", params -> detail(server, params));
        // plain text: the new count of items in the cart, "had", "outofstock" or "fail"
        server.add("marketAddCart.php", params -> add(server, params, ""));
        server.add("marketAddCart2.php", params -> new JSONObject().put("result", add(server, params,
                params.getOrDefault("addOn", ""))).toString());
    }

    /** [0] rows of two items, [1] shop, [2] unused, [3] categories, [4] sub-categories, [5] tiles, [6] sub tiles. */
    private static String list(LocalServer server, Map<String, String> params) throws JSONException {
        JSONObject shop = server.data.getJSONObject("shop");
        String word = params.getOrDefault("searchWord", "").toLowerCase();
        String category = params.getOrDefault("searchWord2", "");
        String sub = params.getOrDefault("searchWord3", "");
        String curr = server.data.getJSONObject("payment").getString("shopCurr");
        JSONArray rows = new JSONArray();
        JSONObject row = null;
        JSONArray items = shop.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if ((category.isEmpty() || item.getString("category").equals(category))
                    && (sub.isEmpty() || item.getString("sub").equals(sub))
                    && (item.getString("name").toLowerCase().contains(word) || item.getString("line2").toLowerCase().contains(word))) {
                JSONObject variant = item.getJSONArray("variants").getJSONObject(0);
                String n = row == null ? "1" : "2";
                if (row == null) {
                    row = new JSONObject();
                    rows.put(row);
                }
                row.put("itemID" + n, variant.getString("itemID")).put("itemDetail" + n, item.getString("name"))
                        .put("itemDetail" + n + "2", item.getString("line2")).put("itemPriceCurr" + n, curr)
                        .put("itemPrice" + n, variant.getString("price")).put("itemPriceOrg" + n, variant.getString("priceOrg"));
                row = n.equals("2") ? null : row;
            }
        }
        if (row != null) {
            row.put("itemID2", "").put("itemDetail2", "").put("itemDetail22", "").put("itemPriceCurr2", "")
                    .put("itemPrice2", "").put("itemPriceOrg2", "");
        }
        JSONArray names = new JSONArray().put("All");
        JSONObject subNames = new JSONObject();
        JSONArray tiles = new JSONArray().put(tile("itemType", "All", "0"));
        JSONObject subTiles = new JSONObject();
        JSONArray categories = shop.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            names.put(c.getString("name"));
            tiles.put(tile("itemType", c.getString("name"), c.getString("catID")));
            JSONArray subs = c.getJSONArray("subs");
            JSONArray subList = new JSONArray();
            JSONArray subTileList = new JSONArray();
            for (int k = 0; k < subs.length(); k++) {
                subList.put(subs.getJSONObject(k).getString("name"));
                subTileList.put(tile("itemType2", subs.getJSONObject(k).getString("name"), subs.getJSONObject(k).getString("catID")));
            }
            subNames.put(c.getString("name"), subList);
            subTiles.put(c.getString("name"), subTileList);
        }
        JSONObject member = Members.find(server, params);
        JSONObject info = new JSONObject().put("shopStyle", shop.getString("shopStyle"))
                .put("shopTitle", shop.getString("shopTitle")).put("cartTotal", member == null ? "" : String.valueOf(count(member)));
        return new JSONArray().put(rows).put(info).put(new JSONArray()).put(names)
                .put(new JSONArray().put(subNames)).put(tiles).put(subTiles).toString();
    }

    private static JSONObject tile(String key, String name, String catID) throws JSONException {
        return new JSONObject().put(key, name).put("havecatimage", "").put("catID", catID).put("photoid", "0");
    }

    /** [0] the item's variants (the first with the item's photos, order time and add-on classes), [1] {cartTotal}. */
    private static String detail(LocalServer server, Map<String, String> params) throws JSONException {
        JSONObject item = item(server, params.getOrDefault("itemID", ""));
        if (item == null) {
            return "[]";
        }
        String curr = server.data.getJSONObject("payment").getString("shopCurr");
        JSONArray variants = new JSONArray();
        JSONArray all = item.getJSONArray("variants");
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            variants.put(new JSONObject().put("itemID", v.getString("itemID")).put("itemDetail1", item.getString("name"))
                    .put("itemDetail2", item.getString("detail")).put("itemDetail3", v.getString("label"))
                    .put("itemDetail4", item.getString("title")).put("itemDetail5", item.getString("delivery"))
                    .put("itemPrice", v.getString("price")).put("itemPriceOrg", v.getString("priceOrg")).put("itemPriceCurr", curr));
        }
        variants.getJSONObject(0).put("subtopic1", "").put("subtopic3", "").put("subtopic4", "")
                .put("noOfImage", item.getString("noOfImage")).put("itemForWhichSubShop", item.getString("subShop"))
                .put("orderTime", item.getString("orderTime")).put("addOnClass", item.getJSONArray("addOnClass"));
        JSONObject member = Members.find(server, params);
        return new JSONArray().put(variants)
                .put(new JSONObject().put("cartTotal", member == null ? "" : String.valueOf(count(member)))).toString();
    }

    /**
     * Adds one of the variant itemID with the add-ons the app sends: "aoID[*^^*opt z^z choice(z^^z opt z^z choice)...]"
     * joined by "*^*" (an option left at its first choice is not sent).
     */
    private static String add(LocalServer server, Map<String, String> params, String addOn) throws JSONException {
        JSONObject member = Members.find(server, params);
        String itemID = params.getOrDefault("itemID", "");
        JSONObject item = item(server, itemID);
        if (member == null || item == null) {
            return "fail";
        }
        JSONObject variant = variant(item, itemID);
        BigDecimal price = new BigDecimal(variant.getString("price"));
        StringBuilder text = new StringBuilder();
        for (String chosen : addOn.isEmpty() ? new String[0] : addOn.split("\\*\\^\\*")) {
            String[] parts = chosen.split("\\*\\^\\^\\*");
            JSONObject ao = addOn(item, parts[0]);
            if (ao == null) {
                return "fail";
            }
            price = price.add(new BigDecimal(ao.getString("aoPrice")));
            text.append(text.length() == 0 ? "" : ", ").append(ao.getString("aoName"));
            if (parts.length > 1) {
                StringBuilder options = new StringBuilder();
                for (String option : parts[1].split("z\\^\\^z")) {
                    String[] pick = option.split("z\\^z");
                    JSONObject o = ao.getJSONArray("aoRemark2").getJSONObject(Integer.parseInt(pick[0]));
                    options.append(options.length() == 0 ? "" : ", ").append(o.getString("optionName")).append(": ")
                            .append(o.getJSONArray("optionDetail").getString(Integer.parseInt(pick[1])));
                }
                text.append(" (").append(options).append(")");
            }
        }
        JSONArray cart = member.optJSONArray("cart");
        if (cart == null) {
            cart = new JSONArray();
            member.put("cart", cart);
        }
        int inCart = 0;
        int lastId = 0;
        for (int i = 0; i < cart.length(); i++) {
            JSONObject line = cart.getJSONObject(i);
            if (line.getString("itemId").equals(itemID)) {
                if (line.getString("addons").equals(text.toString())) {
                    return "had";
                }
                inCart += line.getInt("qty");
            }
            lastId = Math.max(lastId, line.getInt("lineId"));
        }
        if (inCart + 1 > variant.getInt("stock")) {
            return "outofstock";
        }
        cart.put(new JSONObject().put("lineId", lastId + 1).put("itemId", itemID).put("variant", variant.getString("label"))
                .put("qty", 1).put("price", price.toPlainString()).put("addons", text.toString()));
        return String.valueOf(count(member));
    }

    /** The number of items in the member's cart. */
    public static int count(JSONObject member) throws JSONException {
        JSONArray cart = member.optJSONArray("cart");
        int count = 0;
        for (int i = 0; cart != null && i < cart.length(); i++) {
            count += cart.getJSONObject(i).getInt("qty");
        }
        return count;
    }

    /** The shop item that has a variant itemID, or null. */
    public static JSONObject item(LocalServer server, String itemID) throws JSONException {
        JSONArray items = server.data.getJSONObject("shop").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (variant(items.getJSONObject(i), itemID) != null) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** The item's variant itemID, or null. */
    public static JSONObject variant(JSONObject item, String itemID) throws JSONException {
        JSONArray variants = item.getJSONArray("variants");
        for (int i = 0; i < variants.length(); i++) {
            if (variants.getJSONObject(i).getString("itemID").equals(itemID)) {
                return variants.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject addOn(JSONObject item, String aoID) throws JSONException {
        JSONArray classes = item.getJSONArray("addOnClass");
        for (int i = 0; i < classes.length(); i++) {
            JSONArray detail = classes.getJSONObject(i).getJSONArray("detail");
            for (int k = 0; k < detail.length(); k++) {
                if (detail.getJSONObject(k).getString("aoID").equals(aoID)) {
                    return detail.getJSONObject(k);
                }
            }
        }
        return null;
    }
}
