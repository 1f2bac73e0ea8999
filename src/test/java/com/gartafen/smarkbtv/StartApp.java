/*
 * Opens member_Join once under Robolectric and prints a text outline of what the user would see:
 * the stored server link, each visible text and input field, any showing dialog, and the next
 * activity started. It waits first for severLink to be stored, then for two more seconds.
 */
package com.gartafen.smarkbtv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README (not part of the test suite): starts the local server, opens the
 * launcher member_Join under Robolectric, and prints what its first screen shows and where it goes.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        // Built with no intent, as when the app is launched.
        Activity launcher = Robolectric.buildActivity(member_Join.class).setup().get();
        waitFor(() -> !prefs().getString("severLink", "").isEmpty());
        // waitFor keeps polling until this wall-clock deadline passes, giving delayed start-up
        // work two seconds to run.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("member_Join, fed by the local server at " + prefs().getString("severLink", ""));
        print(launcher.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println(next == null ? "stays on member_Join" : "goes on to " + next.getComponent().getShortClassName());
    }

    /** The screen hides its panels by moving them down out of sight with a kept animation. */
    private static boolean movedAway(View view) {
        Animation animation = view.getAnimation();
        if (animation == null || !animation.getFillAfter()) {
            return false;
        }
        // START_ON_FIRST_FRAME means no frame has started the animation; a start time of 0 lets
        // its end state be computed without drawing.
        if (animation.getStartTime() == Animation.START_ON_FIRST_FRAME) {
            animation.setStartTime(0);
        }
        Transformation transformation = new Transformation();
        // A time far beyond any duration yields the final transform, which fillAfter keeps
        // applied.
        animation.getTransformation(Long.MAX_VALUE / 2, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // A view counts as moved away when its Y shift is non-zero and at least half the root
        // view's height: with a 1920 px root, 1000 counts and 500 does not.
        return Math.abs(values[Matrix.MTRANS_Y]) >= view.getRootView().getHeight() / 2f && values[Matrix.MTRANS_Y] != 0;
    }

    private static void print(View view, String indent) {
        // A hidden or moved-away view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE || movedAway(view)) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println(indent + "[input] " + field.getText() + (field.getHint() == null ? "" : " (" + field.getHint() + ")"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the same indent, so the outline prints flat.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
