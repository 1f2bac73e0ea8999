/*
 * Shows the terms layout with the action bar hidden. Back closes it with the left_to_right /
 * right_to_left animation.
 */
package com.gartafen.smarkbtv;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class profile_TermsView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_terms_view);
        // Fails at once with an exception if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Comes after super.onBackPressed has started closing the screen, so the animation applies
        // to that exit.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
