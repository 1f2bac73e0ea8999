/*
 * Loads a list of subscription payment options from the server, shows each one with a localized
 * name and a currency-plus-amount line, and opens marketPayment for the row the user taps.
 * getPaymentInfo sends the request and parses the reply itself. processFinish holds the same
 * parsing for replies that arrive through the AsyncResponse callback with methodType "1". Both
 * paths rebuild the shared jArrayPayTypeList, payTypeAdapterList and list adapter. The row click
 * listener reads jArrayPayTypeList by position, so that array must stay the one the current
 * adapter was built from. The shared dialog field is the spinner that every completion path
 * dismisses.
 */
package com.gartafen.smarkbtv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.paypal.android.sdk.payments.PayPalConfiguration;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class marketPayment_subList extends AppCompatActivity implements AsyncResponse {
    Intent m_service;
    PayPalConfiguration m_configuration;
    int m_paypalRequestCode = 999;
    String m_paypalClientId ;
    private static final int SDK_PAY_FLAG = 1;
    String orderIDcompleted;
    int m_stripeRequestCode = 888;
    private static String PUBLISHABLE_KEY;
    private static final String TAG = "marketPayment_customAmount";
    String shopCurrForPayment ;
    Button addvalueaction;
    TextView item1,item2,item3;
    EditText amountText;
    Button backHome;
    private BottomNavigationView bottomNavigationView;
    ProgressDialog dialog;
    String selectedPayTypeWord;
    /**
     * Holds the server's "type" array. One row is added per element, in order, so a list position
     * is also an index into this array.
     */
    JSONArray jArrayPayTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_sublist);
        getIntent();

        getSupportActionBar().hide();

        // getPaymentInfo replaces this dialog with its own spinner before showing it, so this
        // instance is never shown.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading");

        // item2 and payTypeList must be bound before getPaymentInfo runs, because its response
        // callback writes to both.
        item2= findViewById(R.id.textView47_sub);
        payTypeList = findViewById(R.id.payTypeListView_sub);

        getPaymentInfo();

    }
    String amountToPay;

    // Handles the result of an async request
    @Override
    public void processFinish(StringBuilder output, String methodType){
        // Dismissing first closes the spinner on every path, including a null result and a
        // methodType that is not handled.
        dialog.dismiss();
        // A null result is treated as a network failure: the alert is shown and nothing is parsed.
        if(output==null){
            nonetwork();
            return;
        }
        String messageOut = new String(output);
        // Only methodType "1" is parsed; any other value does nothing beyond closing the dialog.
        if(methodType.equals("1")) {
            try {
                SharedPreferences setting = getSharedPreferences("Login", Context.MODE_PRIVATE);
                String tmplang = setting.getString("lang", "");
                // The language setting picks the name field: "zh" selects paySubNameChi, and
                // anything else, including the empty default, selects paySubNameEng.
                String itemDetailName = "stringEng";
                if (tmplang.equals("zh"))
                    itemDetailName = "stringChi";
                // The reply must be an object with a "type" array and a "topic" object holding
                // "topicWording"; if any key is missing, a JSONException jumps to the catch below.
                jObjectOrg = new JSONObject(messageOut);
                jArrayPayTypeList = new JSONArray();
                jArrayPayTypeList = jObjectOrg.getJSONArray("type");
                String topicWording = jObjectOrg.getJSONObject("topic").getString("topicWording");
                item2.setText(topicWording);


                payTypeAdapterList = new ArrayList<News>();

                for (int i = 0; i < jArrayPayTypeList.length(); i++) {

                    News tmpNews = new News();
                    JSONObject tmpjobj = jArrayPayTypeList.getJSONObject(i);
                    // The second row line joins currency and amount with a space, for example
                    // paySubCurr "HKD" and paySubAmount "100" give "HKD 100".
                    String tmpCurrAmount = tmpjobj.getString("paySubCurr")+" "+tmpjobj.getString("paySubAmount");

                    if(itemDetailName.equals("stringChi")) {
                        tmpNews.setItemDetail1(tmpjobj.getString("paySubNameChi"));
                    }else{
                        tmpNews.setItemDetail1(tmpjobj.getString("paySubNameEng"));
                    }

                    tmpNews.setItemDetail2(tmpCurrAmount);
                    payTypeAdapterList.add(tmpNews);
                }

                // Installing a new adapter and listener each time replaces whatever the list
                // showed before.
                maketPaymentAdapter_sublist payTypeAdapter = new maketPaymentAdapter_sublist(getApplicationContext(), R.layout.row_paysublist, payTypeAdapterList);
                payTypeList.setAdapter(payTypeAdapter);
                payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        // The payment screen opens only when MainActivity.checklogIn returns true;
                        // otherwise the tap has no effect here.
                        if (MainActivity.checklogIn(marketPayment_subList.this)) {
                            try {


                                // These extras are what marketPayment receives: an empty order id,
                                // the fixed action "Sub", and the chosen option's Stripe name,
                                // currency and amount.
                                String orderIDcompleted = "";
                                String comInPaymentAction = "Sub";
                                // The option is read again from jArrayPayTypeList at the tapped
                                // position, not from the News row.
                                String paySubStripeName = jArrayPayTypeList.getJSONObject(position).getString("paySubStripeName");
                                String paySubCurr = jArrayPayTypeList.getJSONObject(position).getString("paySubCurr");
                                String paySubAmount = jArrayPayTypeList.getJSONObject(position).getString("paySubAmount");

                                Intent intent2 = new Intent(marketPayment_subList.this, marketPayment.class);
                                intent2.putExtra("orderIDcompleted", orderIDcompleted);
                                intent2.putExtra("comInPaymentAction", comInPaymentAction);
                                intent2.putExtra("paySubStripeName", paySubStripeName);
                                intent2.putExtra("paySubCurr", paySubCurr);
                                intent2.putExtra("paySubAmount", paySubAmount);

                                startActivity(intent2);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                } catch (JSONException e) {

                            }
                        }
                    }

                });


            } catch (JSONException e) {
                // If parsing fails, the error is only logged; the list is not refilled by this
                // pass.
                e.printStackTrace();
            }

        }
    }


    JSONObject jObjectOrg ;
    ListView payTypeList;
    ArrayList<News> payTypeAdapterList;
    @Override
    public void onBackPressed()
    {
        // Back closes this screen with the left-to-right animation, mirroring the enter/exit pair
        // used when opening a payment.
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true without inflating anything keeps the options menu empty.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection is consumed without doing anything.
        return true;
    }



    /**
     * Shows a closable alert with the no-network title and message; it is used for both a null
     * async result and an HTTP failure.
     */
    public void nonetwork(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setTitle(R.string.nonetwork_title)
                .create();
        alert.show();
    }


    private void getPaymentInfo() {

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        // Touching outside does not cancel the spinner; only the success, failure and retry
        // callbacks dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences setting = getSharedPreferences("Login", Context.MODE_PRIVATE);
        setting.getString("Unm", "");
        setting.getString("Psw", "");
        final String tmplang = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("lang", "");
        String itemDetailName = "stringEng";
        if (tmplang.equals("zh"))
            itemDetailName = "stringChi";

        // The URL is the stored "severLink" prefix followed by getPaymentSubList.php and the query
        // parameter "languge"; with lang "zh" the query ends in languge=stringChi, and otherwise
        // in languge=stringEng.
        String LINK = String.format(getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "") + "getPaymentSubList.php?"+"languge="+itemDetailName);
        final AsyncHttpClient client = new AsyncHttpClient();
        client.get(LINK, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {}
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(dialog != null) {
                    dialog.dismiss();
                }
                // The body is decoded as UTF-8 so that the Chinese names come through intact.
                String messageOut = new String(responseBody, StandardCharsets.UTF_8);
                try  {

                    // The language is read again when the response arrives, so the name field
                    // follows the setting at that moment.
                    final String tmplang = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("lang", "");
                    String itemDetailName = "stringEng";
                    if (tmplang.equals("zh"))
                        itemDetailName = "stringChi";

                    jObjectOrg = new JSONObject(messageOut);
                    jArrayPayTypeList=new JSONArray();
                    jArrayPayTypeList = jObjectOrg.getJSONArray("type");
                    String topicWording = jObjectOrg.getJSONObject("topic").getString("topicWording");
                    item2.setText(topicWording);

                    payTypeAdapterList = new ArrayList<News>();

                    for(int i =0;i<jArrayPayTypeList.length();i++){
                        News tmpNews = new News();
                        JSONObject tmpjobj = jArrayPayTypeList.getJSONObject(i);
                        String tmpCurrAmount = tmpjobj.getString("paySubCurr")+" "+tmpjobj.getString("paySubAmount");

                        if(itemDetailName.equals("stringChi")) {
                            tmpNews.setItemDetail1(tmpjobj.getString("paySubNameChi"));
                        }else{
                            tmpNews.setItemDetail1(tmpjobj.getString("paySubNameEng"));
                        }
                        tmpNews.setItemDetail2(tmpCurrAmount);
                        payTypeAdapterList.add(tmpNews);
                    }
                    // From here on, this is the same adapter and click wiring as in processFinish.
                    maketPaymentAdapter_sublist payTypeAdapter = new maketPaymentAdapter_sublist(getApplicationContext(), R.layout.row_paysublist, payTypeAdapterList);
                        payTypeList.setAdapter(payTypeAdapter);
                    payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

                            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            if (MainActivity.checklogIn(marketPayment_subList.this)) {
                                try {

                                    String orderIDcompleted = "";
                                    String comInPaymentAction = "Sub";
                                    String paySubStripeName = jArrayPayTypeList.getJSONObject(position).getString("paySubStripeName");
                                    String paySubCurr = jArrayPayTypeList.getJSONObject(position).getString("paySubCurr");
                                    String paySubAmount = jArrayPayTypeList.getJSONObject(position).getString("paySubAmount");

                                    Intent intent2 = new Intent(marketPayment_subList.this, marketPayment.class);
                                    intent2.putExtra("orderIDcompleted", orderIDcompleted);
                                    intent2.putExtra("comInPaymentAction", comInPaymentAction);
                                    intent2.putExtra("paySubStripeName", paySubStripeName);
                                    intent2.putExtra("paySubCurr", paySubCurr);
                                    intent2.putExtra("paySubAmount", paySubAmount);

                                    startActivity(intent2);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                } catch (JSONException e) {

                                }
                            }
                        }

                    });

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error)
            {
                // Any HTTP failure shows the no-network alert and closes the spinner; the list is
                // left as it was.
                nonetwork();
                if(dialog != null)
                    dialog.dismiss();
            }
            @Override
            public void onRetry(int retryNo) {
                // The spinner is closed on the first retry, while the request may still be
                // running.
                if(dialog != null)
                    dialog.dismiss();
            }
        });
    }

}
