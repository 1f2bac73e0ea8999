/*
 * Shows one item's free times and the member's own bookings in a single list, and books a picked
 * free time. onCreate reads the intent extras, loads the header image and calls loadTableView.
 * loadTableView posts the stored name and password and fills newsList through addTimes. A tap on a
 * free row stores pickedDate and pickedTime, and the go button runs bookTime. bookTime posts the
 * pick, shows the server's topic and message, clears the pick and reloads the list. newsList and
 * the pick are the state shared by the list handlers and the network callbacks.
 */
package com.gartafen.smarkbtv;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * The free times of one bookable item ("selectedIndex2ID" = bkItemID): getBookTime.php gives
 * [0] the item, [1] its free times and [2] the member's own bookings of it, both {"yyyyMMdd":["Hmm",...]}.
 * A tap on a free time slides the go button in; the go button books it with postBookTime.php.
 * Opened from a reminder ("comeInOpenTakeAttend" = the reminder object) the header shows that booking.
 */
public class scheduleList extends AppCompatActivity {
    private static final String TAG = "scheduleList";
    ListView list;
    Button goButton;
    ImageView headIcon;
    TextView headText1, headText2;
    ProgressDialog dialog;
    /**
     * Screen width in pixels. The go button is hidden by shifting it right by half of this and
     * shown at offset 0.
     */
    float width;
    /**
     * selectedIndex2ID goes into the image name and both request addresses. A non-empty
     * comeInOpenTakeAttend is parsed as JSON only for its bookService text.
     */
    String selectedIndex2ID, comeInOpenTakeAttend;
    /**
     * Empty strings mean no time is picked. Both are set together from one row and cleared
     * together after a booking answer, but the go button and the slide-in check only pickedTime.
     */
    String pickedDate = "", pickedTime = "";
    /**
     * Rows of the shown list. loadTableView replaces it on each load, and onItemClick indexes it
     * by the tapped position.
     */
    ArrayList<News> newsList = new ArrayList<News>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Width is read before anything else so slideButton can use it at the end of onCreate.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        width = outMetrics.widthPixels;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_list);
        getSupportActionBar().hide();

        Intent intent = getIntent();
        selectedIndex2ID = intent.getStringExtra("selectedIndex2ID");
        comeInOpenTakeAttend = intent.getStringExtra("comeInOpenTakeAttend");

        headIcon = findViewById(R.id.blogheadicon);
        headText1 = findViewById(R.id.headText1);
        headText2 = findViewById(R.id.headText2);
        // The header image address is severLink + "image/" + appID + "_bk_" + item id + ".png";
        // for example, item 11 ends in "_bk_11.png".
        new LoadPhoto(headIcon).execute(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "")
                + "image/" + getString(R.string.appID) + "_bk_" + selectedIndex2ID + ".png");

        goButton = findViewById(R.id.goButton);
        goButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing happens until a time is picked and MainActivity.checklogIn returns true.
                if (pickedTime.length() > 0 && MainActivity.checklogIn(scheduleList.this)) {
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    bookTime();
                }
            }
        });

        list = findViewById(R.id.staffList);
        list.setClickable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                News news = newsList.get(position);
                // the member's own bookings are shown, not booked again
                if (news.getItemDetail2().length() > 0) {
                    return;
                }
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // The button slides in only on the first pick. Changing the pick while it is shown
                // just rewrites its text.
                if (pickedTime.length() == 0) {
                    slideButton(width / 2, 0, 500);
                }
                // The raw yyyyMMdd and Hmm values are kept for bookTime to send, while the button
                // shows the formatted date and time, e.g. "2099-01-15 (...) 14:30".
                pickedDate = news.getItemID1();
                pickedTime = news.getItemID2();
                goButton.setText(getString(R.string.book_this_time) + " " + news.getItemDetail1() + " " + news.getItemDetail12());
            }
        });

        // Starts with the button pushed right by half the width at once (duration 0), and
        // fill-after keeps it there.
        slideButton(width / 2, width / 2, 0);
        loadTableView();
    }

    /**
     * Moves the go button horizontally from one pixel offset to another. setFillAfter keeps the
     * end offset after the animation, which is how the button stays shown or hidden.
     */
    private void slideButton(float from, float to, long duration) {
        TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        goButton.startAnimation(animation);
    }

    // one row a time: date and time shown, ItemID1/ItemID2 = "yyyyMMdd"/"Hmm", ItemDetail2 = label of an own booking
    private void addTimes(JSONObject days, String label) throws JSONException {
        // names() is null for an empty object, and the loop guard treats that as no dates.
        JSONArray dates = days.names();
        for (int i = 0; dates != null && i < dates.length(); i++) {
            JSONArray times = days.getJSONArray(dates.getString(i));
            for (int j = 0; j < times.length(); j++) {
                News news = new News();
                news.setItemID1(dates.getString(i));
                news.setItemID2(times.getString(j));
                try {
                    // "20990116" becomes "2099-01-16 (" + the weekday in the device locale + ")".
                    // A date that does not parse is shown as received.
                    news.setItemDetail1(new SimpleDateFormat("yyyy-MM-dd (EEE)").format(new SimpleDateFormat("yyyyMMdd").parse(dates.getString(i))));
                } catch (ParseException e) {
                    news.setItemDetail1(dates.getString(i));
                }
                String time = times.getString(j);
                // The last two characters are the minutes, so "930" gives "9:30" and "1430" gives
                // "14:30".
                news.setItemDetail12(time.substring(0, time.length() - 2) + ":" + time.substring(time.length() - 2));
                // A non-empty label marks an own booking. serviceAdapter shows the label in the
                // price slot, and onItemClick ignores that row.
                news.setItemDetail2(label);
                newsList.add(news);
            }
        }
    }

    public void loadTableView() {
        // A new dialog is made for each load and kept in the field, so the callbacks dismiss this
        // one.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
        // Only "zh" picks the Chinese strings; any other or missing language gets the English
        // ones.
        String languge = prefs.getString("lang", "").equals("zh") ? "stringChi" : "stringEng";
        String jurl = prefs.getString("severLink", "") + "getBookTime.php?bkItemID=" + selectedIndex2ID + "&languge=" + languge;

        AsyncHttpClient client = new AsyncHttpClient();
        // The member name and password go in the POST body, while the item id and language go in
        // the address.
        client.post(jurl, new RequestParams("memberName", prefs.getString("Unm", ""), "loginPW", prefs.getString("Psw", "")), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The list is replaced before parsing, so a reload never keeps rows from an
                // earlier answer.
                newsList = new ArrayList<News>();
                try {
                    JSONArray jArray = new JSONArray(new String(response, StandardCharsets.UTF_8));
                    JSONObject item = jArray.getJSONObject(0);
                    headText1.setText(item.getString("bkCat2Name") + " " + item.getString("bkCat3Name"));
                    // A reminder's booking text takes precedence over the price. With neither,
                    // headText2 keeps the text the layout set.
                    if (comeInOpenTakeAttend != null && comeInOpenTakeAttend.length() > 0) {
                        headText2.setText(new JSONObject(comeInOpenTakeAttend).getString("bookService"));
                    } else if (item.getString("bkPrice").length() > 0) {
                        headText2.setText("$" + item.getString("bkPrice") + item.getString("bkPriceUnit"));
                    }
                    // Own bookings ([2]) are added before free times ([1]), so they head the list.
                    addTimes(jArray.getJSONObject(2), getString(R.string.book_your_booking));
                    addTimes(jArray.getJSONObject(1), "");
                } catch (JSONException e) {
                    // On a parse error, the rows added so far are still shown by the adapter
                    // below.
                    e.printStackTrace();
                }
                // The adapter gets newsList itself, so positions in onItemClick line up with the
                // rows shown.
                list.setAdapter(new serviceAdapter(getApplicationContext(), R.layout.row_service, newsList));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The pick and the current list are left as they were.
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void bookTime() {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
        // The raw pick is sent, e.g. bookDate=20990115&bookTime=1430.
        String jurl = prefs.getString("severLink", "") + "postBookTime.php?bkItemID=" + selectedIndex2ID + "&bookDate=" + pickedDate
                + "&bookTime=" + pickedTime;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(jurl, new RequestParams("memberName", prefs.getString("Unm", ""), "loginPW", prefs.getString("Psw", "")), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // These fallbacks stay if the answer is not JSON. A missing key stops parsing at
                // that point and keeps whatever was read before it.
                String topic = getString(R.string.FAIL);
                String msg = getString(R.string.book_fail_unknown);
                try {
                    JSONObject jsonObject = new JSONObject(new String(response, StandardCharsets.UTF_8));
                    topic = jsonObject.getString("topic");
                    msg = jsonObject.getString("msg");
                    if (jsonObject.getString("result").equals("done")) {
                        // Only a "done" result sets reloadHome to "yes" in the Login prefs. commit
                        // writes it before the code goes on.
                        getSharedPreferences("Login", MODE_PRIVATE).edit().putString("reloadHome", "yes").commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // done or refused, the times are loaded again and the pick is cleared
                pickedDate = "";
                pickedTime = "";
                // After a pick the button sits at offset 0, so it slides back out to half the
                // width.
                slideButton(0, width / 2, 500);
                loadTableView();
                new AlertDialog.Builder(scheduleList.this).setTitle(topic).setMessage(msg)
                        .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The pick is kept, so go can be pressed again.
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * This dialog is shared by both requests' failure paths; its only button closes it.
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
