/*
 * Shows a payment QR image for an order: the "orderCode" extra is printed under a localized
 * instruction, and LoadPhoto fetches the image from a URL built from stored preferences. Back is
 * disabled and the menu callbacks do nothing, so backHomeBtn is the way out; it routes by the same
 * "homeViewType" setting as the payment-done screen.
 */
package com.gartafen.smarkbtv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Objects;

public class marketPayment_paymeqr extends AppCompatActivity {
    private static final String TAG = "marketPayment";
    private BottomNavigationView bottomNavigationView;
    public TextView item1;
    public ImageView imageview1;
    ProgressDialog dialog;
    String orderIDcompleted;
    public Button backHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_paymeqr);

        Intent iin= getIntent();
        orderIDcompleted=iin.getStringExtra("orderCode");

        getSupportActionBar().hide();
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading");
        item1 = findViewById(R.id.textView47);
        imageview1 = findViewById(R.id.imageView90);
        backHome = findViewById(R.id.backBtn);
        item1.setText(getString(R.string.payme_qr_detail2)+"\n"+orderIDcompleted);


        SharedPreferences sharedPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String severLink = sharedPreferences.getString("severLink", "");

        // The URL is severLink followed by "image/", the appID string and "_paymeqr.png", with no
        // separator added, so a stored link ending in a slash gives a path like
        // image/<appID>_paymeqr.png under it.
        String imgLink = severLink+"image/"+getResources().getString(R.string.appID)+"_paymeqr.png";
        LoadPhoto loadPhoto1 = new LoadPhoto(imageview1);
        loadPhoto1.execute(imgLink);


    }

    /**
     * With an empty body the back key does nothing.
     */
    @Override
    public void onBackPressed() {

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every item as handled without acting on it.
        return true;
    }

    /**
     * Uses the same routing as the payment-done screen: "2", "3" or any other value picks the home
     * activity.
     */
    public void backHomeBtn(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String homeViewType = sharedPreferences.getString("homeViewType", "");
        if(Objects.equals(homeViewType, "2")){
            startActivity(new Intent(marketPayment_paymeqr.this, homeView2.class));
        }else if(Objects.equals(homeViewType, "3")){
            startActivity(new Intent(marketPayment_paymeqr.this, homeView3_Map.class));
        }else{
            startActivity(new Intent(marketPayment_paymeqr.this, homeView.class));
        }

        overridePendingTransition(R.anim.enter, R.anim.exit);

    }
}
