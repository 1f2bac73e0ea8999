/*
 * Checks the coupon list and the my-coupons screen against a staged member and the server's coupon
 * data. signInWith gives the member points and held copies, and tests edit server.data directly to
 * change what is offered. Taps, swipes, the refresh listener and the menu key are all driven by
 * hand. The main looper is idled wherever a screen animates or posts work, before labels and
 * dialog titles are read.
 */
package com.gartafen.smarkbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The shop's coupons, taken or exchanged for points, and "my coupons". */
public class CouponTest extends AppTestCase {

    /**
     * The signed-in member's record, read back to count the copies after a take.
     */
    private JSONObject member;

    private void signInWith(int points, String... heldCouponIDs) throws Exception {
        member = signIn("85291234567", "Amy").put("points", points);
        JSONArray copies = new JSONArray();
        // Each held coupon becomes an unused copy whose cpGetID is its 1-based position and whose
        // cpOrgID is the given ID. With "1", "2" that gives copies 1→1 and 2→2.
        for (int i = 0; i < heldCouponIDs.length; i++) {
            copies.put(new JSONObject().put("cpGetID", String.valueOf(i + 1)).put("cpOrgID", heldCouponIDs[i]).put("used", false));
        }
        member.put("coupons", copies);
        // Sets the server's lastGetID to the number of copies just made, matching the highest
        // cpGetID handed out.
        server.data.getJSONObject("coupons").put("lastGetID", heldCouponIDs.length);
    }

    private static couponList openList(Intent intent) {
        couponList screen = Robolectric.buildActivity(couponList.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.marketListView);
        // Waits for at least one row, so a list with no coupons has to be built directly, as the
        // refresh test does.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return screen;
    }

    /** The cell (mother1View left, mother2View right) of a row as the list shows it. */
    private static View cell(couponList screen, int row, int id) {
        ListView list = screen.findViewById(R.id.marketListView);
        // A null convertView gives a fresh row on every call.
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static AlertDialog awaitDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        // Reads the title through appcompat's alertTitle view.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void theListShowsTheCouponsTwoToARowAndATapOpensOne() throws Exception {
        signInWith(0);
        couponList screen = openList(new Intent());
        ListView list = screen.findViewById(R.id.marketListView);

        // Coupons sit two to a row: coupon 1 on the left is free and the right one costs points.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("$10 off your next order", ((TextView) cell(screen, 0, R.id.mother1View).findViewById(R.id.itemDetail1)).getText().toString());
        assertEquals("Free", ((TextView) cell(screen, 0, R.id.mother1View).findViewById(R.id.price1)).getText().toString());
        assertEquals("50 pts", ((TextView) cell(screen, 0, R.id.mother2View).findViewById(R.id.price1_2)).getText().toString());
        // The second row has no right-hand coupon, so its right cell is hidden.
        assertEquals(View.INVISIBLE, cell(screen, 1, R.id.mother2View).getVisibility());

        // A tap opens the coupon's detail on the same screen, and this coupon costs points, so the
        // button offers coupon_exchange.
        cell(screen, 0, R.id.mother2View).performClick();
        assertEquals("Free coffee", text(screen, R.id.couponTopic1));
        assertEquals("Use by 2027-06-30", text(screen, R.id.couponTopic3));
        assertEquals(screen.getString(R.string.coupon_exchange), text(screen, R.id.couponGetButton));
    }

    @Test
    public void pullToRefreshShowsTheCouponsTheServerNowOffers() throws Exception {
        signInWith(0);
        JSONArray offered = server.data.getJSONObject("coupons").getJSONArray("list");
        // Keeps the offered list and empties the server's, so the screen opens with nothing and
        // shows nocoupontextview.
        server.data.getJSONObject("coupons").put("list", new JSONArray());
        couponList screen = Robolectric.buildActivity(couponList.class).setup().get();
        View none = screen.findViewById(R.id.nocoupontextview);
        waitFor(() -> none.getVisibility() == View.VISIBLE);

        server.data.getJSONObject("coupons").put("list", offered);
        SwipeRefreshLayout refresh = screen.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Takes the layout's private mListener, the listener a pull gesture would fire, and calls
        // it directly.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(refresh, "mListener");
        listener.onRefresh();

        ListView list = screen.findViewById(R.id.marketListView);
        // With the list restored, rows come back and the empty message goes.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("Free coffee", ((TextView) cell(screen, 0, R.id.mother2View).findViewById(R.id.itemDetail1_2)).getText().toString());
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void comingInWithACouponIdOpensThatCoupon() throws Exception {
        signInWith(0);
        // comeInCouponID opens that coupon's detail at launch.
        couponList screen = openList(new Intent().putExtra("comeInCouponID", "3"));
        assertEquals("$50 off a booking", text(screen, R.id.couponTopic1));

        screen.onBackPressed(); // closes the panel, not the screen
        assertFalse(screen.isFinishing());
    }

    @Test
    public void takingAFreeCouponGivesTheMemberACopy() throws Exception {
        signInWith(0);
        couponList screen = openList(new Intent());
        ListView list = screen.findViewById(R.id.marketListView);
        // Kept so the test can spot the new adapter the screen sets after reloading.
        ListAdapter before = list.getAdapter();
        cell(screen, 0, R.id.mother1View).performClick();
        assertEquals(screen.getString(R.string.coupon_get), text(screen, R.id.couponGetButton));

        // Taking coupon 1 adds one copy for the member and shows a dialog titled with the coupon's
        // name.
        screen.findViewById(R.id.couponGetButton).performClick();
        AlertDialog done = awaitDialog();
        assertEquals("$10 off your next order", title(done));
        assertEquals(1, member.getJSONArray("coupons").length());
        assertEquals("1", member.getJSONArray("coupons").getJSONObject(0).getString("cpOrgID"));

        // Confirming the dialog reloads the list, after which the same cell shows coupon_got.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter() != before && list.getAdapter().getCount() > 0);
        cell(screen, 0, R.id.mother1View).performClick();
        assertEquals(screen.getString(R.string.coupon_got), text(screen, R.id.couponGetButton));
    }

    @Test
    public void aSecondTakeIsRefused() throws Exception {
        signInWith(0, "1");
        couponList screen = openList(new Intent());
        cell(screen, 0, R.id.mother1View).performClick();
        assertEquals(screen.getString(R.string.coupon_got), text(screen, R.id.couponGetButton));

        // A member already holding coupon 1 is refused and still has one copy.
        screen.findViewById(R.id.couponGetButton).performClick();
        assertEquals("Already taken", title(awaitDialog()));
        assertEquals(1, member.getJSONArray("coupons").length());
    }

    private static void swipe(View view, float fromX, float toX) {
        // Presses at fromX and lifts at toX 50 ms later, at the same height; 600 to 300 is a swipe
        // to the left.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 100, 0));
        // Idles 800 ms of the main looper so the card change and any animation finish before the
        // text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void myCouponsShowsTheHeldCouponsAsSwipeableCardsWithTheirQr() throws Exception {
        signInWith(0, "1", "2");
        couponList list = openList(new Intent());
        list.findViewById(R.id.goMyCoupon).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(couponMy.class.getName(), intent.getComponent().getClassName());

        couponMy screen = Robolectric.buildActivity(couponMy.class, intent).setup().get();
        waitFor(() -> text(screen, R.id.couponTopic1).length() > 0);
        assertEquals("$10 off your next order", text(screen, R.id.couponTopic1));
        assertEquals(screen.getString(R.string.coupon_showqr), text(screen, R.id.couponGetButton));

        // A left swipe moves to the next card and a right swipe to the previous one.
        swipe(screen.findViewById(R.id.topView), 600, 300);
        assertEquals("Free coffee", text(screen, R.id.couponTopic1));
        swipe(screen.findViewById(R.id.topView), 300, 600);
        assertEquals("$10 off your next order", text(screen, R.id.couponTopic1));
        swipe(screen.findViewById(R.id.topView), 300, 600); // wraps round to the last one
        assertEquals("Free coffee", text(screen, R.id.couponTopic1));

        screen.findViewById(R.id.couponGetButton).performClick();
        Intent qr = shadowOf(screen).getNextStartedActivity();
        assertEquals(qr_code_gen.class.getName(), qr.getComponent().getClassName());
        // The QR payload is a JSON array. Its first object names mycoupons and carries 2, which is
        // both the cpGetID and the cpOrgID of the shown copy.
        JSONObject code = new JSONArray(qr.getStringExtra("qrcodeword")).getJSONObject(0);
        assertEquals("mycoupons", code.getString("var2"));
        assertEquals("2", code.getString("var4"));
        assertEquals("Free coffee", qr.getStringExtra("topic"));
    }

    @Test
    public void myCouponsForAGuestSendsToSignInAndTakesASwipeAndTheMenuKey() {
        // With nobody signed in, the screen sends to member_Join and shows no coupon, so the swipe
        // and the menu key change nothing and leave it open.
        couponMy screen = Robolectric.buildActivity(couponMy.class, new Intent().putExtra("info1", "view")).setup().get();
        assertEquals(member_Join.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        swipe(screen.findViewById(R.id.topView), 600, 300);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals("", text(screen, R.id.couponTopic1));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void shopModeReturnsTheCouponOnlyWhenTheTotalAllowsIt() throws Exception {
        signInWith(0, "1"); // $10 off an order of $100 or more

        // A total of 80 is below the coupon's minimum, so the coupon is labelled coupon_cannot_use
        // and its button does not finish the screen.
        couponMy tooSmall = Robolectric.buildActivity(couponMy.class,
                new Intent().putExtra("info1", "shop").putExtra("info2", "80")).setup().get();
        waitFor(() -> text(tooSmall, R.id.couponTopic1).length() > 0);
        assertEquals(tooSmall.getString(R.string.coupon_cannot_use), text(tooSmall, R.id.couponGetButton));
        tooSmall.findViewById(R.id.couponGetButton).performClick();
        assertFalse(tooSmall.isFinishing());

        // With 150 the coupon applies: the button finishes with RESULT_OK and a result string
        // holding the copy's JSON.
        couponMy screen = Robolectric.buildActivity(couponMy.class,
                new Intent().putExtra("info1", "shop").putExtra("info2", "150")).setup().get();
        waitFor(() -> text(screen, R.id.couponTopic1).length() > 0);
        assertEquals(screen.getString(R.string.coupon_can_use), text(screen, R.id.couponGetButton));
        screen.findViewById(R.id.couponGetButton).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1", new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("result")).getString("cpGetID"));
    }
}
