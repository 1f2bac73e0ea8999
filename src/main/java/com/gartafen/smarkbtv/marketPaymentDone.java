/*
 * Shows the order code passed in the "orderCode" extra after a payment, and offers a button that
 * opens the home screen chosen in preferences.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class marketPaymentDone extends AppCompatActivity {
    private static final String TAG = "paymentDone";
    TextView item1;
    Button backHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_done);

        item1 = findViewById(R.id.textView46);
        backHome = findViewById(R.id.backBtn);

        Intent iin= getIntent();
        String Code1=iin.getStringExtra("orderCode");
        item1.setText(Code1);

        getSupportActionBar().hide();


    }

    /**
     * With an empty body the back key does nothing, so this screen is left through backHomeBtn.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Picks the home screen from the "homeViewType" value in the "Login" preferences: "2" and "3"
     * open their own screens, and any other value, including a missing one read as "", opens
     * homeView. This activity is not finished here.
     */
    public void backHomeBtn(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String homeViewType = sharedPreferences.getString("homeViewType", "");
        if(Objects.equals(homeViewType, "2")){
            startActivity(new Intent(marketPaymentDone.this, homeView2.class));
        }else if(Objects.equals(homeViewType, "3")){
            startActivity(new Intent(marketPaymentDone.this, homeView3_Map.class));
        }else{
            startActivity(new Intent(marketPaymentDone.this, homeView.class));
        }

        overridePendingTransition(R.anim.enter, R.anim.exit);

    }
}
