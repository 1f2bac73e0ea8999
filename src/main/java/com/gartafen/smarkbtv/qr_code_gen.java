/*
 * Draws a QR code on the screen, either for the word passed in or, failing that, for the member's
 * own code under the my_qr_code title. myQrWord builds that own-code text as a one-element JSON
 * array. generateQRBitMap turns any string into a black and white bitmap with high error
 * correction. Both are static so qr_code_gen_memcard can call them without this activity.
 */
package com.gartafen.smarkbtv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Shows a QR code: the "qrcodeword" of the screen that opened it under its "topic", else the member's own code. */
public class qr_code_gen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_gen);
        getSupportActionBar().hide();

        Intent iin = getIntent();
        String qrcodeword = iin.getStringExtra("qrcodeword");
        String topic = iin.getStringExtra("topic");
        // Only a missing qrcodeword triggers the fallback. A word passed without a topic shows no
        // title.
        if (qrcodeword == null) {
            qrcodeword = myQrWord(this, getSharedPreferences("Login", MODE_PRIVATE).getString("Unm", ""));
            topic = getString(R.string.my_qr_code);
        }
        ((TextView) findViewById(R.id.qrTopic)).setText(topic);
        ((ImageView) findViewById(R.id.qrImage)).setImageBitmap(generateQRBitMap(qrcodeword));
    }

    /** The member's own code, as the member card of homeView2 shows it. */
    static String myQrWord(Context context, String unm) {
        // The result is an array holding one object: var1 the appID string, var2 "myqr", var3 "0"
        // and var4 the member name. For a name "m1", var4 is "m1".
        JSONObject qrInfo = new JSONObject();
        try {
            qrInfo.put("var2", "myqr");
            qrInfo.put("var3", "0");
            qrInfo.put("var4", unm);
            qrInfo.put("var1", context.getResources().getString(R.string.appID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray().put(qrInfo).toString();
    }

    static Bitmap generateQRBitMap(String myCodeText) {
        Bitmap bitmap = null;
        Map<EncodeHintType, Object> hintMap = new HashMap<>();
        // Level H is the highest QR error correction level, so the code can still be read when
        // part of it is covered or damaged.
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        try {
            // 512 by 512 is the requested minimum. The writer can return a larger matrix when the
            // content needs more modules, so the real size is read back.
            BitMatrix bitMatrix = new QRCodeWriter().encode(myCodeText, BarcodeFormat.QR_CODE, 512, 512, hintMap);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major order: the pixel at column x of row y is stored at y * width + x,
                    // which is the layout createBitmap expects.
                    pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // RGB_565 has no alpha channel and uses half the memory of ARGB_8888, which is enough
            // for pure black and white.
            bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            // If encoding fails the method returns null, and the caller's ImageView gets no
            // picture.
            e.printStackTrace();
        }
        return bitmap;
    }
}
