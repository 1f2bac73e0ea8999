/*
 * Tests the profile screen against the test server, with a member signed in before each test who
 * has two stored answers, 12 points and homeViewType "2". All waits go through until, which runs
 * 100 ms of main-looper time before each check so delayed work and server callbacks can finish.
 * Rows are read through the screen's own getViewByPosition, and results are checked on screen, in
 * the member's JSON object and in server.images.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The member's profile, photo, language, terms, sign-in and sign-out. */
public class ProfileTest extends AppTestCase {

    private JSONObject member;

    @Before
    public void signInAmy() throws Exception {
        // The two answers fill rows 4 and 5 in array order, and the points fill row 3.
        member = signIn("91234567", "Amy").put("answers", new JSONArray().put("Female").put("30")).put("points", 12);
        prefs().edit().putString("homeViewType", "2").commit();
    }

    private static void until(BooleanSupplier condition) {
        waitFor(() -> {
            // Moving the main looper's clock forward on each check lets delayed posts and
            // callbacks run, which a plain wait would not.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static profile_setting open() {
        profile_setting screen = Robolectric.buildActivity(profile_setting.class).setup().get();
        ListView list = screen.findViewById(R.id.profileList);
        // Waits until the profile rows have loaded, so row and label can be used right away.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return screen;
    }

    /** The answer field of a row, as the screen itself reads it back. */
    private static EditText row(profile_setting screen, int position) {
        // Text set on this field is what the screen reads back and sends when the update button is
        // pressed.
        return screen.getViewByPosition(position, screen.findViewById(R.id.profileList)).findViewById(R.id.shipInput);
    }

    private static TextView label(profile_setting screen, int position) {
        return screen.getViewByPosition(position, screen.findViewById(R.id.profileList)).findViewById(R.id.profileRowName);
    }

    private static AlertDialog awaitDialog() {
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String startedScreen(Activity screen) {
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * ImageIO encodes a 4x4 RGB image, giving real PNG bytes that the app can decode into a
     * bitmap.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void theProfileShowsTheStoredAnswersAndTheIcon() throws Exception {
        // An image stored under the member's icon name before opening makes the screen load and
        // show it as a bitmap.
        server.images.put("001_memicon_1.png", png());
        profile_setting screen = open();
        ListView list = screen.findViewById(R.id.profileList);

        // Six rows in order, with the given values; only the name row is editable, and the account
        // row is not.
        assertEquals(6, list.getAdapter().getCount());
        String[] shown = {"Amy", "91234567", "1", "12", "Female", "30"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], row(screen, i).getText().toString());
        }
        assertEquals("Gender", label(screen, 4).getText().toString());
        assertTrue(row(screen, 0).isEnabled());
        assertFalse(row(screen, 1).isEnabled());
        assertEquals(screen.getString(R.string.profile_logout), ((Button) screen.findViewById(R.id.button4)).getText().toString());
        ImageView icon = screen.findViewById(R.id.headiconimage);
        until(() -> icon.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void editedAnswersAreStoredAndShownNextTime() throws Exception {
        profile_setting screen = open();
        // The update button stays hidden until an answer changes.
        assertFalse(screen.findViewById(R.id.updatebuton).isShown());
        row(screen, 0).setText("Mira & Jo");
        assertTrue(screen.findViewById(R.id.updatebuton).isShown());
        // profileOption1 on the gender row picks the first option, turning Female into Male as
        // checked below.
        screen.getViewByPosition(4, screen.findViewById(R.id.profileList)).findViewById(R.id.profileOption1).performClick();
        row(screen, 5).setText("31");
        screen.findViewById(R.id.updatebuton).performClick();

        AlertDialog done = awaitDialog();
        assertEquals(screen.getString(R.string.Profile_Updated), title(done));
        assertEquals("Mira & Jo", member.getString("name"));
        // The answers are stored as an array in row order.
        assertEquals("[\"Male\",\"31\"]", member.getJSONArray("answers").toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(homeView2.class.getName(), startedScreen(screen));

        // Reopening reads the saved values back, which shows they were kept beyond this screen.
        profile_setting again = open();
        assertEquals("Mira & Jo", row(again, 0).getText().toString());
        assertEquals("Male", row(again, 4).getText().toString());
        assertEquals("31", row(again, 5).getText().toString());
    }

    @Test
    public void aPhotoFromTheGalleryBecomesTheMembersIcon() throws Exception {
        profile_setting screen = open();
        screen.findViewById(R.id.imageButtonHead).performClick();
        // The head button opens the gallery with ACTION_PICK for images.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = png();
        // Makes the content resolver return the PNG bytes for that Uri, standing in for the
        // gallery's file.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(bytes));
        // Returning the pick result starts the upload; the server stores the image under the icon
        // name, and the screen then shows it as a bitmap.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        until(() -> server.images.containsKey("001_memicon_1.png"));
        assertTrue(server.images.get("001_memicon_1.png").length > 0);
        assertTrue(((ImageView) screen.findViewById(R.id.headiconimage)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aPhotoTheServerFailsToSaveIsNotShownAsTheIcon() throws Exception {
        // A local HTTP server on a free port (port 0) that answers 500 to every request.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        down.start();
        try {
            profile_setting screen = open();
            // The server link points at the failing server only after the screen has loaded, so
            // only the upload hits it.
            prefs().edit().putString("severLink", "http://127.0.0.1:" + down.getAddress().getPort() + "/booking001/").commit();
            screen.findViewById(R.id.imageButtonHead).performClick();
            Uri photo = Uri.parse("content://media/external/images/media/7");
            byte[] bytes = png();
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(bytes));
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));

            // A failed upload shows the nonetwork dialog, and the icon stays empty.
            assertEquals(screen.getString(R.string.nonetwork_title), title(awaitDialog()));
            until(() -> ((ImageView) screen.findViewById(R.id.headiconimage)).getDrawable() == null);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            down.stop(0);
        }
    }

    @Test
    public void aChosenLanguageIsStoredAndTheProfileShowsIt() throws Exception {
        profile_setting screen = open();
        screen.findViewById(R.id.imageButton6).performClick();
        // The language is stored as "zh" as soon as the button is pressed, before the dialog is
        // shown.
        assertEquals("zh", prefs().getString("lang", ""));
        AlertDialog updated = awaitDialog();
        assertEquals(screen.getString(R.string.Language_Updated), title(updated));
        updated.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(homeView2.class.getName(), startedScreen(screen));

        profile_setting again = open();
        // The reopened screen shows its labels in the stored language.
        assertEquals("性別", label(again, 4).getText().toString());
    }

    @Test
    public void theTermsOpenFromTheProfile() {
        profile_setting screen = open();
        screen.findViewById(R.id.buttonTerms).performClick();
        assertEquals(profile_TermsView.class.getName(), startedScreen(screen));
    }

    @Test
    public void aGuestIsSentToSignIn() {
        prefs().edit().putString("Unm", "").putString("Psw", "").commit();
        // Built without open(), which waits for rows, because a guest's list is not expected to
        // fill.
        profile_setting screen = Robolectric.buildActivity(profile_setting.class).setup().get();
        Button button = screen.findViewById(R.id.button4);
        assertEquals(screen.getString(R.string.profile_login), button.getText().toString());
        button.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(member_Join.class.getName(), next.getComponent().getClassName());
        // A guest is sent to member_Join with "login" as loginOrOpen.
        assertEquals("login", next.getStringExtra("loginOrOpen"));
    }

    @Test
    public void signingOutUnlinksTheDeviceAndRestartsTheApp() throws Exception {
        // String.valueOf turns a null ANDROID_ID into "null", so the device key is always a
        // string.
        String device = String.valueOf(Settings.Secure.getString(
                RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID));
        // The server's record for this device names the member, so sign-out has to blank it.
        server.data.put("devices", new JSONObject().put(device, new JSONObject().put("memberName", "91234567")));
        profile_setting screen = open();
        screen.findViewById(R.id.button4).performClick();
        AlertDialog confirm = awaitDialog();
        assertEquals(screen.getString(R.string.Confirm_to_sign_out), title(confirm));
        // On this dialog, sign-out is the negative button.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Intent next;
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(member_Join.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("loginOrOpen"));
        // The "x" defaults prove the keys are still present, now with empty values, rather than
        // removed.
        assertEquals("", prefs().getString("Unm", "x"));
        assertEquals("", prefs().getString("Psw", "x"));
        assertEquals("", server.data.getJSONObject("devices").getJSONObject(device).getString("memberName"));
    }
}
