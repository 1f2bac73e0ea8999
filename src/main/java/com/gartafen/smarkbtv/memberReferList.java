/*
 * Loads the signed-in member's referrals when the screen opens and lists them. It posts the stored
 * "Unm" and "Psw" from the "Login" preferences to getReferList.php under the "severLink" address
 * and expects a JSON array back. Each element becomes a News holding the nickname, refer date and
 * refer points in itemDetail1, itemDetail12 and itemDetail13, and the list is shown through
 * marketReferlistAdapter with the row_refer layout. A failed request only shows a no-network
 * dialog and leaves the screen open.
 */
package com.gartafen.smarkbtv;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The members that the signed-in member referred (getReferList.php). */
public class memberReferList extends AppCompatActivity {
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_refer);
        getSupportActionBar().hide();
        list = findViewById(R.id.referList);

        SharedPreferences setting = getSharedPreferences("Login", MODE_PRIVATE);
        // If "severLink" is not stored, the address is just "getReferList.php".
        String json_url = setting.getString("severLink", "") + "getReferList.php";

        AsyncHttpClient client = new AsyncHttpClient();
        // The RequestParams arguments are alternating keys and values: memberName is the stored
        // name and loginPW is the stored password. The handler is created on the main thread, so
        // its callbacks can touch the ListView.
        client.post(json_url, new RequestParams("memberName", setting.getString("Unm", ""), "loginPW", setting.getString("Psw", "")), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                ArrayList<News> newsList = new ArrayList<News>();
                // When parsing fails partway, the rows read before the failure are kept. A reply
                // that is not a JSON array gives an empty list rather than the dialog.
                try {
                    JSONArray jArray = new JSONArray(new String(response, StandardCharsets.UTF_8));
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json = jArray.getJSONObject(i);
                        News news = new News();
                        news.setItemDetail1(json.getString("memberNickName"));
                        news.setItemDetail12(json.getString("referDate"));
                        news.setItemDetail13(json.getString("referPoint"));
                        newsList.add(news);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is set whether or not parsing succeeded, so the list always reflects
                // this reply.
                list.setAdapter(new marketReferlistAdapter(getApplicationContext(), R.layout.row_refer, newsList));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Any error status or transport failure ends here, and the list stays empty.
                nonetwork();
            }
        });
    }

    /**
     * Close only dismisses the dialog. The referral screen stays open with no retry.
     */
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
