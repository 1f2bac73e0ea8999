/*
 * Lets the user choose a shop sub-type and then opens the configured home screen. pickType1 stores
 * an empty shopSubType and pickType2 stores "1" in the Login preferences; both then call
 * goHomeView. goHomeView picks homeView2 for homeViewType "2", homeView3_Map for "3", and homeView
 * otherwise. Back is swallowed, so the only way on is a choice.
 */
package com.gartafen.smarkbtv;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class subshopTypeSelect extends AppCompatActivity {


    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_018_subshopselect);
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();


    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Storing the new intent makes later getIntent calls see it.
        setIntent(intent);
        handleIntent(intent);
    }


    private void handleIntent(Intent intent)
    {
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }

    public boolean onQueryTextSubmit(String query)
    {
        return false;
    }

    public boolean onQueryTextChange(String newText) {
        return false;
    }

    public boolean onClose()
    {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void pickType1(View v) {
        SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
        editor.putString("shopSubType", "");
        // commit writes synchronously, so the choice is saved before the next screen can read it.
        editor.commit();
        goHomeView();
    }

    public void pickType2(View v) {
        SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
        editor.putString("shopSubType", "1");
        editor.commit();
        goHomeView();
    }


    private void goHomeView() {

        // A missing or unknown homeViewType falls through to homeView.
        if(Objects.equals(getSharedPreferences("Login", MODE_PRIVATE).getString("homeViewType", ""), "2")){
            //001_homeview_2
            Intent intent = new Intent(this, homeView2.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        else if(Objects.equals(getSharedPreferences("Login", MODE_PRIVATE).getString("homeViewType", ""), "3")){
            Intent intent = new Intent(this, homeView3_Map.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        else {
            //001_homeview
            Intent intent = new Intent(this, homeView.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * Because super is not called, back never leaves this screen.
     */
    @Override
    public void onBackPressed()
    {

    }

}
