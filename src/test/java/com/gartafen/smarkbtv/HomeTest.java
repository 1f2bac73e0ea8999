/*
 * Robolectric tests for the two home screens (homeView and homeView2), the screens they open, the
 * booking reminder alarm, push messages and the QR stamp flow. Each test first seeds state through
 * AppTestCase's signIn, prefs and server data, because the screens load their content during
 * setup. It then clicks views and checks either the next started intent or the JSON that the
 * screens changed. The helpers read view text, consume started intents, run the main looper
 * forward and wait for dialogs. They also build homeView2 list rows at a fixed phone width so that
 * the nested RecyclerView cells exist, and decode QR bitmaps with ZXing.
 */
package com.gartafen.smarkbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** The home screens, their menus and the screens they open. */
public class HomeTest extends AppTestCase {

    /**
     * JSON array text that qr_code_gen.generateQRBitMap turns into a QR picture for the scanner;
     * the stamp tests expect a scan of it to add a stamp, or to be refused when the card is full.
     */
    private static final String STAMP_CODE = "[{\"var1\":\"001\",\"var2\":\"stamp\",\"var3\":\"0\",\"var4\":\"1\"}]";

    /**
     * Casts the found view, so an id that is missing or is not a TextView fails the test with an
     * exception rather than an assertion.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one intent and returns null once nothing more was started.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String nextClass(Activity screen) {
        // Throws NullPointerException when the screen started nothing, which fails the calling
        // test.
        return next(screen).getComponent().getClassName();
    }

    private static void advance(long millis) {
        // idleFor moves the looper clock forward and runs every task due within that span, which
        // lets delayed posts and slide animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static AlertDialog awaitDialog() {
        // Both checks are needed because getLatestDialog keeps returning an earlier dialog after
        // it has been dismissed, and a non-AlertDialog would break the cast below.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        // androidx.appcompat.R.id.alertTitle is the TextView that appcompat's AlertDialog uses for
        // its title.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** A booking day two days from now, as yyyyMMdd. */
    private static String inTwoDays() {
        // Uses the device time zone and rolls over months and years, e.g. a date two days before a
        // month's end gives the 1st of the next month. Two days ahead keeps a one-hour-early
        // reminder in the future at any time of day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
    }

    private static homeView openHome() {
        // setup() runs create, start, resume and visible, but the menu adapter arrives
        // asynchronously, hence the wait.
        homeView screen = Robolectric.buildActivity(homeView.class).setup().get();
        waitFor(() -> ((ListView) screen.findViewById(R.id.menuList)).getAdapter() != null);
        return screen;
    }

    private static ActivityController<homeView2> openHome2() {
        // The controller is returned rather than the activity so that tests can call
        // pause().resume() to drive the screen's onResume reload.
        ActivityController<homeView2> controller = Robolectric.buildActivity(homeView2.class).setup();
        ListView list = controller.get().findViewById(R.id.infoListView);
        waitFor(() -> list.getAdapter() != null);
        return controller;
    }

    /** Row of homeView2's list, laid out as on a phone so that its cells exist. */
    private static View row(homeView2 screen, int position) {
        ListView list = screen.findViewById(R.id.infoListView);
        // A null convertView makes the adapter inflate a fresh row on each call, so each row(...)
        // call yields a new view; clicks on it still reach the screen that launches the intents.
        View row = list.getAdapter().getView(position, null, list);
        // The row's nested RecyclerView creates no view holders until it is measured and laid out.
        // The width is fixed at 1080 px and the height is left unspecified so the row takes its
        // content height.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 1080, row.getMeasuredHeight());
        return row;
    }

    private static View cell(View row, int index) {
        RecyclerView cells = row.findViewById(R.id.rvAnimals);
        // findViewHolderForAdapterPosition returns null for a cell that was not laid out, so an
        // index beyond the visible cells ends in NullPointerException.
        return cells.findViewHolderForAdapterPosition(index).itemView;
    }

    private static String decode(Bitmap picture) throws Exception {
        // Copies the ARGB pixels row by row (stride = width) into one array, for example 200 × 200
        // = 40000 ints.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        // RGBLuminanceSource turns the pixels into grey levels and HybridBinarizer thresholds
        // them; QRCodeReader throws NotFoundException when no code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Both down and event times are the same instant, the y position is fixed at 100 and only
        // x varies, so these are purely horizontal gestures.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
    }

    @Test
    public void homeViewShowsTheMembersHomeAndSetsAReminderBeforeEachBooking() throws Exception {
        String day = inTwoDays();
        // Bookings map a yyyyMMdd day to HHmm times; here two times are booked on the same day.
        signIn("amy+home@example.com", "Amy").put("points", 150)
                .put("bookings", new JSONObject().put(day, new JSONArray().put("1430").put("1630")));

        homeView screen = openHome();
        assertEquals("Amy", text(screen, R.id.tvmenu1));
        assertEquals("(150 points)", text(screen, R.id.tvmenu2));
        // Menu item 2 is a News entry whose first detail is the shop label.
        assertEquals("Shop", ((News) ((ListView) screen.findViewById(R.id.menuList)).getAdapter().getItem(2)).getItemDetail1());
        assertEquals("New season menu", text(screen, R.id.headText1));
        assertEquals("Book now", text(screen, R.id.button2));

        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm returns the earliest alarm, which for bookings at 14:30 and 16:30
        // is the 14:30 one's reminder.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The expected trigger is one hour before the first booking: "1430" gives 13:30 on that
        // day, parsed in the device time zone like the screen's own time.
        assertEquals(new SimpleDateFormat("yyyyMMdd H:mm").parse(day + " 13:30").getTime(), alarm.getTriggerAtMs());
    }

    @Test
    public void aGuestSeesLoginAndNoPoints() throws Exception {
        // Only the server link is stored and no member is signed in, which is what makes the
        // screen show the guest texts.
        prefs().edit().putString("severLink", severLink()).commit();
        homeView screen = openHome();
        assertEquals(screen.getString(R.string.profile_login), text(screen, R.id.tvmenu1));
        assertEquals(screen.getString(R.string.profile_no_point), text(screen, R.id.tvmenu2));

        // For a guest, the name field acts as a login link and opens member_Join with loginOrOpen
        // "login".
        screen.findViewById(R.id.tvmenu1).performClick();
        Intent login = next(screen);
        assertEquals(member_Join.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra("loginOrOpen"));
    }

    @Test
    public void swipingTheSlideCardShowsTheNextSlideWhoseButtonOpensItsScreen() throws Exception {
        signIn("85291234567", "Amy");
        homeView screen = openHome();
        View card = screen.findViewById(R.id.midView);

        // A drag from x 600 to x 300 moves left and steps forward one slide; the one-second
        // advance lets the change settle before the header is read.
        touch(card, MotionEvent.ACTION_DOWN, 600);
        touch(card, MotionEvent.ACTION_UP, 300);
        advance(1000);
        assertEquals("Gift sets", text(screen, R.id.headText1));
        screen.findViewById(R.id.button2).performClick();
        assertEquals(marketList.class.getName(), nextClass(screen));

        // Each rightward drag steps back one slide, so two of them from the second slide pass the
        // first.
        touch(card, MotionEvent.ACTION_DOWN, 300);
        touch(card, MotionEvent.ACTION_UP, 600);
        advance(1000);
        touch(card, MotionEvent.ACTION_DOWN, 300);
        touch(card, MotionEvent.ACTION_UP, 600);
        advance(1000);
        assertEquals("Coupons", text(screen, R.id.headText1)); // back past the first slide to the last
        screen.findViewById(R.id.button2).performClick();
        Intent coupon = next(screen);
        assertEquals(couponList.class.getName(), coupon.getComponent().getClassName());
        assertEquals("1", coupon.getStringExtra("comeInCouponID"));
    }

    @Test
    public void draggingTheWingWithoutWhatsappOpensTheShopsContacts() throws Exception {
        signIn("85291234567", "Amy");
        homeView screen = openHome();
        View wing = screen.findViewById(R.id.imageView11);

        // The drag starts at x 900 and moves left by 500 and then 10 more pixels, with no up
        // event. The test expects this gesture to start about_us directly on a device without the
        // messaging app.
        touch(wing, MotionEvent.ACTION_DOWN, 900);
        touch(wing, MotionEvent.ACTION_MOVE, 400);
        touch(wing, MotionEvent.ACTION_MOVE, 390);
        assertEquals(about_us.class.getName(), nextClass(screen));

        // Robolectric does not start activities from intents, so about_us is built here by hand;
        // its contact texts load asynchronously, hence the wait.
        about_us about = Robolectric.buildActivity(about_us.class).setup().get();
        waitFor(() -> text(about, R.id.aboutPhone).length() > 0);
        assertEquals("+85223456789", text(about, R.id.aboutPhone));
        assertEquals("+85291234567", text(about, R.id.aboutWhatsapp));
    }

    @Test
    public void theReminderReceiverPostsTheBookingNotification() throws Exception {
        // A three-digit time "930" is booked, so the screen must read times without a leading
        // zero.
        signIn("85291234567", "Amy").put("bookings", new JSONObject().put(inTwoDays(), new JSONArray().put("930")));
        homeView2 screen = openHome2().get();
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        // Sending the alarm's PendingIntent delivers its broadcast; the short advance lets the
        // receiver run and post the notification.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        advance(100);

        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted with id 0; the expected text splits the hour count
        // between two string resources.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Reminder", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(screen.getString(R.string.Your_booking_will_be_started) + " 1 " + screen.getString(R.string.hour_later_Look_forward_to_serving_you),
                notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void homeView2ShowsTheSectionsOfTheServersData() throws Exception {
        signIn("85291234567", "Amy").put("points", 20);
        // The homeShowMemberCard pref, with varVar1 "yes", is what puts the member card row (type
        // 10) first in the list.
        prefs().edit().putString("homeShowMemberCard", "{\"varName\":\"homeShowMemberCard\",\"varVar1\":\"yes\"}").commit();
        homeView2 screen = openHome2().get();
        ListView list = screen.findViewById(R.id.infoListView);

        // member card, shop, book, event, stamp, coupon, blog, circles, end row
        int[] types = {10, 1, 2, 11, 6, 4, 3, 7, 5};
        // The row count must match the nine expected view types exactly, so an extra or missing
        // section fails here.
        assertEquals(types.length, list.getAdapter().getCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], list.getAdapter().getItemViewType(i));
        }
        assertEquals("Amy", ((TextView) row(screen, 0).findViewById(R.id.textView37)).getText().toString());
        assertEquals("20 points", ((TextView) row(screen, 0).findViewById(R.id.textView373)).getText().toString());
        assertEquals("(20 points)", text(screen, R.id.tvmenu2));

        View shop = row(screen, 1);
        assertEquals("Hot items", ((TextView) shop.findViewById(R.id.sectionTitle)).getText().toString());
        // The discount label is the number followed by the off_precentage string, e.g. "20" plus
        // that text.
        assertEquals("20" + screen.getString(R.string.off_precentage), ((TextView) cell(shop, 0).findViewById(R.id.tvAnimalName2)).getText().toString());
        cell(shop, 0).performClick();
        Intent item = next(screen);
        assertEquals(marketItemDetail.class.getName(), item.getComponent().getClassName());
        assertEquals("1", item.getStringExtra("name1"));

        View book = row(screen, 2);
        assertEquals("Massage", ((TextView) cell(book, 1).findViewById(R.id.tvAnimalName)).getText().toString());
        cell(book, 1).performClick();
        Intent group = next(screen);
        assertEquals(staffList.class.getName(), group.getComponent().getClassName());
        assertEquals("2", group.getStringExtra("comeInToIndex2ID"));

        View event = row(screen, 3);
        assertEquals("HK$250", ((TextView) cell(event, 2).findViewById(R.id.tvAnimalName3)).getText().toString());
        cell(event, 2).performClick();
        // The event cell opens eventList, which itself starts marketItemDetail. Both are built
        // here from the intents they produced.
        eventList events = Robolectric.buildActivity(eventList.class, next(screen)).setup().get();
        // peekNextStartedActivity leaves the intent queued, so next(events) below still receives
        // it.
        waitFor(() -> shadowOf(events).peekNextStartedActivity() != null);
        marketItemDetail detail = Robolectric.buildActivity(marketItemDetail.class, next(events)).setup().get();
        waitFor(() -> text(detail, R.id.textView27).equals("Back massage"));

        View coupons = row(screen, 5);
        assertEquals("Free coffee", ((TextView) cell(coupons, 1).findViewById(R.id.tvAnimalName)).getText().toString());
        cell(coupons, 1).performClick();
        assertEquals("2", next(screen).getStringExtra("comeInCouponID"));

        View blog = row(screen, 6);
        cell(blog, 1).performClick(); // a video
        // A blog cell holding a video passes its video id, while an ordinary post at cell 0 passes
        // its blog id.
        assertEquals("M7lc1UVf-VE", next(screen).getStringExtra("videoID"));
        cell(blog, 0).performClick();
        assertEquals("1", next(screen).getStringExtra("comeInBlogID"));

        View circles = row(screen, 7);
        cell(circles, 0).performClick();
        assertEquals("Hair care", next(screen).getStringExtra("comeInCat"));

        row(screen, 0).findViewById(R.id.button39).performClick();
        Intent card = next(screen);
        assertEquals(qr_code_gen_memcard.class.getName(), card.getComponent().getClassName());
        qr_code_gen_memcard memcard = Robolectric.buildActivity(qr_code_gen_memcard.class, card).setup().get();
        assertEquals("Amy", text(memcard, R.id.textView37));
        assertEquals("00000001", text(memcard, R.id.textView374));
        Bitmap qr = ((BitmapDrawable) ((ImageView) memcard.findViewById(R.id.imageView93)).getDrawable()).getBitmap();
        // The comparison is on the exact decoded text, so the key order in the QR payload matters
        // as well as the values.
        assertEquals("[{\"var2\":\"myqr\",\"var3\":\"0\",\"var4\":\"85291234567\",\"var1\":\"001\"}]", decode(qr));
    }

    @Test
    public void homeView2ShowsTheAdsAndTheNextBookingAndReloadsWhenAsked() throws Exception {
        JSONObject member = signIn("85291234567", "Amy");
        // Ads are set on the home data before the screen opens, because the screen reads them
        // during setup.
        server.data.getJSONObject("home").put("ads", new JSONObject().put("blogID", "3").put("blogGoViewName", "shopview").put("blogGoViewVar", "0"));
        // The booking data records the member against that day and time, and the member's own
        // bookings list the same slot; together they let the next-booking banner show.
        server.data.getJSONObject("booking").getJSONArray("items").getJSONObject(0).getJSONObject("times").getJSONObject("20990115").put("1030", "85291234567");
        member.put("bookings", new JSONObject().put("20990115", new JSONArray().put("1030")));
        ActivityController<homeView2> controller = openHome2();
        homeView2 screen = controller.get();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.adsParentView1).getVisibility());
        screen.findViewById(R.id.imageView82).performClick();
        assertEquals(marketList.class.getName(), nextClass(screen));
        screen.findViewById(R.id.adsClose).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.adsParentView1).getVisibility());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.bkReminderParent).getVisibility());
        screen.findViewById(R.id.bkReminderParent).performClick();
        Intent schedule = next(screen);
        assertEquals(scheduleList.class.getName(), schedule.getComponent().getClassName());
        assertEquals("11", schedule.getStringExtra("selectedIndex2ID"));
        // The schedule screen receives the booking as a JSON string extra, whose bookDate is
        // checked here.
        assertEquals("20990115", new JSONObject(schedule.getStringExtra("comeInOpenTakeAttend")).getString("bookDate"));

        // Points change only in the data; the following resume must not pick them up, because
        // reloadHome is not set.
        member.put("points", 80);
        controller.pause().resume();
        advance(500);
        assertEquals(screen.getString(R.string.profile_no_point), text(screen, R.id.tvmenu2)); // not asked to reload
        // With reloadHome "yes", the next resume refetches and shows the new points, and the
        // screen clears the flag back to "".
        prefs().edit().putString("reloadHome", "yes").commit();
        controller.pause().resume();
        waitFor(() -> text(screen, R.id.tvmenu2).equals("(80 points)"));
        assertEquals("", prefs().getString("reloadHome", ""));
    }

    @Test
    public void aPushMessageShowsOnTheOpenScreen() throws Exception {
        signIn("85291234567", "Amy");
        openHome2();
        Bundle message = new Bundle();
        // With these keys set, RemoteMessage exposes a notification payload whose body is the
        // given text.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Half price today");
        // The service is created and called directly; the test expects the body to appear as the
        // title of a dialog on the open home screen.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        assertEquals("Half price today", title(awaitDialog()));
    }

    @Test
    public void theShopTypePickedIsStoredBeforeTheHomeOpens() throws Exception {
        // homeViewType "2" routes the pick to homeView2, and an empty value routes it to homeView.
        // The picked type is stored in shopSubType before the next screen starts.
        prefs().edit().putString("homeViewType", "2").commit();
        subshopTypeSelect screen = Robolectric.buildActivity(subshopTypeSelect.class).setup().get();
        screen.findViewById(R.id.pickType2).performClick();
        assertEquals("1", prefs().getString("shopSubType", null));
        assertEquals(homeView2.class.getName(), nextClass(screen));

        prefs().edit().putString("homeViewType", "").commit();
        screen.findViewById(R.id.pickType1).performClick();
        assertEquals("", prefs().getString("shopSubType", null));
        assertEquals(homeView.class.getName(), nextClass(screen));
    }

    @Test
    public void everyMenuEntryOpensItsScreen() throws Exception {
        signIn("85291234567", "Amy").put("referrals", new JSONArray()
                .put(new JSONObject().put("memberNickName", "Ben").put("referDate", "2026-11-02").put("referPoint", "50")));
        // shopSubType is preset to "3" so that the final check can show the shop entry overwriting
        // it.
        prefs().edit().putString("shopSubType", "3").commit();
        homeView2 screen = openHome2().get();
        ListView menu = screen.findViewById(R.id.menuList);
        // Entries are listed by menu position; null at index 0 means that entry starts no screen.
        Class<?>[] screens = {null, feedsList.class, marketList.class, staffList.class, couponList.class,
                qr_code_gen_memcard.class, qr_code_scan.class, marketPayment_customAmount.class, marketPayment_subList.class,
                marketRecordList.class, mcQuestionList.class, memberReferList.class, profile_setting.class, about_us.class};
        assertEquals(screens.length, menu.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Each click uses a freshly inflated row and passes the position as both position and
            // id.
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            Intent opened = next(screen);
            // The message is the position, so a failure names the menu entry; a null on both sides
            // passes for the entry that opens nothing.
            assertEquals(String.valueOf(i), screens[i] == null ? null : screens[i].getName(), opened == null ? null : opened.getComponent().getClassName());
            if (screens[i] == memberReferList.class) {
                memberReferList refers = Robolectric.buildActivity(memberReferList.class, opened).setup().get();
                ListView rows = refers.findViewById(R.id.referList);
                waitFor(() -> rows.getAdapter() != null);
                assertEquals("Ben", ((News) rows.getAdapter().getItem(0)).getItemDetail1());
            }
        }
        assertEquals("", prefs().getString("shopSubType", null)); // the shop entry's menuVar1 "0"

        // On homeView, menu entry 5 opens qr_code_gen, while on homeView2 the same position opens
        // qr_code_gen_memcard.
        homeView home = openHome();
        ListView homeMenu = home.findViewById(R.id.menuList);
        homeMenu.performItemClick(homeMenu.getAdapter().getView(5, null, homeMenu), 5, 5);
        Intent qr = next(home);
        assertEquals(qr_code_gen.class.getName(), qr.getComponent().getClassName());
        qr_code_gen code = Robolectric.buildActivity(qr_code_gen.class, qr).setup().get();
        assertEquals(code.getString(R.string.my_qr_code), text(code, R.id.qrTopic));
        Bitmap picture = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.qrImage)).getDrawable()).getBitmap();
        assertEquals("[{\"var2\":\"myqr\",\"var3\":\"0\",\"var4\":\"85291234567\",\"var1\":\"001\"}]", decode(picture));
    }

    /** The stamp card's cells that show a stamp. */
    private static int stampsShown(homeView2 screen) {
        // The stamp card is the first cell of row 4, and that cell holds its own RecyclerView of
        // stamp slots.
        RecyclerView card = ((RecyclerView) row(screen, 4).findViewById(R.id.rvAnimals))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerview);
        int shown = 0;
        // Only slots laid out as children are counted; a slot counts when its stamp image is
        // visible.
        for (int i = 0; i < card.getChildCount(); i++) {
            shown += card.getChildAt(i).findViewById(R.id.imageView87).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    private static qr_code_scan takePicture(Intent scan, Bitmap picture) {
        ShadowDialog.reset(); // forgets the home's storage prompt
        qr_code_scan screen = Robolectric.buildActivity(qr_code_scan.class, scan).setup().get();
        // The scanner starts the camera for a result during setup, so the request is already
        // queued when setup returns.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result carries the picture as the "data" extra, which is where the camera puts a
        // thumbnail when no output place was given.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        return screen;
    }

    @Test
    public void aScannedStampQrAddsAStampThatTheStampCardShows() throws Exception {
        // Card "1" starts with 2 stamps, so the card shows two stamp images before the scan.
        JSONObject member = signIn("85291234567", "Amy").put("stamps", new JSONObject().put("1", 2));
        ActivityController<homeView2> controller = openHome2();
        homeView2 screen = controller.get();
        assertEquals(2, stampsShown(screen));

        cell(row(screen, 4), 0).performClick();
        Intent scan = next(screen);
        assertEquals(qr_code_scan.class.getName(), scan.getComponent().getClassName());
        qr_code_scan scanner = takePicture(scan, qr_code_gen.generateQRBitMap(STAMP_CODE));
        AlertDialog added = awaitDialog();
        assertEquals("Stamp added", title(added));
        // The scanner wrote the new count into the member JSON: 2 becomes 3.
        assertEquals(3, member.getJSONObject("stamps").getInt("1"));

        // Confirming the dialog finishes the scanner; the short advance runs that close.
        added.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(100);
        assertTrue(scanner.isFinishing());
        // The resume reloads after the successful scan; a failed scan leaves reloadHome empty, as
        // the next test checks.
        controller.pause().resume();
        waitFor(() -> stampsShown(screen) == 3);
    }

    @Test
    public void aPictureWithoutAQrCodeSaysSo() throws Exception {
        JSONObject member = signIn("85291234567", "Amy");
        // A plain white 200 × 200 bitmap contains no QR code, so decoding fails inside the
        // scanner.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);
        blank.eraseColor(Color.WHITE);
        // An empty intent is enough here, since the scanner opens the camera on its own during
        // setup.
        takePicture(new Intent(), blank);

        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.scan_no_qr), title(awaitDialog()));
        // No stamps map is created and no reload is requested when the picture has no code.
        assertNull(member.optJSONObject("stamps"));
        assertEquals("", prefs().getString("reloadHome", ""));
    }

    @Test
    public void aFullStampCardShowsItsRedeemQr() throws Exception {
        // With 6 stamps on card "1", the card is treated as full: its label switches to stamp_2
        // and a tap opens the redeem QR instead of the scanner.
        signIn("85291234567", "Amy").put("stamps", new JSONObject().put("1", 6));
        homeView2 screen = openHome2().get();
        assertEquals(screen.getString(R.string.stamp_2), ((TextView) cell(row(screen, 4), 0).findViewById(R.id.price1)).getText().toString());

        cell(row(screen, 4), 0).performClick();
        Intent qr = next(screen);
        assertEquals(qr_code_gen.class.getName(), qr.getComponent().getClassName());
        qr_code_gen code = Robolectric.buildActivity(qr_code_gen.class, qr).setup().get();
        assertEquals("Coffee card", text(code, R.id.qrTopic));
        Bitmap picture = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.qrImage)).getDrawable()).getBitmap();
        // The redeem payload differs from the member QR by its var2 value, and its var3 and var4
        // hold other fields; the whole decoded text must match.
        assertEquals("[{\"var2\":\"getallstamp\",\"var3\":\"85291234567\",\"var4\":\"1\",\"var1\":\"001\"}]", decode(picture));

        // and a scan of the full card is refused
        takePicture(new Intent(), qr_code_gen.generateQRBitMap(STAMP_CODE));
        // The same stamp code that added a stamp earlier is refused now that the card is full.
        assertEquals("Card full", title(awaitDialog()));
    }
}
