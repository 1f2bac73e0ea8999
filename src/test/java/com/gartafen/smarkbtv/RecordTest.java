/*
 * Builds real orders for a signed-in member through the shop's order-creation endpoint and marks
 * one of them paid. It then opens the order-record list and an order's detail under Robolectric.
 * signInWithTwoOrders fills the member, paid and unpaid fields, and each test reads those fields
 * for the expected codes, times and IDs. The tests check row order and paid styling, the intents
 * of the QR and detail buttons, and the per-ticket chooser, which opens a QR only for a ticket
 * that is still open.
 */
package com.gartafen.smarkbtv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


import server.Cart;

/** The member's order records, an order's detail, and the QR codes of an order and its tickets. */
public class RecordTest extends AppTestCase {

    /**
     * The signed-in member's data. order() writes its cart array and reads its orders array.
     */
    private JSONObject member;
    private JSONObject paid;
    private JSONObject unpaid;

    /** Orders the way the shop flow makes them: the cart, then marketOrderCreate.php for a shipping option. */
    private JSONObject order(String itemId, String variant, int qty, String price, String query) throws Exception {
        // Replaces the whole cart with this one line, so each order holds only the item given
        // here.
        member.put("cart", new JSONArray().put(new JSONObject().put("lineId", 1).put("itemId", itemId)
                .put("variant", variant).put("qty", qty).put("price", price).put("addons", "")));
        // The endpoint answers with a JSON array whose first element carries result. Any value
        // other than done fails the test at this point rather than later.
        assertEquals("done", new JSONArray(post("marketOrderCreate.php?payForWhat=shop&" + query, "85291234567", "123456"))
                .getJSONObject(0).getString("result"));
        JSONArray orders = member.getJSONArray("orders");
        // The new order is taken as the last entry of orders, so this relies on the endpoint
        // appending to that array.
        return orders.getJSONObject(orders.length() - 1);
    }

    /** Two seats of the massage paid by PayPal, then a shampoo to deliver, not paid. */
    private void signInWithTwoOrders() throws Exception {
        member = signIn("85291234567", "Amy");
        paid = order("21", "One seat", 2, "250", "orderShipID=1");
        // Marking the first order paid with paypal is what the list later shows as the paypal3
        // icon and black text.
        Cart.markPaid(paid, "paypal", "PAY-1");
        // This order is created second, so it is the newer one and is expected in the list's first
        // row.
        unpaid = order("1", "250 ml", 1, "80", "orderShipID=2&orderInforNeeded1=Amy&orderInforNeeded2=9123&orderInforNeeded3=Central");
    }

    /**
     * Builds a fresh row from the adapter with no view to recycle, so the row reflects only the
     * data at that position.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static marketRecordList openList() {
        marketRecordList screen = Robolectric.buildActivity(marketRecordList.class).setup().get();
        ListView list = screen.findViewById(R.id.marketListView);
        // The test goes on only once an adapter with at least one row is present.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return screen;
    }

    @Test
    public void theListShowsTheOrdersNewestFirstPaidOrNot() throws Exception {
        signInWithTwoOrders();
        marketRecordList screen = openList();
        ListView list = screen.findViewById(R.id.marketListView);
        assertEquals(2, list.getAdapter().getCount());

        View first = row(list, 0);
        assertEquals(unpaid.getString("orderCode"), text(first, R.id.itemDetail1));
        assertEquals("Purchased on " + unpaid.getString("time") + "\nUnpaid", text(first, R.id.itemDetail2));
        // The expected 110 is higher than the single line's 80, so the total shown is not just the
        // line price. The paid order's 500 below is 2 seats at 250.
        assertEquals("HK$ 110", text(first, R.id.itemDetail3));
        // Gray50 marks the unpaid order; the paid order in the next row is Black.
        assertEquals(screen.getResources().getColor(R.color.Gray50), ((TextView) first.findViewById(R.id.itemDetail1)).getCurrentTextColor());

        View second = row(list, 1);
        assertEquals(paid.getString("orderCode"), text(second, R.id.itemDetail1));
        assertEquals("Purchased on " + paid.getString("time") + "\nPaid", text(second, R.id.itemDetail2));
        assertEquals("HK$ 500", text(second, R.id.itemDetail3));
        assertEquals(screen.getResources().getColor(R.color.Black), ((TextView) second.findViewById(R.id.itemDetail1)).getCurrentTextColor());
        assertEquals(R.drawable.paypal3, shadowOf(((ImageView) second.findViewById(R.id.itemImage1)).getDrawable()).getCreatedFromResId());
        // a recycled row of an order paid otherwise shows no icon
        assertEquals(null, ((ImageView) list.getAdapter().getView(0, second, list).findViewById(R.id.itemImage1)).getDrawable());
    }

    @Test
    public void aRowsQrButtonShowsTheOrdersQrAndItsDetailButtonOpensTheOrder() throws Exception {
        signInWithTwoOrders();
        marketRecordList screen = openList();
        ListView list = screen.findViewById(R.id.marketListView);

        row(list, 0).findViewById(R.id.button12).performClick();
        Intent qr = shadowOf(screen).getNextStartedActivity();
        assertEquals(qr_code_gen.class.getName(), qr.getComponent().getClassName());
        // qrcodeword holds a JSON array as a string. The fields var1 to var4 of its first object,
        // joined with spaces, must read 001, orderrec, 0 and the order ID.
        JSONObject word = new JSONArray(qr.getStringExtra("qrcodeword")).getJSONObject(0);
        assertEquals("001 orderrec 0 " + unpaid.getString("orderID"),
                word.getString("var1") + " " + word.getString("var2") + " " + word.getString("var3") + " " + word.getString("var4"));
        assertEquals(unpaid.getString("orderCode"), qr.getStringExtra("topic"));

        // button13 on row 1 opens the paid order's detail, identified only by orderID.
        row(list, 1).findViewById(R.id.button13).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(marketRecordDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(paid.getString("orderID"), detail.getStringExtra("orderID"));
    }

    @Test
    public void theDetailShowsTheLinesAndAnOpenTicketsQr() throws Exception {
        signInWithTwoOrders();
        JSONArray tickets = paid.getJSONArray("lines").getJSONObject(0).getJSONArray("tickets");
        // The change made to the object taken from the member shows up on the screen, so the
        // detail loads these same objects. Ticket 1 becomes redeemed and ticket 2 stays open.
        tickets.getJSONObject(0).put("qrStatus", "redeemed");
        marketRecordDetail screen = Robolectric.buildActivity(marketRecordDetail.class,
                new Intent().putExtra("orderID", paid.getString("orderID"))).setup().get();
        ListView list = screen.findViewById(R.id.shipOptionList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(paid.getString("orderCode") + "\n- Paid -", text(screen.getWindow().getDecorView(), R.id.textView46));
        assertEquals("HK$ 500", text(screen.getWindow().getDecorView(), R.id.textView49));
        assertEquals(2, list.getAdapter().getCount());
        View seats = row(list, 0);
        assertEquals("Back massage", text(seats, R.id.confirmDetail1));
        assertEquals("One seat, x 2", text(seats, R.id.confirmDetail2));
        assertEquals("HK$500", text(seats, R.id.confirmDetail3));
        // Row 0, the two seats, shows constraintLayout13, while row 1 has it gone.
        assertEquals(View.VISIBLE, seats.findViewById(R.id.constraintLayout13).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.constraintLayout13).getVisibility());

        // Tapping the seats row opens a dialog that lists each ticket with its state.
        list.performItemClick(seats, 0, 0);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = chooser.getListView();
        assertEquals("Ticket 1 (redeemed)", choices.getAdapter().getItem(0).toString());
        assertEquals("Ticket 2 (ready to use)", choices.getAdapter().getItem(1).toString());

        // Picking the redeemed ticket starts nothing. Picking the open one opens qr_code_gen with
        // orderRedeem, that ticket's qrID and its qrRadomNum.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        Intent qr = shadowOf(screen).getNextStartedActivity();
        assertEquals(qr_code_gen.class.getName(), qr.getComponent().getClassName());
        JSONObject word = new JSONArray(qr.getStringExtra("qrcodeword")).getJSONObject(0);
        assertEquals("orderRedeem", word.getString("var2"));
        assertEquals(tickets.getJSONObject(1).getString("qrID"), word.getString("var4"));
        assertEquals(tickets.getJSONObject(1).getString("qrRadomNum"), word.getString("var5"));
        assertEquals(screen.getString(R.string.showqrcode_3), qr.getStringExtra("topic"));
    }
}
