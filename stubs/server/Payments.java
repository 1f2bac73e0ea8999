/*
 * Local server (see LocalServer): paying an order, a custom amount or a membership plan.
 *
 * The payment types, the shop's currency and the plans come from data.json "payment". The orders are
 * the cart's (see Cart); each payment the app tells of is kept on its order under "payments" as
 * {"method", "reference", "status"}: "pending" while Alipay is asked, "paid" once the payment service
 * gave its reference (a Stripe token, a PayPal payment id, Alipay's trade result), and only then is the
 * order marked paid. A plan paid for is kept on the member under "plans" as
 * {"plan", "amount", "currency", "reference", "status"}.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Payments {

    /** The shop's PayMe QR code: a plain placeholder square. */
    private static final String PAYME_QR_PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mO4zeVAEmIY1TCqYfhqAABgXyUQKsuLmAAAAABJRU5ErkJggg==";

    static void register(LocalServer server) {
        server.images.put(server.appID() + "_paymeqr.png", Base64.getDecoder().decode(PAYME_QR_PNG));

        // [ {cartTotalPrice, shopCurr, shopCurrForPayment, customForWhat}, [ {paytypeName, paytypeVar1} ] ]
        server.add("marketgetPayInfo.php", params -> {
            JSONObject payment = server.data.getJSONObject("payment");
            JSONObject member = Members.find(server, params);
            JSONObject order = member == null ? null : Cart.order(member, params.getOrDefault("orderID", ""));
            String total = order == null || Cart.paid(order) ? "0" : Cart.total(order);
            boolean chi = "stringChi".equals(params.get("languge"));
            JSONObject info = new JSONObject()
                    .put("cartTotalPrice", total)
                    .put("shopCurr", payment.getString("shopCurr"))
                    .put("shopCurrForPayment", payment.getString("shopCurrForPayment"))
                    .put("customForWhat", payment.getString(chi ? "customForWhatChi" : "customForWhatEng"));
            // a plan can only be paid by card, and the custom-amount screen has no PayMe
            JSONArray types = new JSONArray();
            for (int i = 0; member != null && i < payment.getJSONArray("types").length(); i++) {
                JSONObject type = payment.getJSONArray("types").getJSONObject(i);
                String name = type.getString("paytypeName");
                if ("Sub".equals(params.get("payaction")) ? name.equals("stripe")
                        : !("Yes".equals(params.get("customAmount")) && name.equals("paymeqr"))) {
                    types.put(type);
                }
            }
            return new JSONArray().put(info).put(types).toString();
        });

        // {"result": "<new orderID>"} for a custom amount, or "fail"
        server.add("paymentOrderAdd2.php", params -> {
            JSONObject member = Members.find(server, params);
            BigDecimal amount = amount(params.get("amount"));
            if (member == null || amount == null || amount.signum() <= 0) {
                return new JSONObject().put("result", "fail").toString();
            }
            JSONObject payment = server.data.getJSONObject("payment");
            JSONObject order = Cart.addOrder(server, member, amount.toPlainString(), payment.getString("shopCurr"),
                    payment.getString("customForWhatEng"));
            return new JSONObject().put("result", order.getString("orderID")).toString();
        });

        // {"type": [plan, ...], "topic": {"topicWording"}}
        server.add("getPaymentSubList.php", params -> {
            JSONObject payment = server.data.getJSONObject("payment");
            boolean chi = "stringChi".equals(params.get("languge"));
            return new JSONObject().put("type", payment.getJSONArray("plans"))
                    .put("topic", new JSONObject().put("topicWording",
                            payment.getString(chi ? "topicWordingChi" : "topicWordingEng"))).toString();
        });

        // Stripe: charges the card token (source) for an order, or for a plan when chargeAction is "Sub"
        server.add("payment/payment.php", params -> {
            JSONObject member = Members.find(server, params);
            String source = params.getOrDefault("source", "");
            BigDecimal amount = amount(params.get("amount"));
            if (member == null || !source.startsWith("tok_") || amount == null) {
                return "fail";
            }
            if ("Sub".equals(params.get("chargeAction"))) {
                JSONObject plan = plan(server, params.getOrDefault("subPlanName", ""));
                if (plan == null || amount.compareTo(new BigDecimal(plan.getString("paySubAmount"))) != 0) {
                    return "fail";
                }
                if (!member.has("plans")) {
                    member.put("plans", new JSONArray());
                }
                member.getJSONArray("plans").put(new JSONObject().put("plan", plan.getString("paySubStripeName"))
                        .put("amount", plan.getString("paySubAmount")).put("currency", plan.getString("paySubCurr"))
                        .put("reference", source).put("status", "paid"));
                return "done";
            }
            JSONObject order = Cart.order(member, params.getOrDefault("orderID", ""));
            if (order == null || Cart.paid(order) || amount.compareTo(new BigDecimal(Cart.total(order))) != 0) {
                return "fail";
            }
            return paid(order, "stripe", source);
        });

        // PayPal: the app tells of an approved payment
        server.add("payment/paymentDone.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONObject order = member == null ? null : Cart.order(member, params.getOrDefault("orderID", ""));
            String key = params.getOrDefault("paymentKey", "");
            if (order == null || Cart.paid(order) || key.isEmpty() || !"paypal".equals(params.get("paymentType"))) {
                return "fail";
            }
            return paid(order, "paypal", key);
        });

        // Alipay: {"result":"done","orderString": <URL-encoded order for PayTask.pay>}
        server.add("payment/payment_alipay.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONObject order = member == null ? null : Cart.order(member, params.getOrDefault("orderID", ""));
            if (order == null || Cart.paid(order)) {
                return new JSONObject().put("result", "fail").toString();
            }
            String method = "HK".equals(params.get("alipayHKorNot")) ? "alipayhk" : "alipayprc";
            String tradeNo = server.appID() + "_" + order.getString("orderID");
            payments(order).put(new JSONObject().put("method", method).put("reference", tradeNo).put("status", "pending"));
            String orderString = "out_trade_no=\"" + tradeNo + "\"&total_fee=\"" + Cart.total(order)
                    + "\"&currency=\"" + server.data.getJSONObject("payment").getString("shopCurrForPayment") + "\"";
            return new JSONObject().put("result", "done")
                    .put("orderString", URLEncoder.encode(orderString, StandardCharsets.UTF_8)).toString();
        });

        // Alipay: the app tells of PayTask's paid answer (completeCode = its result text)
        server.add("payment/payment_alipay_done.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONObject order = member == null ? null : Cart.order(member, params.getOrDefault("orderID", ""));
            if (order == null || Cart.paid(order)) {
                return "fail";
            }
            JSONArray payments = payments(order);
            JSONObject pending = null;
            for (int i = 0; i < payments.length(); i++) {
                if ("pending".equals(payments.getJSONObject(i).getString("status"))) {
                    pending = payments.getJSONObject(i);
                }
            }
            if (pending == null || !params.getOrDefault("completeCode", "").contains("TRADE_SUCCESS")) {
                return "fail";
            }
            pending.put("status", "paid");
            Cart.markPaid(order, pending.getString("method"), pending.getString("reference"));
            return "done";
        });
    }

    private static String paid(JSONObject order, String method, String reference) throws JSONException {
        payments(order).put(new JSONObject().put("method", method).put("reference", reference).put("status", "paid"));
        Cart.markPaid(order, method, reference);
        return "done";
    }

    /** The payments told of for this order. */
    public static JSONArray payments(JSONObject order) throws JSONException {
        if (!order.has("payments")) {
            order.put("payments", new JSONArray());
        }
        return order.getJSONArray("payments");
    }

    private static JSONObject plan(LocalServer server, String name) throws JSONException {
        JSONArray plans = server.data.getJSONObject("payment").getJSONArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            if (plans.getJSONObject(i).getString("paySubStripeName").equals(name)) {
                return plans.getJSONObject(i);
            }
        }
        return null;
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
