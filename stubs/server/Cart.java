/*
 * Local server (see LocalServer): the member's cart with its total after a coupon or a promotion
 * code, the shipping options, the orders made from the cart, and the order records.
 *
 * data.json "cart": {"lastOrderID" (orders are numbered on from it), "couponOpen", "deliveryHow",
 *   "ticketCategory" (the shop category whose items give one ticket a unit),
 *   "promotionCodes": [{"code", "name", "value" (amount off), "minSpend"}],
 *   "shipping": [{"shipID", "shipDetail", "shipDetail2", "fee", "payRequest" ("Yes": paid online),
 *                 "form": [{"inforName", "inforMust" ("Yes": required)}]}]}.
 * The cart lines are the member's "cart" (see Shop). An order is kept on the member under "orders":
 *   {"orderID" (an int as text), "orderCode" ("yyyyMMdd/<orderID>"), "time" ("yyyy-MM-dd HH:mm"),
 *    "currency", "lines": [{"name", "variant", "addons", "qty", "price" (a unit), "ticket" (boolean),
 *    "tickets": [{"qrID", "qrRadomNum", "qrStatus": open|redeemed|expired}]}], "shipID", "shipping",
 *    "fee", "infos" (the form's answers), "coupon" (cpGetID), "promotionCode", "couponName", "discount", "total",
 *    "status" ("Unpaid" until placed, "Submitted" when placed without payment, "Paid"), "paid" (boolean),
 *    "method" and "reference" of the payment}.
 * marketOrderCreate.php moves the cart into a new order and spends the coupon on it; with the cart
 * already moved it answers the member's last unplaced order again, with the shipping, coupon and code
 * sent this time. Placing an order (paymentSubmitNoPayment.php, or markPaid for a payment) gives its tickets.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

public class Cart {

    private static final Random RANDOM = new Random();

    static void register(LocalServer server) {
        // [0] lines, [1] total and coupon, [2] shipping options, [3] {shipID: form}
        server.add("marketcartList.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONObject cart = server.data.getJSONObject("cart");
            String curr = server.data.getJSONObject("payment").getString("shopCurr");
            JSONArray lines = new JSONArray();
            JSONArray mine = member == null ? new JSONArray() : cartOf(member);
            BigDecimal subtotal = BigDecimal.ZERO;
            for (int i = 0; i < mine.length(); i++) {
                JSONObject line = mine.getJSONObject(i);
                JSONObject item = Shop.item(server, line.getString("itemId"));
                BigDecimal amount = amount(line);
                subtotal = subtotal.add(amount);
                lines.put(new JSONObject().put("itemID", line.getString("itemId")).put("cartID", line.getInt("lineId"))
                        .put("quantity", line.getInt("qty")).put("Var1", item.getString("name")).put("Var2", line.getString("variant"))
                        .put("Var3", text(amount)).put("Var4", item.getJSONArray("variants").getJSONObject(0).getString("itemID"))
                        .put("Var5", curr).put("Var6", line.getString("addons")));
            }
            JSONObject off = member == null ? new JSONObject().put("amount", "0") : discount(server, member, subtotal,
                    params.getOrDefault("coupon", ""), params.getOrDefault("promotionCode", ""));
            JSONObject info = new JSONObject().put("cartTotalPrice", text(subtotal.subtract(new BigDecimal(off.getString("amount")))))
                    .put("shopCurr", curr).put("couponOpen", cart.getString("couponOpen"))
                    .put("couponID", off.optString("couponID")).put("cpOrgID", off.optString("cpOrgID"))
                    .put("couponName", off.optString("couponName")).put("deliveryHow", cart.getString("deliveryHow"));
            JSONArray options = new JSONArray();
            JSONObject forms = new JSONObject();
            JSONArray shipping = cart.getJSONArray("shipping");
            for (int i = 0; i < shipping.length(); i++) {
                JSONObject ship = shipping.getJSONObject(i);
                options.put(new JSONObject().put("shipID", ship.getString("shipID"))
                        .put("shipNeedCount", String.valueOf(ship.getJSONArray("form").length()))
                        .put("payRequest", ship.getString("payRequest")).put("shipDetail", ship.getString("shipDetail"))
                        .put("shipDetail2", ship.getString("shipDetail2")));
                forms.put(ship.getString("shipID"), ship.getJSONArray("form"));
            }
            return new JSONArray().put(lines).put(info).put(options).put(forms).toString();
        });

        // action = the line's new quantity, 0 removes it; a quantity past the stock stays as it was
        server.add("marketUpdateCart.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONArray mine = member == null ? new JSONArray() : cartOf(member);
            int qty = Integer.parseInt(params.getOrDefault("action", "0"));
            for (int i = 0; i < mine.length(); i++) {
                JSONObject line = mine.getJSONObject(i);
                if (String.valueOf(line.getInt("lineId")).equals(params.get("cartID"))) {
                    if (qty <= 0) {
                        mine.remove(i);
                    } else if (qty < line.getInt("qty") || inCart(mine, line.getString("itemId")) - line.getInt("qty") + qty
                            <= Shop.variant(Shop.item(server, line.getString("itemId")), line.getString("itemId")).getInt("stock")) {
                        line.put("qty", qty);
                    }
                    return new JSONObject().put("result", "done").toString();
                }
            }
            return new JSONObject().put("result", "fail").toString();
        });

        // [ {result, orderID, shopCurr, totalprice}, [ {Var1, Var2, Var3} ] ]
        server.add("marketOrderCreate.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONObject ship = null;
            JSONArray shipping = server.data.getJSONObject("cart").getJSONArray("shipping");
            for (int i = 0; i < shipping.length(); i++) {
                if (shipping.getJSONObject(i).getString("shipID").equals(params.get("orderShipID"))) {
                    ship = shipping.getJSONObject(i);
                }
            }
            JSONObject order = member == null || cartOf(member).length() > 0 ? null : lastUnplaced(member);
            if (member == null || ship == null || (order == null && cartOf(member).length() == 0)) {
                return fail();
            }
            JSONArray form = ship.getJSONArray("form");
            JSONArray infos = new JSONArray();
            for (int i = 0; i < form.length(); i++) {
                String answer = params.getOrDefault("orderInforNeeded" + (i + 1), "").trim();
                if (answer.isEmpty() && form.getJSONObject(i).getString("inforMust").equals("Yes")) {
                    return fail();
                }
                infos.put(answer);
            }
            if (order == null) {
                order = addOrder(server, member, null, server.data.getJSONObject("payment").getString("shopCurr"), null);
            }
            String ticketCategory = server.data.getJSONObject("cart").getString("ticketCategory");
            JSONArray mine = cartOf(member);
            for (int i = 0; i < mine.length(); i++) {
                JSONObject line = mine.getJSONObject(i);
                JSONObject item = Shop.item(server, line.getString("itemId"));
                JSONObject variant = Shop.variant(item, line.getString("itemId"));
                variant.put("stock", variant.getInt("stock") - line.getInt("qty"));
                order.getJSONArray("lines").put(new JSONObject().put("name", item.getString("name"))
                        .put("variant", line.getString("variant")).put("addons", line.getString("addons"))
                        .put("qty", line.getInt("qty")).put("price", line.getString("price"))
                        .put("ticket", item.getString("category").equals(ticketCategory)).put("tickets", new JSONArray()));
            }
            member.put("cart", new JSONArray());
            spend(member, order.optString("coupon"), false);
            BigDecimal subtotal = BigDecimal.ZERO;
            JSONArray lines = order.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                subtotal = subtotal.add(amount(lines.getJSONObject(i)));
            }
            JSONObject off = discount(server, member, subtotal, params.getOrDefault("coupon", ""), params.getOrDefault("promotionCode", ""));
            spend(member, off.optString("coupon"), true);
            BigDecimal fee = new BigDecimal(ship.getString("fee"));
            order.put("shipID", ship.getString("shipID")).put("shipping", ship.getString("shipDetail")).put("fee", text(fee))
                    .put("infos", infos).put("coupon", off.optString("coupon")).put("promotionCode", off.optString("promotionCode"))
                    .put("couponName", off.optString("couponName")).put("discount", off.getString("amount"))
                    .put("total", text(subtotal.subtract(new BigDecimal(off.getString("amount"))).add(fee)));
            return new JSONArray().put(new JSONObject().put("result", "done").put("orderID", order.getString("orderID"))
                    .put("shopCurr", order.getString("currency")).put("totalprice", order.getString("total")))
                    .put(rows(order)).toString();
        });

        // the order is placed with no payment through the app (paid at the counter, to the courier, or by PayMe)
        server.add("paymentSubmitNoPayment.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONObject order = member == null ? null : order(member, params.getOrDefault("orderID", ""));
            if (order == null) {
                return new JSONObject().put("result", "fail").put("orderID", "").toString();
            }
            if (order.getString("status").equals("Unpaid")) {
                order.put("status", "Submitted");
                giveTickets(order);
            }
            return new JSONObject().put("result", "done").put("orderID", order.getString("orderID")).toString();
        });

        // the member's orders, the newest first
        server.add("getShopRecord.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONArray orders = member == null ? new JSONArray() : member.optJSONArray("orders");
            JSONArray records = new JSONArray();
            for (int i = orders == null ? -1 : orders.length() - 1; i >= 0; i--) {
                JSONObject order = orders.getJSONObject(i);
                records.put(new JSONObject().put("orderID", order.getString("orderID")).put("ordePaidRef", order.getString("orderCode"))
                        .put("orderTime", order.getString("time")).put("payAmount", order.getString("total"))
                        .put("orderPaidCurr", order.getString("currency")).put("paymentType", order.optString("method"))
                        .put("payment", order.getString("status")));
            }
            return records.toString();
        });

        // [ {result, orderID, shopCurr, totalprice, orderRef, orderPaidStatus}, [ {Var1, Var2, Var3, Var4: tickets} ] ]
        server.add("getShopRecordDetail.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONObject order = member == null ? null : order(member, params.getOrDefault("orderID", ""));
            if (order == null) {
                return fail();
            }
            return new JSONArray().put(new JSONObject().put("result", "done").put("orderID", order.getString("orderID"))
                    .put("shopCurr", order.getString("currency")).put("totalprice", order.getString("total"))
                    .put("orderRef", order.getString("orderCode")).put("orderPaidStatus", order.getString("status")))
                    .put(rows(order)).toString();
        });
    }

    /** The member's order orderID, or null. */
    public static JSONObject order(JSONObject member, String orderID) throws JSONException {
        JSONArray orders = member.optJSONArray("orders");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("orderID").equals(orderID)) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    public static boolean paid(JSONObject order) throws JSONException {
        return order.getBoolean("paid");
    }

    public static String total(JSONObject order) throws JSONException {
        return order.getString("total");
    }

    /** A new unplaced order of the member; with an amount, of one line "forWhat" (a custom amount). */
    public static JSONObject addOrder(LocalServer server, JSONObject member, String amount, String currency, String forWhat)
            throws JSONException {
        JSONObject cart = server.data.getJSONObject("cart");
        int orderID = cart.getInt("lastOrderID") + 1;
        cart.put("lastOrderID", orderID);
        Date now = new Date();
        JSONObject order = new JSONObject().put("orderID", String.valueOf(orderID))
                .put("orderCode", new SimpleDateFormat("yyyyMMdd").format(now) + "/" + orderID)
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now)).put("currency", currency)
                .put("lines", new JSONArray()).put("total", "0").put("status", "Unpaid").put("paid", false);
        if (amount != null) {
            order.put("total", amount).getJSONArray("lines").put(new JSONObject().put("name", forWhat).put("variant", "")
                    .put("addons", "").put("qty", 1).put("price", amount).put("ticket", false).put("tickets", new JSONArray()));
        }
        if (!member.has("orders")) {
            member.put("orders", new JSONArray());
        }
        member.getJSONArray("orders").put(order);
        return order;
    }

    /** A payment service paid the order. */
    public static void markPaid(JSONObject order, String method, String reference) throws JSONException {
        if (order.getString("status").equals("Unpaid")) {
            giveTickets(order);
        }
        order.put("paid", true).put("status", "Paid").put("method", method).put("reference", reference);
    }

    private static void giveTickets(JSONObject order) throws JSONException {
        JSONArray lines = order.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            for (int k = 1; line.getBoolean("ticket") && k <= line.getInt("qty"); k++) {
                line.getJSONArray("tickets").put(new JSONObject().put("qrID", order.getString("orderID") + "-" + (i + 1) + "-" + k)
                        .put("qrRadomNum", String.format("%06d", RANDOM.nextInt(1000000))).put("qrStatus", "open"));
            }
        }
    }

    /** The order's lines, then its delivery and the amount taken off, as confirm and record rows. */
    private static JSONArray rows(JSONObject order) throws JSONException {
        String curr = order.getString("currency");
        JSONArray rows = new JSONArray();
        JSONArray lines = order.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            String variant = (line.getString("variant") + " " + line.getString("addons")).trim();
            rows.put(new JSONObject().put("Var1", line.getString("name"))
                    .put("Var2", (variant.isEmpty() ? "" : variant + ", ") + "x " + line.getInt("qty"))
                    .put("Var3", curr + text(amount(line)))
                    .put("Var4", line.getJSONArray("tickets")));
        }
        if (order.has("shipID")) {
            JSONArray infos = order.getJSONArray("infos");
            StringBuilder answers = new StringBuilder();
            for (int i = 0; i < infos.length(); i++) {
                answers.append(answers.length() == 0 || infos.getString(i).isEmpty() ? "" : ", ").append(infos.getString(i));
            }
            rows.put(new JSONObject().put("Var1", order.getString("shipping")).put("Var2", answers.toString())
                    .put("Var3", curr + order.getString("fee")).put("Var4", new JSONArray()));
        }
        if (new BigDecimal(order.optString("discount", "0")).signum() > 0) {
            rows.put(new JSONObject().put("Var1", order.getString("couponName"))
                    .put("Var2", "").put("Var3", "-" + curr + order.getString("discount")).put("Var4", new JSONArray()));
        }
        return rows;
    }

    /**
     * What the member's coupon cpGetID (an unused one, when the total meets its minimum) or else the
     * promotion code takes off subtotal: {amount, coupon, promotionCode, couponID, cpOrgID, couponName}.
     */
    private static JSONObject discount(LocalServer server, JSONObject member, BigDecimal subtotal, String cpGetID, String code)
            throws JSONException {
        JSONObject off = new JSONObject().put("amount", "0");
        JSONObject coupon = Coupons.held(server, member, cpGetID);
        if (coupon != null && subtotal.compareTo(new BigDecimal(coupon.getString("cpMinSpend"))) >= 0) {
            return off.put("amount", text(subtotal.min(new BigDecimal(coupon.getString("cpValue"))))).put("coupon", cpGetID)
                    .put("couponID", cpGetID).put("cpOrgID", coupon.getString("cpID")).put("couponName", coupon.getString("cpTopic"));
        }
        JSONArray codes = server.data.getJSONObject("cart").getJSONArray("promotionCodes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject promotion = codes.getJSONObject(i);
            if (promotion.getString("code").equalsIgnoreCase(code.trim())
                    && subtotal.compareTo(new BigDecimal(promotion.getString("minSpend"))) >= 0) {
                return off.put("amount", text(subtotal.min(new BigDecimal(promotion.getString("value")))))
                        .put("promotionCode", promotion.getString("code")).put("couponID", promotion.getString("code"))
                        .put("couponName", promotion.getString("name"));
            }
        }
        return off;
    }

    /** Marks the member's coupon copy cpGetID used (spent on an order) or back to unused. */
    private static void spend(JSONObject member, String cpGetID, boolean used) throws JSONException {
        JSONArray copies = member.optJSONArray("coupons");
        for (int i = 0; copies != null && i < copies.length(); i++) {
            if (copies.getJSONObject(i).getString("cpGetID").equals(cpGetID)) {
                copies.getJSONObject(i).put("used", used);
            }
        }
    }

    /** The member's last order from a cart if it is not placed yet (the confirm screen asks again), or null. */
    private static JSONObject lastUnplaced(JSONObject member) throws JSONException {
        JSONArray orders = member.optJSONArray("orders");
        JSONObject last = orders == null || orders.length() == 0 ? null : orders.getJSONObject(orders.length() - 1);
        return last != null && last.getString("status").equals("Unpaid") && last.has("shipID") ? last : null;
    }

    private static JSONArray cartOf(JSONObject member) throws JSONException {
        if (!member.has("cart")) {
            member.put("cart", new JSONArray());
        }
        return member.getJSONArray("cart");
    }

    private static int inCart(JSONArray cart, String itemId) throws JSONException {
        int qty = 0;
        for (int i = 0; i < cart.length(); i++) {
            qty += cart.getJSONObject(i).getString("itemId").equals(itemId) ? cart.getJSONObject(i).getInt("qty") : 0;
        }
        return qty;
    }

    /** A cart or order line's price times its quantity. */
    private static BigDecimal amount(JSONObject line) throws JSONException {
        return new BigDecimal(line.getString("price")).multiply(new BigDecimal(line.getInt("qty")));
    }

    private static String fail() throws JSONException {
        return new JSONArray().put(new JSONObject().put("result", "fail").put("orderID", "")).toString();
    }

    private static String text(BigDecimal amount) {
        return amount.signum() == 0 ? "0" : amount.stripTrailingZeros().toPlainString();
    }
}
