/*
 * Drives the payment screens end to end against the test server. Each test signs a member in,
 * makes an order, amount or plan, opens the pay screen and taps a payment type in the list the
 * server fills. It then confirms each dialog in the order the screen shows it and checks both the
 * Done screen and the order as the server now holds it. The static paidInTest flags on the Stripe,
 * PayPal and Alipay classes decide whether the next attempt succeeds, and unpaidAgain clears them
 * after every test, so each test starts with payments failing. The helpers run in a fixed chain:
 * tapPayType, then yes per dialog, then payPal or the card form, then doneCode.
 */
package com.gartafen.smarkbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.gartafen.smarkbtv.activity.PaymentActivityStripe;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.stripe.android.Stripe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Cart;
import server.Payments;

/** A member pays an order, a custom amount or a plan; each payment method runs to its end. */
public class PaymentTest extends AppTestCase {

    /**
     * Set by order or by a test's own signIn, and serverOrder reads orders through it, so it must
     * be set before any serverOrder call. The custom-amount and plan tests read the member's
     * orders and plans straight from this object once the server has acted.
     */
    private JSONObject member;

    /**
     * The flags are static and outlive a test; without this reset, a paid flag set in one test
     * would make a later test's first attempt succeed instead of fail.
     */
    @After
    public void unpaidAgain() {
        Stripe.paidInTest = false;
        PaymentActivity.paidInTest = false;
        PayTask.paidInTest = false;
    }

    /** A signed-in member's order of that total, as the confirm screen leaves it for payment. */
    private String order(String total) throws Exception {
        // Signs in first so the order belongs to this member; the returned orderID is what
        // payScreen hands over and what serverOrder looks up.
        member = signIn("85291234567", "Amy");
        return Cart.addOrder(server, member, total, "HK$", "Lunch set").getString("orderID");
    }

    private marketPayment payScreen(String orderID) {
        // The pay screen takes the order to pay from the "orderIDcompleted" extra; setup() runs
        // the activity through resume, so it starts loading its pay type list at once.
        return open(marketPayment.class, new Intent().putExtra("orderIDcompleted", orderID));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the payment type of that name in the screen's list once the server has filled it. */
    private static void tapPayType(Activity screen, int listId, String name) throws Exception {
        ListView list = screen.findViewById(listId);
        // The rows arrive only after the server answers, so the tap waits until the list has at
        // least one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are News items, matched exactly on getItemDetail1 against keys such as
            // "stripe", "paypal" or "alipayhk".
            if (((News) list.getAdapter().getItem(i)).getItemDetail1().equals(name)) {
                // Clicking with a freshly built row fires the list's item click listener as a real
                // tap would; position and id are both i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Reached only when no row carries that key, so a missing pay type fails the test here
        // rather than at a later dialog.
        throw new AssertionError("no pay type " + name);
    }

    private static AlertDialog awaitDialog(int titleRes) {
        // A dialog counts only when it is an AlertDialog, is showing and has the wanted title.
        // This keeps a dialog still on screen from an earlier step, such as the failure dialog,
        // from passing for the next one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title((AlertDialog) ShadowDialog.getLatestDialog()).equals(
                        ShadowDialog.getLatestDialog().getContext().getString(titleRes)));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        // Gives an empty string for a dialog without a title view, so awaitDialog keeps waiting
        // instead of throwing.
        return title == null ? "" : title.getText().toString();
    }

    private static void yes(int titleRes) {
        awaitDialog(titleRes).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the queued main-looper work lets whatever the button started, such as the next
        // screen or a server call, happen before the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Done screen that the success dialog's button opens: it shows the order code, its button goes home. */
    private static String doneCode(Activity screen) {
        // The success dialog must be the next titled dialog after payment; its positive button
        // starts marketPaymentDone.
        yes(R.string.payment_complete);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(marketPaymentDone.class.getName(), next.getComponent().getClassName());
        // The Done screen is built from the exact intent the paying screen sent, so it gets the
        // same extras, including the code it shows.
        marketPaymentDone done = open(marketPaymentDone.class, next);
        done.findViewById(R.id.backBtn).performClick();
        assertEquals(homeView.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        return ((TextView) done.findViewById(R.id.textView46)).getText().toString();
    }

    private JSONObject serverOrder(String orderID) throws Exception {
        // Reads the order fresh from the server each time, so repeated calls see changes made
        // between them.
        return Cart.order(member, orderID);
    }

    @Test
    public void aDeclinedCardShowsTheFailureAndAPaidOneReachesDoneWithTheOrderPaid() throws Exception {
        String orderID = order("120");
        marketPayment screen = payScreen(orderID);
        tapPayType(screen, R.id.payTypeListView, "stripe");
        // The total and currency label are checked only after the tap, when the chosen order has
        // been shown on the screen.
        assertEquals("120", ((TextView) screen.findViewById(R.id.textView46)).getText().toString());
        assertEquals("Total HK$", ((TextView) screen.findViewById(R.id.textView47)).getText().toString());
        yes(R.string.Reminder);
        Intent cardForm = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentActivityStripe.class.getName(), cardForm.getComponent().getClassName());
        PaymentActivityStripe stripe = open(PaymentActivityStripe.class, cardForm);

        // Stripe.paidInTest is still false, so the card is declined: the failure dialog shows and
        // the server records neither the paid flag nor any payment entry.
        stripe.findViewById(R.id.save).performClick();
        awaitDialog(R.string.stripe_pay_fail_topic);
        assertFalse(serverOrder(orderID).getBoolean("paid"));
        assertEquals(0, Payments.payments(serverOrder(orderID)).length());

        // The second attempt on the same card form succeeds. The order becomes Paid with method
        // stripe and gets one paid entry whose reference starts with "tok_".
        Stripe.paidInTest = true;
        stripe.findViewById(R.id.save).performClick();
        assertTrue(doneCode(stripe).endsWith("/" + orderID));
        JSONObject paid = serverOrder(orderID);
        assertEquals("Paid", paid.getString("status"));
        assertEquals("stripe", paid.getString("method"));
        JSONObject payment = Payments.payments(paid).getJSONObject(0);
        assertEquals("paid", payment.getString("status"));
        assertTrue(payment.getString("reference").startsWith("tok_"));
    }

    /**
     * PayPal's screen, opened as marketPayment opens it, with its answer handed back to the screen;
     * gives the amount that PayPal was asked for.
     */
    private static String payPal(Activity screen) {
        // marketPayment starts PayPal for a result, so the request is taken from the for-result
        // queue; taking it also removes it.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        PaymentActivity payPal = open(PaymentActivity.class, started.intent);
        // The PayPal activity finishes at once during setup, with a result that depends on
        // PaymentActivity.paidInTest.
        assertTrue(payPal.isFinishing());
        // Passes PayPal's result code and data back to the pay screen's onActivityResult, as the
        // platform would.
        shadowOf(screen).receiveResult(started.intent, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
        // The amount is read by writing the PayPalPayment to a parcel and reading its first
        // string. The tests treat that string as the amount text, so a 199999.99 order must give
        // exactly "199999.99".
        Parcel payment = Parcel.obtain();
        ((PayPalPayment) started.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT)).writeToParcel(payment, 0);
        payment.setDataPosition(0);
        return payment.readString();
    }

    @Test
    public void aCancelledPayPalPaymentLeavesTheOrderUnpaidAndAnApprovedOneReachesDone() throws Exception {
        String orderID = order("120");
        marketPayment screen = payScreen(orderID);
        tapPayType(screen, R.id.payTypeListView, "paypal");
        yes(R.string.Reminder);
        // With the flag false PayPal returns a cancel, and the test then checks that the screen
        // stays open with no dialog and the order unpaid.
        payPal(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // back on the list, nothing said
        assertFalse(screen.isFinishing());
        assertFalse(serverOrder(orderID).getBoolean("paid"));

        PaymentActivity.paidInTest = true;
        // The same screen is reused for the second try, so the pay type list must still be filled
        // and tappable after a cancel.
        tapPayType(screen, R.id.payTypeListView, "paypal");
        yes(R.string.Reminder);
        payPal(screen);
        assertTrue(doneCode(screen).endsWith("/" + orderID));
        assertEquals("paypal", serverOrder(orderID).getString("method"));
        assertTrue(serverOrder(orderID).getBoolean("paid"));
    }

    @Test
    public void aLargeOrderIsAskedOfPayPalToTheCentAndConfirmed() throws Exception {
        // Raising lastOrderID makes this order's ID the one after 70000, so a large ID is covered
        // together with a large amount.
        server.data.getJSONObject("cart").put("lastOrderID", 70000);
        String orderID = order("199999.99");
        marketPayment screen = payScreen(orderID);
        PaymentActivity.paidInTest = true;
        tapPayType(screen, R.id.payTypeListView, "paypal");
        yes(R.string.Reminder);
        // Comparing the text catches any rounding between the order total and the amount sent to
        // PayPal.
        assertEquals("199999.99", payPal(screen));
        assertTrue(doneCode(screen).endsWith("/" + orderID));
        assertTrue(serverOrder(orderID).getBoolean("paid"));
    }

    @Test
    public void aCancelledAlipayPaymentShowsTheFailureAndAPaidOneReachesDone() throws Exception {
        String orderID = order("120");
        marketPayment screen = payScreen(orderID);
        tapPayType(screen, R.id.payTypeListView, "alipayhk");
        yes(R.string.Reminder);
        // An Alipay cancel shows payment_fail after Reminder. The server already holds a pending
        // alipayhk payment entry, while the order stays unpaid.
        yes(R.string.payment_fail);
        JSONArray payments = Payments.payments(serverOrder(orderID));
        assertEquals("alipayhk", payments.getJSONObject(0).getString("method"));
        assertEquals("pending", payments.getJSONObject(0).getString("status"));
        assertFalse(serverOrder(orderID).getBoolean("paid"));

        PayTask.paidInTest = true;
        tapPayType(screen, R.id.payTypeListView, "alipayhk");
        yes(R.string.Reminder);
        // With PayTask.paidInTest set, the success dialog follows Reminder directly and no other
        // screen is opened by the test.
        assertTrue(doneCode(screen).endsWith("/" + orderID));
        assertEquals("alipayhk", serverOrder(orderID).getString("method"));
        assertTrue(serverOrder(orderID).getBoolean("paid"));
    }

    @Test
    public void payMeSubmitsTheOrderAndShowsTheShopsQrCode() throws Exception {
        String orderID = order("120");
        marketPayment screen = payScreen(orderID);
        tapPayType(screen, R.id.payTypeListView, "paymeqr");
        yes(R.string.payme_qr_topic);
        // The QR screen starts only after the server has accepted the submitted order, so the test
        // waits for the start and then finds the order in status Submitted.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(marketPayment_paymeqr.class.getName(), next.getComponent().getClassName());
        assertEquals("Submitted", serverOrder(orderID).getString("status"));

        marketPayment_paymeqr qr = open(marketPayment_paymeqr.class, next);
        // The QR screen's label ends with "/" and the order ID, the same form the Done screen
        // uses.
        assertTrue(((TextView) qr.findViewById(R.id.textView47)).getText().toString().endsWith("/" + orderID));
        ImageView code = qr.findViewById(R.id.imageView90);
        // The QR image loads from the server after the screen opens, hence the wait before its
        // size is checked.
        waitFor(() -> code.getDrawable() != null);
        assertEquals(16, code.getDrawable().getIntrinsicWidth()); // the shop's PayMe image on the server
    }

    @Test
    public void aCustomAmountIsAskedForThenMadeIntoAnOrderAndPaid() throws Exception {
        member = signIn("85291234567", "Amy");
        // No extras: the custom-amount screen makes its own order from the typed amount.
        marketPayment_customAmount screen = open(marketPayment_customAmount.class, new Intent());
        tapPayType(screen, R.id.payTypeListView, "paypal");
        assertEquals("Top up your member account", ((TextView) screen.findViewById(R.id.textView48)).getText().toString());
        // With the amount field empty, tapping a pay type shows the enter-an-amount dialog, and no
        // order is created on the member.
        yes(R.string.enter_vail_custom_amount_topic);
        assertFalse(member.has("orders"));

        PaymentActivity.paidInTest = true;
        ((EditText) screen.findViewById(R.id.customerAmountTF)).setText("50");
        tapPayType(screen, R.id.payTypeListView, "paypal");
        yes(R.string.Reminder);
        // After Reminder, the server must create the order before PayPal starts. Once PayPal has
        // started, the new order is the member's first one, and its ID is read from there.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        String orderID = member.getJSONArray("orders").getJSONObject(0).getString("orderID");
        payPal(screen);
        assertTrue(doneCode(screen).endsWith("/" + orderID));
        // The total is stored as the text "50", exactly as typed.
        assertEquals("50", serverOrder(orderID).getString("total"));
        assertTrue(serverOrder(orderID).getBoolean("paid"));
    }

    @Test
    public void aCustomAmountGoesToPaymentOnlyOnceTheServerHasMadeItsOrder() throws Exception {
        member = signIn("85291234567", "Amy");
        marketPayment_customAmount screen = open(marketPayment_customAmount.class, new Intent());
        ((EditText) screen.findViewById(R.id.customerAmountTF)).setText("199999.99");
        member.put("code", "654321"); // signed in on another phone since: the server makes no order
        tapPayType(screen, R.id.payTypeListView, "stripe");
        yes(R.string.Reminder);
        // The refused request leaves nothing to observe, so the test waits a fixed second of
        // wall-clock time and then checks that no payment screen was started.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());

        // Putting the code back makes the server accept the request again, so the second try does
        // create an order.
        member.put("code", "123456");
        // With lastOrderID at 70000 the new order is 70001, the ID the Done code and serverOrder
        // are checked against.
        server.data.getJSONObject("cart").put("lastOrderID", 70000);
        PaymentActivity.paidInTest = true;
        tapPayType(screen, R.id.payTypeListView, "paypal");
        yes(R.string.Reminder);
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        assertEquals("199999.99", payPal(screen));
        assertTrue(doneCode(screen).endsWith("/70001"));
        assertTrue(serverOrder("70001").getBoolean("paid"));
    }

    @Test
    public void aPlanIsChosenFromTheListAndPaidByCard() throws Exception {
        member = signIn("amy@example.com", "Amy");
        marketPayment_subList plans = open(marketPayment_subList.class, new Intent());
        ListView list = plans.findViewById(R.id.payTypeListView_sub);
        // Waits only for the adapter, then builds row 0 itself, so the first plan's text is read
        // from the adapter's data.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Choose a membership plan", ((TextView) plans.findViewById(R.id.textView47_sub)).getText().toString());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("HKD 98", ((TextView) row.findViewById(R.id.textView9_sub)).getText().toString());
        list.performItemClick(row, 0, 0);

        // Choosing a plan starts marketPayment, built here from the intent the plan list sent.
        marketPayment screen = open(marketPayment.class, shadowOf(plans).getNextStartedActivity());
        tapPayType(screen, R.id.payTypeListView, "stripe");
        // For a plan, the pay type list holds exactly one entry, stripe.
        assertEquals(1, ((ListView) screen.findViewById(R.id.payTypeListView)).getAdapter().getCount());
        // The amount field shows the plan's price, 98, without the "HKD" prefix that the plan list
        // shows.
        assertEquals("98", ((TextView) screen.findViewById(R.id.textView46)).getText().toString());
        yes(R.string.Reminder);
        Stripe.paidInTest = true;
        PaymentActivityStripe stripe = open(PaymentActivityStripe.class, shadowOf(screen).getNextStartedActivity());
        stripe.findViewById(R.id.save).performClick();
        assertTrue(doneCode(stripe).endsWith("/amy"));
        // Paying for a plan adds an entry to the member's plans array rather than changing an
        // order.
        JSONObject plan = member.getJSONArray("plans").getJSONObject(0);
        assertEquals("plan_monthly", plan.getString("plan"));
        assertEquals("paid", plan.getString("status"));
    }
}
