/*
 * Shows the shop's contact details. It reads the saved member name, password, language, server
 * link and shop sub-type from the "Login" preferences, posts the credentials to getHomeType2.php,
 * and fills five text views from the fourth object of the returned JSON array. A failed request
 * opens a dialog. A reply that is not such an array, or that lacks a key, only logs the stack
 * trace, and the views from the failing key onward are not filled.
 */
package com.gartafen.smarkbtv;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The shop's contact details: the contact part of the home data (getHomeType2.php [3]). */
public class about_us extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        getSupportActionBar().hide();

        SharedPreferences setting = getSharedPreferences("Login", MODE_PRIVATE);
        String Unm = setting.getString("Unm", "");
        String Psw = setting.getString("Psw", "");
        // Any language value other than "zh", including none saved, selects "stringEng".
        String nowlanguge = setting.getString("lang", "").equals("zh") ? "stringChi" : "stringEng";
        // severLink is used as a plain prefix, so the saved value needs its own trailing
        // separator; empty credentials are still sent when nobody is signed in.
        String json_url = setting.getString("severLink", "") + "getHomeType2.php?languge=" + nowlanguge + "&subShop=" + setting.getString("shopSubType", "");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(json_url, new RequestParams("memberName", Unm, "loginPW", Psw), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // Index 3 holds the contact object; an array with fewer than four entries
                    // throws JSONException, and the views keep their layout text.
                    JSONObject jsonContact = new JSONArray(new String(response, StandardCharsets.UTF_8)).getJSONObject(3);
                    ((TextView) findViewById(R.id.aboutTopic)).setText(jsonContact.getString("home2topic"));
                    ((TextView) findViewById(R.id.aboutText)).setText(jsonContact.getString("home2text"));
                    ((TextView) findViewById(R.id.aboutPhone)).setText(jsonContact.getString("phoneNumber"));
                    ((TextView) findViewById(R.id.aboutEmail)).setText(jsonContact.getString("emailAddress"));
                    ((TextView) findViewById(R.id.aboutWhatsapp)).setText(jsonContact.getString("whatsappNumber"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // onFailure covers both a missing connection and a non-2xx reply, so a server
                // error also shows the no-network dialog.
                nonetwork();
            }
        });
    }

    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.nonetwork_title);
        builder.show();
    }
}
