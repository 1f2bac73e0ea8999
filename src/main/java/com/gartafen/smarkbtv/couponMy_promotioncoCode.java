/*
 * Collects a promotion code and hands it back to the calling screen. The trimmed text is wrapped
 * in a JSON object under "cpPromotionCode", and its string form goes into the "result" extra with
 * RESULT_OK before the screen closes. Going back finishes with the default RESULT_CANCELED and no
 * extra.
 */
package com.gartafen.smarkbtv;

import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class couponMy_promotioncoCode extends AppCompatActivity {

    EditText promotionCodeTF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_promotioncode);
        getSupportActionBar().hide();

        promotionCodeTF = findViewById(R.id.promotionCodeTF);
    }

    public void usePromotionCode(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        JSONObject promotionCode = new JSONObject();
        try {
            // An empty field is still returned, as an empty string.
            promotionCode.put("cpPromotionCode", promotionCodeTF.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("result", promotionCode.toString());
        setResult(RESULT_OK, intent);
        finish();
        // Applied after finish so that closing the screen uses the same slide animation as the
        // back button.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
