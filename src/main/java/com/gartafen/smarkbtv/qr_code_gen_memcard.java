/*
 * Shows a member card filled from the JSON in the "memberinfo" extra: nickname, title, remaining
 * points, the member id padded to eight digits, and a card image loaded from the server. Below it,
 * the member's own QR code is drawn using qr_code_gen.myQrWord and generateQRBitMap.
 */
package com.gartafen.smarkbtv;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** The member card of "memberinfo" (the member of getHomeType2.php) with the member's own QR code. */
public class qr_code_gen_memcard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_gen_memcard);
        getSupportActionBar().hide();

        SharedPreferences pref = getSharedPreferences("Login", MODE_PRIVATE);
        try {
            // If the JSON is bad or a key is missing, the remaining card fields are skipped at
            // that point.
            JSONObject memberinfo = new JSONObject(getIntent().getStringExtra("memberinfo"));
            ((TextView) findViewById(R.id.textView37)).setText(memberinfo.getString("memberNickName"));
            ((TextView) findViewById(R.id.textView372)).setText(memberinfo.getString("memTitle"));
            String point = memberinfo.getString("memRemPoint");
            int intpoint = 0;
            // A point value that is not a whole number counts as 0. For example, "120" shows "120"
            // plus the unit, while "0", "-5" or "abc" show "- ".
            try { intpoint = Integer.parseInt(point); } catch (NumberFormatException nfe) {}
            ((TextView) findViewById(R.id.textView373)).setText(intpoint <= 0 ? "- " : point + getString(R.string.profile_mem_point_unit));
            int memberId = 0;
            try { memberId = Integer.parseInt(memberinfo.getString("memberId")); } catch (NumberFormatException nfe) {}
            ((TextView) findViewById(R.id.textView374)).setText(String.format("%08d", memberId));
            // For example, severLink "S/", appID "A" and memCardID "3" give
            // "S/image/A_memcard_3.png".
            String strurl = pref.getString("severLink", "") + "image/" + getString(R.string.appID) + "_memcard_" + memberinfo.getString("memCardID") + ".png";
            new LoadPhoto(findViewById(R.id.imageView91)).execute(strurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sits outside the try, so the QR code is drawn even when the member data could not
        // be read.
        String myqr = qr_code_gen.myQrWord(this, pref.getString("Unm", ""));
        ((ImageView) findViewById(R.id.imageView93)).setImageBitmap(qr_code_gen.generateQRBitMap(myqr));
    }
}
