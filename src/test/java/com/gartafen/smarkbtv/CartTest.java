/*
 * Drives the cart flow from start to finish under Robolectric. Each test signs a member in and
 * stages the cart or coupons in that member's JSON, then builds the cart, shipping, form and
 * confirm screens one after another by hand. No screen launches the next here, so the helpers take
 * the intent a screen started, assert its target class and build that activity from it, and
 * results go back through receiveResult. The same member JSON also reflects what the app did, so
 * tests read it back to check quantities, spent coupons, orders and emptied carts.
 */
package com.gartafen.smarkbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Shop;

/** The cart, its coupon or promotion code, shipping and its form, and placing the order. */
public class CartTest extends AppTestCase {

    /**
     * The signed-in member's record: tests edit it to stage the cart or coupons, then read it back
     * to see what the app changed.
     */
    private JSONObject member;

    /** A signed-in member whose cart holds a shampoo (HK$80) and a gift set with add-ons (HK$315). */
    private void signInWithCart() throws Exception {
        member = signIn("85291234567", "Amy");
        // Line prices are 80 and 315, so the cart opens at 395. The gift line's addons string
        // shows verbatim on its cart row and in the confirm list.
        member.put("cart", new JSONArray()
                .put(new JSONObject().put("lineId", 1).put("itemId", "1").put("variant", "250 ml").put("qty", 1)
                        .put("price", "80").put("addons", ""))
                .put(new JSONObject().put("lineId", 2).put("itemId", "2").put("variant", "Standard").put("qty", 1)
                        .put("price", "315").put("addons", "Paper (Colour: Gold), Birthday card")));
    }

    private static marketCart openCart() {
        marketCart screen = Robolectric.buildActivity(marketCart.class).setup().get();
        ListView list = screen.findViewById(R.id.marketListView);
        // Setup returns before the lines arrive, so this waits until the adapter holds at least
        // one row. That makes it usable only for a cart that is not empty.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return screen;
    }

    private static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter inflate a fresh row from its current data
        // on every call. A row fetched before a change keeps stale text, so tests fetch the row
        // again after each click.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static AlertDialog awaitDialog() {
        // Waits until the newest dialog is an AlertDialog that is actually showing, since a dialog
        // can exist before it is shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent next(Activity screen, Class<?> expected) {
        // Consumes the next started intent, so a second call returns the one after it. If nothing
        // was started, the getComponent call throws rather than failing an assertion.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** What a screen started for a result gave back, handed to the screen that started it. */
    private static void giveResult(Activity from, Activity to, Intent started) {
        // The started screen must already have called finish. receiveResult then replays its
        // result code and intent into the starter's onActivityResult, as the platform does after
        // the screen closes.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static marketShipOption checkOut(marketCart cart) {
        // button3 is the check-out button; the shipping screen is built from the intent the cart
        // started.
        cart.findViewById(R.id.button3).performClick();
        return Robolectric.buildActivity(marketShipOption.class, next(cart, marketShipOption.class)).setup().get();
    }

    private static void pickShipping(marketShipOption screen, int position) {
        ListView list = screen.findViewById(R.id.shipOptionList);
        // The position is passed as both the item position and its id.
        list.performItemClick(row(list, position), position, position);
    }

    private static marketShopConfirm openConfirm(Intent intent) {
        marketShopConfirm screen = Robolectric.buildActivity(marketShopConfirm.class, intent).setup().get();
        // textView49 gets the total only once the order call has answered, so waiting on it means
        // the order request is done.
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.textView49).length() > 0);
        return screen;
    }

    @Test
    public void theCartShowsItsLinesAndPlusMinusAndTheLineButtonWork() throws Exception {
        signInWithCart();
        marketCart screen = openCart();
        ListView list = screen.findViewById(R.id.marketListView);
        assertEquals(2, list.getAdapter().getCount());
        // 80 + 315 = 395 shows without the currency, which sits separately in textView40.
        assertEquals("395", text(screen.getWindow().getDecorView(), R.id.textView43));
        assertEquals("HK$", text(screen.getWindow().getDecorView(), R.id.textView40));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button3).getVisibility());
        View gift = row(list, 1);
        assertEquals("Gift set", text(gift, R.id.itemDetail1));
        assertEquals("- Standard", text(gift, R.id.itemDetail2));
        assertEquals("Paper (Colour: Gold), Birthday card", text(gift, R.id.itemDetail3));
        assertEquals("HK$315", text(gift, R.id.itemDetail4));

        // backToMap raises the shampoo to quantity 2, so the total becomes 395 + 80 = 475 and the
        // member's stored qty follows.
        row(list, 0).findViewById(R.id.backToMap).performClick();
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.textView43).equals("475"));
        assertEquals(2, member.getJSONArray("cart").getJSONObject(0).getInt("qty"));
        assertEquals("2", text(row(list, 0), R.id.itemDetail5));

        // postToMap lowers it back to 1 and 395, with no prompt, because the quantity stays above
        // zero.
        row(list, 0).findViewById(R.id.postToMap).performClick();
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.textView43).equals("395"));
        assertEquals(1, member.getJSONArray("cart").getJSONObject(0).getInt("qty"));

        // addToCart3 opens the line's item, passing its itemId as name1.
        row(list, 1).findViewById(R.id.addToCart3).performClick();
        assertEquals("2", next(screen, marketItemDetail.class).getStringExtra("name1"));
    }

    @Test
    public void removingTheLastLineAsksAndEmptiesTheCart() throws Exception {
        signInWithCart();
        // Leaves only the shampoo line, at quantity 1.
        member.getJSONArray("cart").remove(1);
        marketCart screen = openCart();
        ListView list = screen.findViewById(R.id.marketListView);

        // Lowering a quantity of 1 would remove the line, so the cart asks first.
        row(list, 0).findViewById(R.id.postToMap).performClick();
        AlertDialog ask = awaitDialog();
        assertEquals(screen.getString(R.string.confirm_to_remove_cart_item),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Yes"

        // textView51 shows once the cart is empty, and the rows, the stored cart and the total all
        // drop to zero.
        waitFor(() -> screen.findViewById(R.id.textView51).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, member.getJSONArray("cart").length());
        assertEquals("0", text(screen.getWindow().getDecorView(), R.id.textView43));
    }

    @Test
    public void aCouponFromMyCouponsComesOffTheTotalAndIsSpentOnTheOrder() throws Exception {
        signInWithCart();
        // One unused copy, cpGetID 7, of coupon 1, which takes $10 off.
        member.put("coupons", new JSONArray().put(new JSONObject().put("cpGetID", "7").put("cpOrgID", "1").put("used", false)));
        marketCart cart = openCart();

        cart.findViewById(R.id.couponUseThisBtn).performClick();
        Intent started = next(cart, couponMy.class);
        // The mode shop and the current total go over as strings; couponMy uses them to judge
        // whether the coupon applies.
        assertEquals("shop", started.getStringExtra("info1"));
        assertEquals("395", started.getStringExtra("info2"));
        couponMy coupons = Robolectric.buildActivity(couponMy.class, started).setup().get();
        waitFor(() -> text(coupons.getWindow().getDecorView(), R.id.couponTopic1).length() > 0);
        // In shop mode the button returns the chosen copy and finishes, which is what giveResult
        // requires.
        coupons.findViewById(R.id.couponGetButton).performClick();
        giveResult(coupons, cart, started);

        // After the cart reloads with the coupon, the total is 395 − 10 = 385.
        waitFor(() -> text(cart.getWindow().getDecorView(), R.id.textView43).equals("385"));
        assertEquals("$10 off your next order", text(cart.getWindow().getDecorView(), R.id.couponComeName));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.couponComeName).getVisibility());

        // The coupon carries through checkout. Pick-up adds nothing, so confirm shows 385, and
        // placing the order marks the copy used.
        marketShipOption shipping = checkOut(cart);
        pickShipping(shipping, 0);
        marketShopConfirm confirm = openConfirm(next(shipping, marketShopConfirm.class));
        assertEquals("HK$ 385", text(confirm.getWindow().getDecorView(), R.id.textView49));
        assertTrue(member.getJSONArray("coupons").getJSONObject(0).getBoolean("used"));
    }

    /** The member picks "promotion code", types code, and the cart reloads with it. */
    private static void enterCode(marketCart cart, String code) {
        cart.findViewById(R.id.couponUseThisBtn).performClick();
        awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // promotion code
        // Runs queued main-looper work so the dialog's click has started the code screen before
        // next reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = next(cart, couponMy_promotioncoCode.class);
        couponMy_promotioncoCode entry = Robolectric.buildActivity(couponMy_promotioncoCode.class, started).setup().get();
        ((EditText) entry.findViewById(R.id.promotionCodeTF)).setText(code);
        entry.findViewById(R.id.promotionCodeBtn).performClick();
        giveResult(entry, cart, started);
        // Waits until the latest dialog has closed, so callers read the cart only after it has
        // handled the result.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPromotionCodeComesOffTheTotalWhenTheServerKnowsIt() throws Exception {
        signInWithCart();
        // Switches the promotion-code feature on. With varStatus open, the coupon button is
        // labelled coupon_promotion_select and offers typing a code.
        prefs().edit().putString("promotionCodeFunction", "{\"varName\":\"promotionCodeFunction\",\"varStatus\":\"open\"}").commit();
        marketCart cart = openCart();
        assertEquals(cart.getString(R.string.coupon_promotion_select), text(cart.getWindow().getDecorView(), R.id.couponUseThisBtn));

        // An unknown code leaves the total at 395 and keeps the coupon name hidden.
        enterCode(cart, "NOSUCHCODE");
        assertEquals("395", text(cart.getWindow().getDecorView(), R.id.textView43));
        assertEquals(View.INVISIBLE, cart.findViewById(R.id.couponComeName).getVisibility());

        // A known code takes 20 off: 395 − 20 = 375, and its name shows.
        enterCode(cart, "welcome20");
        assertEquals("375", text(cart.getWindow().getDecorView(), R.id.textView43));
        assertEquals("Welcome: HK$20 off", text(cart.getWindow().getDecorView(), R.id.couponComeName));
    }

    @Test
    public void aLineAddedSinceTheCartOpenedShowsWhenItReloads() throws Exception {
        signInWithCart();
        prefs().edit().putString("promotionCodeFunction", "{\"varName\":\"promotionCodeFunction\",\"varStatus\":\"open\"}").commit();
        marketCart cart = openCart();
        // the member adds a hair mask from the item screen that a cart line opened, and comes back
        member.getJSONArray("cart").put(new JSONObject().put("lineId", 3).put("itemId", "3").put("variant", "Standard")
                .put("qty", 1).put("price", "120").put("addons", ""));

        // The reload after the code reads the cart afresh: 80 + 315 + 120 = 515, less 20, gives
        // 495, and the new line becomes the third row.
        enterCode(cart, "welcome20");
        assertEquals("495", text(cart.getWindow().getDecorView(), R.id.textView43));
        ListView list = cart.findViewById(R.id.marketListView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Hair mask", text(row(list, 2), R.id.itemDetail1));
    }

    @Test
    public void pickUpNeedsNoFormAndIsPlacedWithoutPayment() throws Exception {
        signInWithCart();
        marketShipOption shipping = checkOut(openCart());
        assertEquals("How would you like to get your order?", text(shipping.getWindow().getDecorView(), R.id.textView46));
        ListView options = shipping.findViewById(R.id.shipOptionList);
        // There are three ways to get the order; position 0 is pick-up.
        assertEquals(3, options.getAdapter().getCount());
        assertEquals("Pick up at the salon", text(row(options, 0), R.id.shipDetail1));

        pickShipping(shipping, 0);
        Intent started = next(shipping, marketShopConfirm.class);
        // Pick-up skips the form and goes straight to confirm, with no payment asked.
        assertEquals("No", started.getStringExtra("paymentRequest"));
        marketShopConfirm confirm = openConfirm(started);
        assertEquals("HK$ 395", text(confirm.getWindow().getDecorView(), R.id.textView49));
        ListView lines = confirm.findViewById(R.id.shipOptionList);
        // The rows are the two item lines followed by the shipping choice. An item's second detail
        // joins its variant, add-ons and quantity.
        assertEquals(3, lines.getAdapter().getCount());
        assertEquals("Gift set", text(row(lines, 1), R.id.confirmDetail1));
        assertEquals("Standard Paper (Colour: Gold), Birthday card, x 1", text(row(lines, 1), R.id.confirmDetail2));
        assertEquals("Pick up at the salon", text(row(lines, 2), R.id.confirmDetail1));
        // Opening confirm has already created the order: the cart is empty and an Unpaid order
        // exists before the button is pressed.
        assertEquals(0, member.getJSONArray("cart").length());
        JSONObject order = member.getJSONArray("orders").getJSONObject(0);
        assertEquals("Unpaid", order.getString("status"));

        // The button submits that same order rather than making a new one. It becomes Submitted,
        // the count stays 1, and the done screen's orderCode ends with a slash and the orderID.
        confirm.findViewById(R.id.confirmOrderBtn).performClick();
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertTrue(next(confirm, marketPaymentDone.class).getStringExtra("orderCode").endsWith("/" + order.getString("orderID")));
        assertEquals("Submitted", order.getString("status"));
        assertEquals(1, member.getJSONArray("orders").length());
    }

    @Test
    public void theDeliveryFormIsKeptForNextTimeAndSentWithTheOrderThatThenAsksForPayment() throws Exception {
        signInWithCart();
        marketShipOption shipping = checkOut(openCart());
        // Position 1 leads to a form with four fields.
        pickShipping(shipping, 1);
        Intent started = next(shipping, marketShipOptionDetail.class);
        marketShipOptionDetail form = Robolectric.buildActivity(marketShipOptionDetail.class, started).setup().get();
        ListView fields = form.findViewById(R.id.shipOptionList);
        assertEquals(4, fields.getAdapter().getCount());
        // The fourth answer is left empty, and the order still goes through.
        String[] answers = {"Amy Chan", "91234567", "1 Queen's Road", ""};
        for (int i = 0; i < answers.length; i++) {
            ((EditText) form.getViewByPosition(i, fields).findViewById(R.id.shipInput)).setText(answers[i]);
        }
        form.findViewById(R.id.shipFillDoneBtn).performClick();
        // Submitting saves each answer to preferences under ship_fill_, a number for the option
        // and the field index. The option number is 2 for the second row here and 3 for the third
        // row in the next test.
        assertEquals("91234567", prefs().getString("ship_fill_2_1", ""));

        Intent confirmIntent = next(form, marketShopConfirm.class);
        marketShopConfirm confirm = openConfirm(confirmIntent);
        // This is 30 more than the pick-up total of 395.
        assertEquals("HK$ 425", text(confirm.getWindow().getDecorView(), R.id.textView49));
        JSONObject order = member.getJSONArray("orders").getJSONObject(0);
        // The order's infos keep the four answers in form order, with the empty one as an empty
        // string.
        assertEquals("[\"Amy Chan\",\"91234567\",\"1 Queen's Road\",\"\"]", order.getJSONArray("infos").toString());
        confirm.findViewById(R.id.confirmOrderBtn).performClick();
        // This order asks for payment, so the button leads to the payment screen carrying the
        // order's ID.
        assertEquals(order.getString("orderID"), next(confirm, marketPayment.class).getStringExtra("orderIDcompleted"));

        // A form built again from the same intent is filled back from the saved answers.
        marketShipOptionDetail again = Robolectric.buildActivity(marketShipOptionDetail.class, started).setup().get();
        ListView refilled = again.findViewById(R.id.shipOptionList);
        assertEquals("1 Queen's Road", text(again.getViewByPosition(2, refilled), R.id.shipInput));
        // the confirm screen opened again answers the same order
        openConfirm(confirmIntent);
        assertEquals(1, member.getJSONArray("orders").length());
    }

    @Test
    public void aRequiredFieldLeftEmptyIsMarkedAndNoOrderIsMade() throws Exception {
        signInWithCart();
        marketShipOption shipping = checkOut(openCart());
        // Position 2's form is filled in fields 0 and 2 only, leaving field 1 empty.
        pickShipping(shipping, 2);
        marketShipOptionDetail form = Robolectric.buildActivity(marketShipOptionDetail.class,
                next(shipping, marketShipOptionDetail.class)).setup().get();
        ListView fields = form.findViewById(R.id.shipOptionList);
        ((EditText) form.getViewByPosition(0, fields).findViewById(R.id.shipInput)).setText("Amy Chan");
        ((EditText) form.getViewByPosition(2, fields).findViewById(R.id.shipInput)).setText("1 Queen's Road");

        form.findViewById(R.id.shipFillDoneBtn).performClick();
        // An empty required field stops the submit: no screen is started and the cart keeps both
        // lines.
        assertNull(shadowOf(form).getNextStartedActivity());
        int red = form.getResources().getColor(R.color.red80);
        // Only the empty field's label turns red80.
        assertEquals(red, ((TextView) form.getViewByPosition(1, fields).findViewById(R.id.shipDetail1)).getCurrentTextColor());
        assertTrue(red != ((TextView) form.getViewByPosition(0, fields).findViewById(R.id.shipDetail1)).getCurrentTextColor());
        // Answers are saved even though the submit was refused.
        assertEquals("Amy Chan", prefs().getString("ship_fill_3_0", ""));
        assertEquals(2, member.getJSONArray("cart").length());
    }

    @Test
    public void confirmWithNothingToOrderShowsTheFailure() throws Exception {
        // No cart is staged, so there is nothing to order.
        signIn("85291234567", "Amy");
        // Builds confirm directly with the order link and the paymentRequest extra that the
        // shipping step would pass.
        marketShopConfirm confirm = Robolectric.buildActivity(marketShopConfirm.class, new Intent()
                .putExtra("madeLink", severLink() + "marketOrderCreate.php?payForWhat=shop&orderShipID=1")
                .putExtra("paymentRequest", "No")).setup().get();
        // The order call fails, so a dialog shows fail_submit_order_unknown and the list stays
        // empty.
        AlertDialog failed = awaitDialog();
        assertEquals(confirm.getString(R.string.fail_submit_order_unknown),
                ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, ((ListView) confirm.findViewById(R.id.shipOptionList)).getAdapter().getCount());
    }
}
