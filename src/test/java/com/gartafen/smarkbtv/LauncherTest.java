/*
 * Tests member_Join's start-up against the local test server. A normal start stores the server
 * link in prefs and then shows the phone sign-in panel. When the server reports the app as closed,
 * a dialog with the closing message appears instead, and its OK button finishes the launcher.
 */
package com.gartafen.smarkbtv;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's start-up against the local server. */
public class LauncherTest extends AppTestCase {

    @Test
    public void startUpStoresTheServerAndShowsTheSignInPanel() {
        member_Join launcher = Robolectric.buildActivity(member_Join.class).setup().get();
        View phonePanel = launcher.findViewById(R.id.phoneParent);
        // The panel becomes visible only after the asynchronous start-up call returns, so the test
        // waits for it before checking the stored link.
        waitFor(() -> phonePanel.getVisibility() == View.VISIBLE);
        assertEquals(severLink(), prefs().getString("severLink", ""));
    }

    @Test
    public void aClosedAppShowsTheClosedDialog() throws Exception {
        // Setting appOpen to "No" before launch is what makes start-up show the closed dialog.
        server.data.getJSONObject("app").put("appOpen", "No");
        member_Join launcher = Robolectric.buildActivity(member_Join.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(launcher.getString(R.string.app_close_msg_detail), message.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing happens after the click is handled, hence the wait rather than a direct check.
        waitFor(launcher::isFinishing);
    }
}
