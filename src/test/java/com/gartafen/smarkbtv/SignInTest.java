/*
 * Drives the member_Join screen under Robolectric against the local server's JSON data, and checks
 * what start-up and sign-in leave behind: stored preferences, visible panels, dialogs, the
 * server's members and devices, and the next activity started. Shared helpers build the activity
 * and advance the main looper in 100 ms steps until a condition holds. They also walk the get-code
 * flow: type an account, tap get-code, agree in the terms dialog, then read the pending code
 * straight from server.data and type it into the six boxes. Each test seeds server.data or prefs
 * before opening the screen, since what it checks is read during start-up.
 */
package com.gartafen.smarkbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Start-up and sign-in through member_Join against the local server. */
public class SignInTest extends AppTestCase {

    /**
     * The six single-digit code boxes in the order enterCode fills them: box i gets character i of
     * the code.
     */
    private static final int[] CODE_BOXES = {R.id.codeinput1, R.id.codeinput2, R.id.codeinput3,
            R.id.codeinput4, R.id.codeinput5, R.id.codeinput6};

    /** Waits while the screen's delays and animations play out. */
    private static void until(BooleanSupplier condition) {
        // Each poll advances the main looper's clock by 100 ms, so delayed posts and animations
        // due in that span run before the condition is read again.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static member_Join open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the screen's start-up
        // work begins inside this call.
        return Robolectric.buildActivity(member_Join.class, intent).setup().get();
    }

    private static member_Join openToSignIn() {
        member_Join screen = open(new Intent());
        // phoneParent turning visible marks the end of start-up; other tests expect it to stay
        // GONE while a notice, an update dialog or the login-type list is up.
        until(() -> screen.findViewById(R.id.phoneParent).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static AlertDialog awaitDialog() {
        // Both checks are needed: the latest dialog may already be dismissed, and only a showing
        // AlertDialog is returned.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the TextView that holds the dialog's message body.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(member_Join screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types the phone or e-mail, taps get-code and agrees to the terms; gives the code the server sent. */
    private String getCode(member_Join screen, String typed, String account) throws Exception {
        ((EditText) screen.findViewById(R.id.namrtftf)).setText(typed);
        // The get-code button shows only for acceptable input; an incomplete e-mail address keeps
        // it GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gecodebuton).getVisibility());
        screen.findViewById(R.id.gecodebuton).performClick();
        // Get-code first asks for agreement to the terms. The positive button agrees and lets the
        // request go, while the negative one opens the terms screen instead.
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both the member record on the server and a result message on screen, so the
        // code is read only after the round trip. The account can differ from the typed text: with
        // +86 picked, typing 13800138000 creates member 8613800138000.
        until(() -> server.data.optJSONObject("members").has(account) && !text(screen, R.id.verifiresult).isEmpty());
        // The code is taken from the server's own record, because no SMS or e-mail reaches the
        // test.
        return server.data.getJSONObject("members").getJSONObject(account).getString("pendingCode");
    }

    private static void enterCode(member_Join screen, String code) {
        // Expects a code of at least six characters; a shorter one throws
        // StringIndexOutOfBoundsException. The callers then wait for the check's result without
        // any further tap.
        for (int i = 0; i < 6; i++) {
            ((EditText) screen.findViewById(CODE_BOXES[i])).setText(code.substring(i, i + 1));
        }
    }

    /** The first device the server has registered, or null while it has none. */
    private JSONObject registeredDevice() {
        JSONObject devices = server.data.optJSONObject("devices");
        // Returns the entry under the first key from keys(); these tests register at most one
        // device. optJSONObject gives null if that entry is not an object.
        return devices == null || devices.length() == 0 ? null : devices.optJSONObject(devices.keys().next());
    }

    private static String startedScreen(member_Join screen) {
        // peek leaves the intent queued, so the read below runs only once one exists.
        // getNextStartedActivity also removes it, so a later call sees the next one.
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startUpStoresTheShopSettingsAndTheAppVariables() throws Exception {
        // One open variable whose varVar1..3 hold an RGB triple, and one closed home2style
        // variable.
        server.data.getJSONArray("appVariables")
                .put(new JSONObject().put("varName", "loginBackColor").put("varStatus", "open")
                        .put("varVar1", "200").put("varVar2", "30").put("varVar3", "40").put("varVar4", "yes"))
                .put(new JSONObject().put("varName", "home2style").put("varStatus", "closed"));
        // Stores a home2style beforehand, which the closed variable must clear. The "x" default
        // below shows the key then holds an empty string rather than being absent.
        prefs().edit().putString("home2style", "{\"varName\":\"home2style\"}").commit();
        member_Join screen = openToSignIn();

        // homeViewType, loginType, placeSelect and showSimChiBtn all come from the server's
        // default shop data, and the places list is stored verbatim.
        assertEquals("2", prefs().getString("homeViewType", ""));
        assertEquals("SMS", prefs().getString("loginType", ""));
        assertEquals(server.data.getJSONArray("places").toString(), prefs().getString("placeSelect", ""));
        assertEquals("open", new JSONObject(prefs().getString("showSimChiBtn", "")).getString("varStatus"));
        assertEquals("", prefs().getString("home2style", "x"));
        // varVar1..3 = 200, 30, 40 become the background colour rgb(200, 30, 40).
        assertEquals(Color.rgb(200, 30, 40), ((ColorDrawable) screen.findViewById(R.id.imageView85).getBackground()).getColor());
        // +852 is the first place, shown before any is picked.
        assertEquals("+852", text(screen, R.id.smsplaceSelected));
        assertEquals(screen.getString(R.string.Inputphone), ((EditText) screen.findViewById(R.id.namrtftf)).getHint().toString());
    }

    @Test
    public void theOpeningNoticeRegistersTheDeviceWhenAccepted() throws Exception {
        // notisShow "Yes" makes the screen show the shop's notice first and hold back the sign-in
        // panel until it is accepted.
        server.data.getJSONObject("app").put("notisShow", "Yes");
        member_Join screen = open(new Intent());
        AlertDialog notice = awaitDialog();
        assertEquals("Our new season menu is out.", message(notice));
        assertEquals(View.GONE, screen.findViewById(R.id.phoneParent).getVisibility());

        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting leads to two results, awaited together: a device entry on the server and the
        // sign-in panel.
        until(() -> registeredDevice() != null && screen.findViewById(R.id.phoneParent).getVisibility() == View.VISIBLE);
        JSONObject device = registeredDevice();
        // No one is signed in yet, so the device is registered with an empty member name.
        assertEquals("", device.getString("memberName"));
        assertEquals("Android", device.getString("deviceModel"));
    }

    @Test
    public void aNewerVersionOnTheServerOnlyOffersTheUpdate() throws Exception {
        // A server version the screen treats as newer. Afterwards the only way on is the store:
        // the panel stays GONE and loginType is never stored.
        server.data.getJSONObject("app").put("appOtherInfo3", "3.6.0");
        member_Join screen = open(new Intent());
        AlertDialog dialog = awaitDialog();
        assertEquals(screen.getString(R.string.newer_version_availabe_must), message(dialog));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.gartafen.smarkbtv", store.getDataString());
        assertEquals(View.GONE, screen.findViewById(R.id.phoneParent).getVisibility());
        assertEquals("", prefs().getString("loginType", ""));
    }

    @Test
    public void aChosenLanguageIsStoredAndTheServerAnswersInIt() throws Exception {
        member_Join screen = openToSignIn();
        // imageButton6 switches to traditional Chinese: lang becomes "zh" and the button text and
        // place list change at once.
        screen.findViewById(R.id.imageButton6).performClick();
        assertEquals("zh", prefs().getString("lang", ""));
        assertEquals("取得驗證碼", text(screen, R.id.gecodebuton));
        ListView places = screen.findViewById(R.id.smsplacelist);
        assertEquals("香港 +852", ((News) places.getAdapter().getItem(0)).getKey1());

        String code = getCode(screen, "91234567", "91234567");
        // Builds a wrong code by changing only the last digit: a 9 becomes 0 and any other digit
        // becomes 9, so 123459 → 123450 and 123454 → 123459.
        enterCode(screen, code.substring(0, 5) + (code.charAt(5) == '9' ? "0" : "9"));
        // The refusal arrives in Chinese, so the check carries the stored language to the server.
        until(() -> text(screen, R.id.verifiresult).equals("驗證碼錯誤，請再試"));

        // the shop's showSimChiBtn, stored at start-up, shows the simplified Chinese button from then on
        member_Join next = open(new Intent().putExtra("loginOrOpen", "login"));
        // Opened with loginOrOpen=login, the new screen uses the stored preferences without
        // running start-up again.
        assertEquals(View.VISIBLE, next.findViewById(R.id.imageButton19).getVisibility());
        next.findViewById(R.id.imageButton19).performClick();
        assertEquals("zh_cn", prefs().getString("lang", ""));
        assertEquals("获取验证码", text(next, R.id.gecodebuton));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneThenSignsIn() throws Exception {
        member_Join screen = openToSignIn();
        String code = getCode(screen, "91234567", "91234567");
        // A correct request reports the SMS text in verifiresult.
        assertEquals(screen.getString(R.string.SMSsent), text(screen, R.id.verifiresult));

        enterCode(screen, code.substring(0, 5) + (code.charAt(5) == '9' ? "0" : "9"));
        until(() -> text(screen, R.id.verifiresult).equals("Wrong code, please try again"));
        // A refused code empties the boxes for retyping, and nothing is stored as the account.
        assertEquals("", text(screen, R.id.codeinput1));
        assertEquals("", prefs().getString("Unm", ""));

        enterCode(screen, code);
        // Success is seen as Psw holding the code, with Unm holding the account.
        until(() -> prefs().getString("Psw", "").equals(code));
        assertEquals("91234567", prefs().getString("Unm", ""));
    }

    @Test
    public void aNewMemberVerifiesAnswersTheQuestionsAndGoesHome() throws Exception {
        member_Join screen = openToSignIn();
        String code = getCode(screen, "91234567", "91234567");
        enterCode(screen, code);
        // A new member's questions appear one at a time in verifiresult2: name, then Gender, then
        // age.
        until(() -> text(screen, R.id.verifiresult2).equals("Your name"));
        assertEquals("91234567", prefs().getString("Unm", ""));
        assertEquals(code, prefs().getString("Psw", ""));
        // The device is registered again, this time under the member's name.
        until(() -> registeredDevice() != null);
        assertEquals("91234567", registeredDevice().getString("memberName"));

        ((EditText) screen.findViewById(R.id.codeinput7)).setText("Amy");
        screen.findViewById(R.id.imageButton7).performClick();
        until(() -> text(screen, R.id.verifiresult2).equals("Gender"));
        assertEquals("Female", text(screen, R.id.textView262));
        screen.findViewById(R.id.imageButton7).performClick();
        // Pressing next before picking a gender shows the please-fill dialog; imageButton62 then
        // picks Female, as the stored answers show.
        assertEquals(screen.getString(R.string.please_fill_requested_information), message(awaitDialog()));
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.imageButton62).performClick();
        screen.findViewById(R.id.imageButton7).performClick();
        until(() -> text(screen, R.id.verifiresult2).equals("Your age"));
        ((EditText) screen.findViewById(R.id.codeinput7)).setText("30");
        screen.findViewById(R.id.imageButton7).performClick();

        // The last answer leads to homeView2, matching homeViewType "2" stored at start-up.
        assertEquals(homeView2.class.getName(), startedScreen(screen));
        JSONObject member = server.data.getJSONObject("members").getJSONObject("91234567");
        assertEquals("Amy", member.getString("name"));
        // The name is stored apart; the remaining answers are kept in the order asked.
        assertEquals("[\"Female\",\"30\"]", member.getJSONArray("answers").toString());
    }

    @Test
    public void aKnownMemberOnANewDeviceIsWelcomedAndGoesHome() throws Exception {
        signIn("91234567", "Amy");
        // Clearing the stored login leaves a known member with no saved sign-in on this device.
        prefs().edit().putString("Unm", "").putString("Psw", "").commit();
        member_Join screen = openToSignIn();
        String code = getCode(screen, "91234567", "91234567");
        enterCode(screen, code);
        // A known member skips the questions and is greeted with Welcome and the stored name.
        until(() -> text(screen, R.id.verifiresult2).equals(screen.getString(R.string.Welcome)));
        assertEquals("Amy", text(screen, R.id.codeinput7));
        assertEquals(homeView2.class.getName(), startedScreen(screen));
    }

    @Test
    public void whenTheShopTakesBothTheMemberChoosesEmail() throws Exception {
        // "Both" shows a login-type list first and keeps the phone panel hidden.
        server.data.getJSONObject("app").put("appLogInType", "Both");
        member_Join screen = open(new Intent());
        until(() -> screen.findViewById(R.id.loginTypeParentView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.phoneParent).getVisibility());
        ListView types = screen.findViewById(R.id.loginTypelist);
        assertEquals(screen.getString(R.string.Inputemail), ((News) types.getAdapter().getItem(0)).getKey1());

        // Item 0 is e-mail; picking it shows the panel and switches the hint to e-mail.
        types.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.phoneParent).getVisibility());
        assertEquals(screen.getString(R.string.Inputemail), ((EditText) screen.findViewById(R.id.namrtftf)).getHint().toString());
        ((EditText) screen.findViewById(R.id.namrtftf)).setText("amy@example");
        // An address with no dotted domain keeps get-code hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.gecodebuton).getVisibility());
        getCode(screen, "amy@example.com", "amy@example.com");
        // For e-mail, the SMSsent_email message is shown instead of SMSsent.
        assertEquals(screen.getString(R.string.SMSsent_email), text(screen, R.id.verifiresult));
    }

    @Test
    public void thePickedCountryCodeGoesInFrontOfThePhone() throws Exception {
        member_Join screen = openToSignIn();
        screen.findViewById(R.id.smsPickBtn).performClick();
        ListView places = screen.findViewById(R.id.smsplacelist);
        // Item 1 of the place list is China +86.
        assertEquals("China +86", ((News) places.getAdapter().getItem(1)).getKey1());
        places.performItemClick(null, 1, 1);
        assertEquals("+86", text(screen, R.id.smsplaceSelected));

        // The server's account is the code's digits without the plus, followed by the phone: 86 +
        // 13800138000.
        String code = getCode(screen, "13800138000", "8613800138000");
        enterCode(screen, code);
        until(() -> prefs().getString("Unm", "").equals("8613800138000"));
    }

    @Test
    public void theTermsDialogCanShowTheTerms() {
        member_Join screen = openToSignIn();
        ((EditText) screen.findViewById(R.id.namrtftf)).setText("91234567");
        screen.findViewById(R.id.gecodebuton).performClick();
        // The negative button of the terms dialog opens the terms screen.
        awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(profile_TermsView.class.getName(), startedScreen(screen));
        // Robolectric does not launch started intents, so the terms screen is built on its own to
        // check its text.
        profile_TermsView terms = Robolectric.buildActivity(profile_TermsView.class).setup().get();
        assertEquals(terms.getString(R.string.terms_text), ((TextView) terms.findViewById(R.id.termsText)).getText().toString());
    }

    @Test
    public void aSignedInMemberGoesStraightToTheHomeScreenTheShopNames() throws Exception {
        signIn("91234567", "Amy");
        // Each pair maps an appOtherInfo1 value to the home screen it should open.
        String[][] homes = {{"1", homeView.class.getName()}, {"2", homeView2.class.getName()}, {"3", homeView3_Map.class.getName()}};
        for (String[] home : homes) {
            server.data.getJSONObject("app").put("appOtherInfo1", home[0]);
            // Each pass opens a fresh screen; the signed-in member stays stored across passes.
            member_Join screen = open(new Intent());
            assertEquals(home[1], startedScreen(screen));
            assertEquals(View.GONE, screen.findViewById(R.id.phoneParent).getVisibility());
        }
    }

    @Test
    public void aMemberTheShopHasNotApprovedIsKeptOut() throws Exception {
        // signIn returns the member's server record, which is then marked as not approved.
        signIn("91234567", "Amy").put("approved", false);
        member_Join screen = open(new Intent());
        AlertDialog dialog = awaitDialog();
        assertEquals(screen.getString(R.string.login_need_admin_msg), message(dialog));
        // No activity is started while the notice is up.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the notice finishes the screen.
        until(screen::isFinishing);
    }

    @Test
    public void askedToSignInItShowsThePanelAtOnce() {
        // With severLink and loginType already stored, loginOrOpen=login shows the panel straight
        // after setup, with no polling.
        prefs().edit().putString("severLink", severLink()).putString("loginType", "SMS").commit();
        member_Join screen = open(new Intent().putExtra("loginOrOpen", "login"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.phoneParent).getVisibility());
        assertEquals(screen.getString(R.string.Inputphone), ((EditText) screen.findViewById(R.id.namrtftf)).getHint().toString());
    }

    @Test
    public void backClosesTheCodePanelThenLeaves() throws Exception {
        member_Join screen = openToSignIn();
        getCode(screen, "91234567", "91234567");
        View codePanel = screen.findViewById(R.id.verifiView);
        // The code panel slides in by its top padding; 0 means it is fully shown.
        until(() -> codePanel.getPaddingTop() == 0);

        // The first back press slides the panel out again and keeps the activity open; only a
        // second press finishes it.
        screen.onBackPressed();
        until(() -> codePanel.getPaddingTop() > 0);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
