/*
 * Drives the quiz screen through three questions under Robolectric. It checks that Go does nothing
 * until an answer is picked, that the score on the result screen follows from the answers given,
 * and that the result screen's back button opens the home screen set in preferences.
 */
package com.gartafen.smarkbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The quiz, answered question by question, and its score. */
public class QuizTest extends AppTestCase {

    /**
     * Clicks an option row, then Go. The row passed to performItemClick is freshly built by the
     * adapter, and option is used as both position and id, so option is a zero-based index into
     * the answers shown.
     */
    private static void answer(mcQuestionList quiz, int option) {
        ListView options = quiz.findViewById(R.id.staffList);
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        quiz.findViewById(R.id.goButton).performClick();
    }

    @Test
    public void aFullRunScoresTheRightAnswersAndLeadsHome() throws Exception {
        signIn("85291234567", "Amy");
        // The value "2" is what the last assertion ties to homeView2 as the back button's target.
        prefs().edit().putString("homeViewType", "2").commit();
        mcQuestionList quiz = Robolectric.buildActivity(mcQuestionList.class).setup().get();
        TextView question = quiz.findViewById(R.id.headText2);
        waitFor(() -> question.getText().length() > 0);
        assertEquals("Question 1\nHow many points does the free coffee coupon cost?", question.getText().toString());

        quiz.findViewById(R.id.goButton).performClick(); // nothing picked yet: stays on question 1
        assertTrue(question.getText().toString().startsWith("Question 1"));

        answer(quiz, 1); // "50": right
        assertTrue(question.getText().toString().startsWith("Question 2"));
        answer(quiz, 1); // "The cart": wrong
        ListView options = quiz.findViewById(R.id.staffList);
        assertEquals(3, options.getAdapter().getCount()); // the empty fourth option is not offered
        answer(quiz, 2); // "The coupon's QR code": right

        assertTrue(quiz.isFinishing());
        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertEquals(mcQuestionResult.class.getName(), result.getComponent().getClassName());
        mcQuestionResult screen = Robolectric.buildActivity(mcQuestionResult.class, result).setup().get();
        // Questions 1 and 3 were answered right and question 2 wrong, which gives 2 right out of 3
        // answered.
        assertEquals("2 / 3", ((TextView) screen.findViewById(R.id.textView46)).getText().toString());

        screen.findViewById(R.id.backBtn).performClick();
        assertEquals(homeView2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
