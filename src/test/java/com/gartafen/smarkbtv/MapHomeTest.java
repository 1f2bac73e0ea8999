package com.gartafen.smarkbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The map home, its reports, "I saw it too", a new report and the filters. */
public class MapHomeTest extends AppTestCase {

    private homeView3_Map open() {
        // The menu adapter is filled asynchronously after setup, so the helper waits before
        // returning.
        homeView3_Map screen = Robolectric.buildActivity(homeView3_Map.class).setup().get();
        waitFor(() -> ((ListView) screen.findViewById(R.id.menuList)).getAdapter() != null);
        return screen;
    }

    /** The map of that fragment as the member sees it: each marker a view. */
    private static ViewGroup mapView(homeView3_Map screen, int id) {
        // Throws if the fragment id is not found or its view is not a ViewGroup.
        return (ViewGroup) ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(id)).getView();
    }

    /** The snippets (indexes into the reports) of the report markers on the main map. */
    private static List<String> reportMarkers(homeView3_Map screen) {
        List<String> snippets = new ArrayList<>();
        ViewGroup map = mapView(screen, R.id.map3);
        for (int i = 0; i < map.getChildCount(); i++) {
            // Every child must carry a Marker tag; markers without a snippet, which are not
            // reports, are left out.
            String snippet = ((Marker) map.getChildAt(i).getTag()).getSnippet();
            if (snippet != null) {
                snippets.add(snippet);
            }
        }
        return snippets;
    }

    private static void tapMarker(homeView3_Map screen, String snippet) {
        ViewGroup map = mapView(screen, R.id.map3);
        for (int i = 0; i < map.getChildCount(); i++) {
            if (snippet.equals(((Marker) map.getChildAt(i).getTag()).getSnippet())) {
                map.getChildAt(i).performClick();
                // Idling the main looper lets the click's posted work update the detail panel
                // before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Failing here names the snippet, rather than passing silently when a marker is missing.
        throw new AssertionError("no marker " + snippet);
    }

    /** A tap on a map's view, dx, dy pixels off its centre. */
    private static void tap(ViewGroup map, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // Offsets are from the view's centre in pixels; a positive dy goes down the screen.
        float x = map.getWidth() / 2f + dx, y = map.getHeight() / 2f + dy;
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialogTitled(String title) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private JSONObject report(int index) throws Exception {
        // Reads the stored report straight from the test server data, so it reflects anything the
        // screen posted.
        return server.data.getJSONObject("map").getJSONArray("reports").getJSONObject(index);
    }

    @Test
    public void theMapHomeShowsTheMemberSetsTheBookingReminderShowsEachReportAndItsMenuOpensScreens() throws Exception {
        // 86400000 ms is one day, so a booking at 14:30 tomorrow gives a reminder that is still in
        // the future.
        String tomorrow = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L));
        signIn("85291234567", "Amy").put("points", 150).put("bookings", new JSONObject().put(tomorrow, new JSONArray().put("1430")));
        homeView3_Map screen = open();
        // Exactly one alarm is scheduled for the one booking.
        assertEquals(1, shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        assertEquals("Amy", text(screen, R.id.tvmenu1));
        assertEquals("(150" + screen.getString(R.string.profile_mem_point_unit) + ")", text(screen, R.id.tvmenu2));
        ListView menu = screen.findViewById(R.id.menuList);
        JSONArray items = server.data.getJSONObject("home").getJSONArray("menu");
        assertEquals(items.length(), menu.getAdapter().getCount());
        // Finds the coupon entry by its menuType in the server menu rather than by position, so
        // the test does not depend on menu order.
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("menuType").equals("couponview")) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        assertEquals(couponList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // All three seeded reports show by default, in index order.
        assertEquals("[0, 1, 2]", reportMarkers(screen).toString());
        // The label reads as within 72 hours, the default time window.
        assertEquals("72小時內", text(screen, R.id.textView4));
    }

    @Test
    public void tappingAMarkerShowsTheReportAndISawItTooCountsOneMore() throws Exception {
        signIn("85291234567", "Cat");
        homeView3_Map screen = open();
        // Report markers appear only after the reports load, hence the wait for all three.
        waitFor(() -> reportMarkers(screen).size() == 3);

        tapMarker(screen, "0");
        assertEquals("抄牌", text(screen, R.id.tickTopLB));
        assertEquals("旺角 彌敦道", text(screen, R.id.textView5));
        assertEquals("Amy 報料", text(screen, R.id.mem_post_name_LB));
        // The age may read 30 or 31 minutes, since a minute can turn over while the test runs.
        assertTrue(text(screen, R.id.textView6).matches("兩邊都有交通督導員\n3[01]分鐘前"));
        assertEquals("我都見到(2)", text(screen, R.id.postToMap));

        screen.findViewById(R.id.postToMap).performClick();
        dialogTitled("報料完成").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog stores the raised count, 2 + 1 = 3, as a string on report 0.
        assertEquals("3", report(0).getString("mappSawCount"));

        // Once the dialog has closed, tapping the marker again shows the new count, which proves
        // the screen reloaded it.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tapMarker(screen, "0");
        assertEquals("我都見到(3)", text(screen, R.id.postToMap));
    }

    @Test
    public void aNewReportIsPostedWithItsPlaceTextAndGalleryPhoto() throws Exception {
        signIn("85291234567", "Amy");
        Application app = RuntimeEnvironment.getApplication();
        // The location permission and a simulated GPS fix at 22.3, 114.17 let the new report's pin
        // start at this position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.3);
        here.setLongitude(114.17);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        homeView3_Map screen = open();

        screen.findViewById(R.id.showTickBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("報料", text(screen, R.id.tickTopLB));
        // the pin starts at the last location; a tap a little below the centre moves it south
        ViewGroup miniMap = mapView(screen, R.id.map4);
        assertTrue(miniMap.getChildCount() > 0);
        // A tap 40 px below the centre moves the pin south: latitude falls below 22.3 while
        // longitude stays 114.17.
        tap(miniMap, 0, 40);

        // This is the type choice that yields mappType "2"; without one the report is refused, as
        // a later test shows.
        screen.findViewById(R.id.button24).performClick();
        ((EditText) screen.findViewById(R.id.locationame)).setText("尖沙咀 梳士巴利道");
        ((EditText) screen.findViewById(R.id.othertextTF)).setText("有快相機 & 閃燈");

        Uri photo = Uri.parse("content://media/external/images/media/7");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG bytes are registered at the content URI so that the screen can open the picked
        // photo as a stream.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        screen.findViewById(R.id.button27).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        screen.findViewById(R.id.postToMap).performClick();
        AlertDialog done = dialogTitled("報料完成");
        JSONObject posted = report(3);
        // The new report takes id 4 and index 3 after the three seeded ones.
        assertEquals("4", posted.getString("mappID"));
        assertEquals("2", posted.getString("mappType"));
        assertEquals("尖沙咀 梳士巴利道", posted.getString("mappLocationName"));
        assertEquals("有快相機 & 閃燈", posted.getString("mappText"));
        assertEquals("Amy", posted.getString("mappMemName"));
        assertTrue(Double.parseDouble(posted.getString("mappX")) < 22.3);
        assertEquals(114.17, Double.parseDouble(posted.getString("mappY")), 1e-6);
        long age = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd H:mm:ss").parse(posted.getString("mappTime")).getTime();
        // mappTime is local time; the report must have been stamped within the last minute.
        assertTrue(age >= 0 && age < 60000);
        // The photo upload finishes asynchronously, under a file name that contains the new id 4.
        waitFor(() -> server.images.containsKey("001_homemap_4.png"));

        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog reloads the map, which then shows four report markers.
        waitFor(() -> reportMarkers(screen).size() == 4);
    }

    @Test
    public void aPhotoTakenWithTheCameraIsShownOnTheNewReport() throws Exception {
        signIn("85291234567", "Amy");
        homeView3_Map screen = open();
        screen.findViewById(R.id.showTickBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.button27).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera, asked for no output place, hands back a small photo in "data"
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // assertSame shows the camera's own bitmap is shown as it is, not a decoded copy.
        assertSame(photo, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.tickImageReadyToUpdate)).getDrawable()).getBitmap());
    }

    @Test
    public void aReportWithoutATypeIsRefusedAndNotSent() throws Exception {
        signIn("85291234567", "Amy");
        homeView3_Map screen = open();
        screen.findViewById(R.id.showTickBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap at the centre places the pin and a place name is given, but no type is picked.
        tap(mapView(screen, R.id.map4), 0, 0);
        ((EditText) screen.findViewById(R.id.locationame)).setText("旺角");

        screen.findViewById(R.id.postToMap).performClick();
        dialogTitled("資料不足");
        // The report list still holds the three seeded entries, so nothing was posted.
        assertEquals(3, server.data.getJSONObject("map").getJSONArray("reports").length());
    }

    @Test
    public void theTypeTogglesAndTheHourSliderHideTheReportsTheyShould() throws Exception {
        // Only the server link is stored, so the filters are tested as a guest.
        prefs().edit().putString("severLink", severLink()).commit();
        homeView3_Map screen = open();
        waitFor(() -> reportMarkers(screen).size() == 3);

        // The button17 toggle hides report 0's type, and a second tap shows it again.
        screen.findViewById(R.id.button17).performClick();
        assertEquals("[1, 2]", reportMarkers(screen).toString());
        screen.findViewById(R.id.button17).performClick();
        assertEquals("[0, 1, 2]", reportMarkers(screen).toString());

        ((SeekBar) screen.findViewById(R.id.seekBar1)).setProgress(2);
        assertEquals("2小時內", text(screen, R.id.textView4));
        assertEquals("[0]", reportMarkers(screen).toString());
    }
}
