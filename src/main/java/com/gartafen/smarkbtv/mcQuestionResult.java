/*
 * Puts the "result" extra text on the screen with the action bar hidden. The back button picks a
 * home screen from the "homeViewType" entry of the "Login" preferences, starts it with the
 * enter/exit animation, and closes this screen.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

// The quiz score ("k / n", extra "result" from mcQuestionList) and the way back home.
public class mcQuestionResult extends AppCompatActivity {
    private static final String TAG = "mcQuestionResult";
    TextView item1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_question_result);

        item1 = findViewById(R.id.textView46);
        // The text is shown exactly as the caller formatted it. This screen does no counting of
        // its own.
        item1.setText(getIntent().getStringExtra("result"));

        getSupportActionBar().hide();
    }

    /**
     * Takes a View, the form an onClick handler needs. "2" opens homeView2 and "3" opens
     * homeView3_Map. Any other value, including the empty default when nothing is stored, opens
     * homeView.
     */
    public void backHomeBtn(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String homeViewType = sharedPreferences.getString("homeViewType", "");
        if (Objects.equals(homeViewType, "2")) {
            startActivity(new Intent(mcQuestionResult.this, homeView2.class));
        } else if (Objects.equals(homeViewType, "3")) {
            startActivity(new Intent(mcQuestionResult.this, homeView3_Map.class));
        } else {
            startActivity(new Intent(mcQuestionResult.this, homeView.class));
        }
        // The transition has to come right after startActivity to apply to that switch. finish()
        // then drops this screen, so Back on the home screen does not return here.
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }
}
