/*
 * Robolectric tests that drive the booking screens against the local server: staffList for groups,
 * serviceList for a group's items, scheduleList for an item's times, and homeView2 for the
 * reminder. The helpers wait for the asynchronous list loads and build fresh row views to read
 * their labels. They also read the server's in-memory data, where each item's times map a date to
 * time → member account. Tests change that data before opening a screen, so the counts and free
 * times shown follow from it.
 */
package com.gartafen.smarkbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import server.Members;

/** Booking groups, their items, free times, booking one and the booking's reminder. */
public class BookingTest extends AppTestCase {

    /**
     * Lists fill only after the server answers and the main looper runs, so this waits until the
     * adapter has rows.
     */
    private static ListView listOf(Activity screen) {
        ListView list = screen.findViewById(R.id.staffList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Builds a fresh view with no convertView, so it reflects the adapter's current data.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(ListView list, int position) {
        // The position also serves as the item id.
        list.performItemClick(row(list, position), position, position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private JSONObject times(int item) throws Exception {
        // Live server data: items[item].times maps a date to {time: account}, and putting a time
        // there books it for that account.
        return server.data.getJSONObject("booking").getJSONArray("items").getJSONObject(item).getJSONObject("times");
    }

    private static AlertDialog awaitDialog() {
        // Checks for androidx's AlertDialog, so the progress dialog shown during requests is not
        // mistaken for the answer.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void theGroupsAreListedAndGoOpensTheOneTapped() throws Exception {
        signIn("85291234567", "Amy");
        // A booking by another account gives the first group its "Booked 1".
        times(0).getJSONObject("20990115").put("1030", "85290000001");
        staffList screen = Robolectric.buildActivity(staffList.class).setup().get();
        ListView list = listOf(screen);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Hair", text(row(list, 0), R.id.smsplaceLB));
        assertEquals("Booked 1", text(row(list, 0), R.id.tvName5));
        // A group with no booked times shows an empty count.
        assertEquals("", text(row(list, 1), R.id.tvName5));

        tap(list, 1);
        assertEquals("Massage", text(screen, R.id.headText1));
        screen.findViewById(R.id.goButton).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(serviceList.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("staffID"));
        assertEquals("Massage", next.getStringExtra("name1"));
    }

    @Test
    public void aGroupNamedByTheHomeScreenOpensStraightAway() throws Exception {
        signIn("85291234567", "Amy");
        // comeInToIndex2ID opens that group's items without a tap.
        staffList screen = Robolectric.buildActivity(staffList.class, new Intent().putExtra("comeInToIndex2ID", "2")).setup().get();
        listOf(screen);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(serviceList.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("staffID"));
        assertEquals("Relax after a long day", next.getStringExtra("name2"));
    }

    @Test
    public void theItemsOfAGroupShowTheirCountsAndPriceAndGoOpensTheTimesOfTheOneTapped() throws Exception {
        signIn("85291234567", "Amy");
        // A booking at 9:30 on the 16th gives Haircut "Booked 1" next to "Remaining 2".
        times(0).getJSONObject("20990116").put("930", "85290000001");
        staffList groups = Robolectric.buildActivity(staffList.class, new Intent().putExtra("comeInToIndex2ID", "1")).setup().get();
        listOf(groups);
        // Starts serviceList with the intent that staffList sent.
        serviceList screen = Robolectric.buildActivity(serviceList.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        ListView list = listOf(screen);

        assertEquals(2, list.getAdapter().getCount());
        View haircut = row(list, 0);
        assertEquals("Haircut", text(haircut, R.id.smsplaceLB));
        assertEquals("with Amy", text(haircut, R.id.itemDetail2));
        assertEquals("$180/time", text(haircut, R.id.price1));
        assertEquals("Remaining 2", text(haircut, R.id.itemDetail3));
        assertEquals("Booked 1", text(haircut, R.id.tvName5));

        tap(list, 1);
        screen.findViewById(R.id.goButton).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(scheduleList.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("selectedIndex2ID"));
    }

    @Test
    public void aMemberPicksAFreeTimeAndBooksIt() throws Exception {
        JSONObject amy = signIn("85291234567", "Amy");
        scheduleList screen = Robolectric.buildActivity(scheduleList.class, new Intent().putExtra("selectedIndex2ID", "11")).setup().get();
        ListView list = listOf(screen);
        assertEquals("Haircut with Amy", text(screen, R.id.headText1));
        assertEquals("$180/time", text(screen, R.id.headText2));
        // Item 11 offers three free times: 10:30 and 14:30 on the 15th, then 9:30 on the 16th.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("14:30", text(row(list, 1), R.id.itemDetail2));

        tap(list, 1);
        screen.findViewById(R.id.goButton).performClick();

        assertEquals("Booked", title(awaitDialog()));
        // The server records the booker under the time and in the member's own bookings.
        assertEquals("85291234567", times(0).getJSONObject("20990115").getString("1430"));
        assertEquals("{\"20990115\":[\"1430\"]}", amy.getJSONObject("bookings").toString());
        // After the reload, the own booking comes first, with its label in the price slot.
        waitFor(() -> "Your booking".equals(text(row(list, 0), R.id.price1)));
        assertEquals("14:30", text(row(list, 0), R.id.itemDetail2));
    }

    @Test
    public void aTimeThatAnotherMemberHasJustBookedIsRefused() throws Exception {
        JSONObject amy = signIn("85291234567", "Amy");
        Members.account(server, "85298765432").put("code", "654321").put("name", "Ben");
        scheduleList screen = Robolectric.buildActivity(scheduleList.class, new Intent().putExtra("selectedIndex2ID", "11")).setup().get();
        ListView list = listOf(screen);
        // Amy picks 10:30 before Ben books it over the network.
        tap(list, 0);

        // Ben's request is sent the way a phone sends it, with name and password in the body.
        assertTrue(post("postBookTime.php?bkItemID=11&bookDate=20990115&bookTime=1030", "85298765432", "654321").contains("done"));
        screen.findViewById(R.id.goButton).performClick();

        assertEquals("Already booked", title(awaitDialog()));
        assertEquals("85298765432", times(0).getJSONObject("20990115").getString("1030"));
        assertFalse(amy.has("bookings"));
        // The taken 10:30 is gone after the reload, leaving 14:30 first.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("14:30", text(row(list, 0), R.id.itemDetail2));
    }

    @Test
    public void aBookingIsRemindedOnTheHomeScreenWhoseBannerOpensIt() throws Exception {
        signIn("85291234567", "Amy");
        ActivityController<homeView2> back = Robolectric.buildActivity(homeView2.class).setup();
        homeView2 home = back.get();
        waitFor(() -> ((ListView) home.findViewById(R.id.infoListView)).getAdapter() != null);
        assertEquals(View.GONE, home.findViewById(R.id.bkReminderParent).getVisibility());
        // The home screen is paused while the booking is made and resumed afterwards, when its
        // banner is checked.
        back.pause();
        scheduleList times = Robolectric.buildActivity(scheduleList.class, new Intent().putExtra("selectedIndex2ID", "11")).setup().get();
        // Row 2 is 9:30 on the 16th.
        tap(listOf(times), 2);
        times.findViewById(R.id.goButton).performClick();
        assertEquals("Booked", title(awaitDialog()));

        back.resume();
        waitFor(() -> home.findViewById(R.id.bkReminderParent).getVisibility() == View.VISIBLE);
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        // The alarm is expected at 8:30, an hour before the 9:30 booking.
        assertEquals(new SimpleDateFormat("yyyyMMdd Hmm").parse("20990116 830").getTime(),
                shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());

        home.findViewById(R.id.bkReminderParent).performClick();
        // The banner's intent opens the times screen with the reminder, whose bookService text
        // fills the second header line.
        scheduleList screen = Robolectric.buildActivity(scheduleList.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = listOf(screen);

        assertEquals("Haircut 2099-01-16 9:30", text(screen, R.id.headText2));
        assertEquals("Your booking", text(row(list, 0), R.id.price1));
        assertEquals("9:30", text(row(list, 0), R.id.itemDetail2));
    }
}
