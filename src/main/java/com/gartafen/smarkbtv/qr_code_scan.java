/*
 * Scans a QR code from a camera photo and sends it to the server. The camera app opens as soon as
 * the screen is created. The photo it returns is decoded with ZXing, and the text is posted with
 * the stored name and password to postScanQr.php. The server's topic and message are shown in a
 * dialog, and a "done" result also sets "reloadHome" to "yes" in the "Login" preferences. Every
 * path after a photo ends in a dialog whose Close button finishes the activity; a cancelled
 * capture finishes it at once.
 */
package com.gartafen.smarkbtv;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** Takes a picture of a shop's QR code with the camera app and hands the code to the server (a stamp, ...). */
public class qr_code_scan extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scan);
        getSupportActionBar().hide();
        // Request code 101 is not checked later; any result that arrives is handled the same way.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one that returns no extras, closes the screen with no message.
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            finish();
            return;
        }
        // When no output location is given, ACTION_IMAGE_CAPTURE returns a small thumbnail Bitmap
        // in the "data" extra, and that thumbnail is what gets decoded.
        Bitmap picture = (Bitmap) data.getExtras().get("data");
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        // Copies all pixels as ARGB ints, row after row with a stride of width. This is the array
        // layout RGBLuminanceSource expects.
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // HybridBinarizer turns the image into black and white using local thresholds. decode
            // throws NotFoundException when no code is found, and ChecksumException or
            // FormatException when a code is found but cannot be read.
            String qrcode = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
            sendCode(qrcode);
        } catch (NotFoundException | ChecksumException | FormatException e) {
            // All three decode failures show the same message. Closing it ends the screen, so
            // another try means opening it again.
            showMessage(getString(R.string.scan_no_qr), getString(R.string.scan_no_qr_msg));
        }
    }

    private void sendCode(String qrcode) {
        SharedPreferences setting = getSharedPreferences("Login", MODE_PRIVATE);
        String json_url = setting.getString("severLink", "") + "postScanQr.php";

        AsyncHttpClient client = new AsyncHttpClient();
        // Sends three fields: qrcode with the decoded text, plus memberName and loginPW taken from
        // the stored login.
        client.post(json_url, new RequestParams("qrcode", qrcode, "memberName", setting.getString("Unm", ""), "loginPW", setting.getString("Psw", "")), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject json = new JSONObject(new String(response, StandardCharsets.UTF_8));
                    // Only a "done" result sets the reload flag; any other result just shows its
                    // message. A reply that is not JSON, or lacks "result", "topic" or "msg",
                    // shows the no-network message instead.
                    if (json.getString("result").equals("done")) {
                        SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
                        editor.putString("reloadHome", "yes");
                        // commit() writes the flag synchronously, so it is saved before the dialog
                        // lets the user leave.
                        editor.commit();
                    }
                    showMessage(json.getString("topic"), json.getString("msg"));
                } catch (JSONException e) {
                    showMessage(getString(R.string.nonetwork_title), getString(R.string.nonetwork_word));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                showMessage(getString(R.string.nonetwork_title), getString(R.string.nonetwork_word));
            }
        });
    }

    /**
     * setCancelable(false) stops Back and outside taps from closing the dialog. Only Close can
     * dismiss it, and Close also finishes the activity.
     */
    private void showMessage(String topic, String msg) {
        new AlertDialog.Builder(this).setTitle(topic).setMessage(msg).setCancelable(false)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }
}
