/*
 * Shows the details of one shop order and lets the user open a QR code for any still-open voucher
 * in it. onCreate reads the order id from the launching intent, then loadTableView posts the
 * stored login to the server and parses the reply: element 0 holds the order summary and element 1
 * the line items. The line items fill the list through marketShopConfirmAdapter. Tapping a row
 * with QR entries lists them with their status, and choosing an open one starts qr_code_gen.
 * processFinish repeats the same parsing for AsyncResponse results and dismisses the shared dialog
 * field, so loadTableView must have created that dialog first.
 */
package com.gartafen.smarkbtv;

import android.app.ProgressDialog;
import android.app.SearchManager;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class marketRecordDetail extends AppCompatActivity implements AsyncResponse {
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    ListView list;
    marketShopConfirmAdapter adapter;
    /**
     * Holds the same key string as EXTRA_MESSAGE.
     */
    public static final String EXTRA_itemID ="com.newthinktank.myfristapp.message";
    private BottomNavigationView bottomNavigationView;
    JSONArray jArray;
    /**
     * Rebuilt from scratch on every "done" reply, one entry per line item, in server order.
     */
    ArrayList<News> newsList = new ArrayList<News>();
    ArrayList<News> filteredNewsList;
    ListView seachOptionlist1;
    ListView seachOptionlist2;
    searchOptionAdapter adapterSearch;
    String pass;
    String unm;
    String shopName;
    String comeInArray;
    /**
     * Order id taken from the intent extra "orderID" and appended to the request URL in
     * loadTableView.
     */
    String comeInOrderID;
    /**
     * Set to the server's orderID only when the reply's result is "done" and that id is non-empty.
     */
    String orderIDcompleted;
    TextView textCartItemCount;
    JSONArray jsonShippingOption;
    /**
     * Whole parsed reply. The row click listener reads it again to reach the QR list for the
     * tapped position, so it must stay in step with newsList.
     */
    JSONArray jArrayOrg;
    TextView totalprice;
    TextView orderRef;
    TextView subTotalCurr;
    /**
     * Spinner created anew by each loadTableView call; processFinish and the HTTP callbacks
     * dismiss it.
     */
    ProgressDialog dialog;
    SearchView user_search;
    MenuItem searchItem;
    Toolbar toolbar;
    RelativeLayout searchOptionView;
    ArrayList ansArrayBack;
    String[] wordingList;
    String removingItem;
    private static final String TAG = "cartList";
    int joinCount=0;
    int mCartItemCount=0;
    int pageNum=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_recorddetail);

        // Per-screen state is reset here, before any request can complete.
        removingItem="No";
        filteredNewsList=new ArrayList<News>();
        jsonShippingOption=new JSONArray();
        // Must be assigned before loadTableView runs, because the request URL is built from it.
        comeInOrderID = getIntent().getStringExtra("orderID");

        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();

        // These views must be looked up before loadTableView starts, since the response handler
        // writes into them.
        list=findViewById(R.id.shipOptionList);
        totalprice= findViewById(R.id.textView49);
        orderRef=findViewById(R.id.textView46);
        // The request is keyed by comeInOrderID rather than by the argument passed here.
        loadTableView("");


    }






    public void processFinish(StringBuilder stringBuilder, String apiName) {
        // The spinner is dismissed first so it closes on every path, including the no-network one.
        dialog.dismiss();
        if (stringBuilder == null) {
            // A null builder is treated as a failed request and shown as the no-network dialog.
            nonetwork();
        } else if (apiName.equals("1")) {
            try {
                jArrayOrg = new JSONArray(stringBuilder.toString());
                // Element 0 must carry "result" and "orderID". If either is missing, a
                // JSONException skips straight to the catch and no header or rows are filled.
                String ansResult = jArrayOrg.getJSONObject(0).getString("result");
                String ansOrderId = jArrayOrg.getJSONObject(0).getString("orderID");
                if (Objects.equals(ansResult, "done") && ansOrderId.length() > 0) {
                    orderIDcompleted =ansOrderId;
                    // Header text is currency, a space, then the total. For example shopCurr "HKD"
                    // and totalprice "120" show as "HKD 120".
                    totalprice.setText(jArrayOrg.getJSONObject(0).getString("shopCurr") + " " + jArrayOrg.getJSONObject(0).getString("totalprice"));
                    // Two lines: the order reference, then the paid status wrapped in dashes. For
                    // example "R1" and "paid" give "R1", a newline, then "- paid -".
                    orderRef.setText(jArrayOrg.getJSONObject(0).getString("orderRef") + "\n" + "- " + jArrayOrg.getJSONObject(0).getString("orderPaidStatus") + " -");
                    jArray=new JSONArray();
                    jArray = jArrayOrg.getJSONArray(1);
                    // Replaced before the loop, so if a row throws, the rows added so far are
                    // still shown.
                    newsList = new ArrayList<News>();
                    for (int i = 0; i < jArray.length(); i++) {
                        News map = new News();
                        JSONObject obj=jArray.getJSONObject(i);
                        map.setItemDetail1(obj.getString("Var1"));
                        map.setItemDetail12(obj.getString("Var3"));
                        map.setItemDetail2(obj.getString("Var2"));
                        // Cleared by default. It becomes "show" only when Var4 is a non-empty
                        // array, which flags rows that have QR entries.
                        map.setItemDetail23("");
                        try {
                            JSONArray jQRList = obj.getJSONArray("Var4");
                            if(jQRList.length()>0){
                                map.setItemDetail23("show");
                            }
                        }catch (JSONException ignored){
                        }
                        newsList.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is rebuilt even when the reply was not "done"; then it shows whatever
            // newsList already held.
            adapter = new marketShopConfirmAdapter(getApplicationContext(), R.layout.row_shop_confirm, newsList);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    try {
                        jArray=new JSONArray();
                        // The tapped position doubles as the index into element 1. This works
                        // because rows are added in the same order and are only ever cut short at
                        // the end, never skipped.
                        jArray = jArrayOrg.getJSONArray(1);
                        JSONObject obj=jArray.getJSONObject(position);
                        JSONArray jQRList  = new JSONArray();
                        // If Var4 is missing, this throws and the catch below swallows it, so no
                        // dialog appears.
                        final JSONArray finalQrlistArray = jArrayOrg.getJSONArray(1).getJSONObject(position).getJSONArray("Var4");
                        if(finalQrlistArray.length()>0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(marketRecordDetail.this);
                            // One label per QR entry. A status other than open, redeemed or
                            // expired leaves that slot null.
                            wordingList = new String[finalQrlistArray.length()];
                            for (int i = 0; i < finalQrlistArray.length(); i++) {
                                String statusWord = finalQrlistArray.getJSONObject(i).getString("qrStatus");
                                if (statusWord.equals("open")) {
                                    // Labels are numbered from 1. For example the entry at index 0
                                    // with status "open" reads as the showqrcode_4 text, " 1 (",
                                    // the showqrcode_6 text, then ")".
                                    wordingList[i]= (getResources().getString(R.string.showqrcode_4) + " " + (i + 1) + " (" + getResources().getString(R.string.showqrcode_6) + ")");
                                }
                                if (statusWord.equals("redeemed")) {
                                    wordingList[i]= (getResources().getString(R.string.showqrcode_4) + " " + (i + 1) + " (" + getResources().getString(R.string.showqrcode_5) + ")");
                                }
                                if (statusWord.equals("expired")) {
                                    wordingList[i]= (getResources().getString(R.string.showqrcode_4) + " " + (i + 1) + " (" + getResources().getString(R.string.showqrcode_7) + ")");
                                }
                            }

                            // -1 means nothing is preselected. Each choice index matches the same
                            // index in finalQrlistArray.
                            builder.setSingleChoiceItems(wordingList, -1, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // Only "open" entries launch the QR screen. Choosing a
                                        // redeemed or expired one does nothing and leaves the
                                        // dialog open.
                                        if (finalQrlistArray.getJSONObject(id).getString("qrStatus").equals("open")) {
                                            showQRcode(finalQrlistArray.getJSONObject(id).getString("qrID"), finalQrlistArray.getJSONObject(id).getString("qrRadomNum"), getResources().getString(R.string.showqrcode_3));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Add action buttons
                            builder.setCancelable(false);
                            builder.setTitle(getResources().getString(R.string.showqrcode_2));
                            builder.setNeutralButton(getResources().getString(R.string.showqrcode_11), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.create().show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }
    /**
     * Builds the redeem payload for one QR entry and hands it to qr_code_gen as a string extra
     * named "qrcodeword". The topic text is passed alongside.
     */
    void showQRcode(String qrID,String randomNum,String topic) {
        JSONObject jF = new JSONObject();
        try{
            // var2 marks the action as an order redeem. var4 and var5 carry the chosen entry's
            // qrID and qrRadomNum, and var1 carries the app id resource.
            jF.put("var2","orderRedeem");
            jF.put("var3","0");
            jF.put("var4",qrID);
            jF.put("var1",getResources().getString(R.string.appID));
            jF.put("var5",randomNum);
        } catch (JSONException e) {
            // If a put fails, the object keeps the keys set before the failure and is still sent.
            e.printStackTrace();
        }JSONArray jFarray=new JSONArray();
        // The payload is a one-element JSON array wrapping the object, serialized with toString.
        jFarray.put(jF);
        String qrcodeWord=jFarray.toString();
        Intent intent = new Intent(marketRecordDetail.this, qr_code_gen.class);

        intent.putExtra("qrcodeword", qrcodeWord);
        intent.putExtra("topic",topic);
        startActivity(intent);
        // Applies the custom enter/exit animation to the transition just started.
        overridePendingTransition(R.anim.enter,R.anim.exit);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls return it instead of the original launch
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        // Acts only on search intents, reading the query text from SearchManager.QUERY.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }



    public void loadTableView(String itemID) {
        // A new spinner replaces the field on each call. It cannot be dismissed by touching
        // outside and stays up until a callback closes it.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Login name, password and language come from the "Login" preferences, each defaulting to
        // an empty string.
        SharedPreferences sharedpreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String unm = sharedpreferences.getString("Unm", "");
        String pass = sharedpreferences.getString("Psw", "");
        String lang = sharedpreferences.getString("lang", "");
        String language;
        // Only "zh" selects the Chinese strings. Any other value, including the empty default,
        // selects English.
        if (lang.equals("zh")) {
            language = "stringChi";
        } else {
            language = "stringEng";
        }
        // The stored server link is prefixed to the endpoint. For lang "zh" and order "57" the
        // tail is "getShopRecordDetail.php?languge=stringChi&orderID=57".
        String url = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "") + "getShopRecordDetail.php?languge=" + language+"&orderID="+comeInOrderID;
        AsyncHttpClient client = new AsyncHttpClient();
        // Credentials travel as POST form fields memberName and loginPW, while the language and
        // order id stay in the query string.
        client.post(url, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // The raw body is decoded as UTF-8 before JSON parsing.
                String s = new String(response, StandardCharsets.UTF_8);
                try {
                    // Same parsing and list setup as in processFinish. A change to the reply
                    // format must be made in both places.
                    jArrayOrg = new JSONArray(s);
                    String ansResult = jArrayOrg.getJSONObject(0).getString("result");
                    String ansOrderId = jArrayOrg.getJSONObject(0).getString("orderID");
                    if (Objects.equals(ansResult, "done") && ansOrderId.length() > 0) {
                        orderIDcompleted =ansOrderId;
                        totalprice.setText(jArrayOrg.getJSONObject(0).getString("shopCurr") + " " + jArrayOrg.getJSONObject(0).getString("totalprice"));
                        orderRef.setText(jArrayOrg.getJSONObject(0).getString("orderRef") + "\n" + "- " + jArrayOrg.getJSONObject(0).getString("orderPaidStatus") + " -");
                        jArray=new JSONArray();
                        jArray = jArrayOrg.getJSONArray(1);
                        newsList = new ArrayList<News>();
                        for (int i = 0; i < jArray.length(); i++) {
                            News map = new News();
                            JSONObject obj=jArray.getJSONObject(i);
                            map.setItemDetail1(obj.getString("Var1"));
                            map.setItemDetail12(obj.getString("Var3"));
                            map.setItemDetail2(obj.getString("Var2"));
                            map.setItemDetail23("");
                            try {
                                JSONArray jQRList = obj.getJSONArray("Var4");
                                if(jQRList.length()>0){
                                    map.setItemDetail23("show");
                                }
                            }catch (JSONException ignored){
                            }
                            newsList.add(map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter = new marketShopConfirmAdapter(getApplicationContext(), R.layout.row_shop_confirm, newsList);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            final int position, long id) {
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        try {
                            jArray=new JSONArray();
                            jArray = jArrayOrg.getJSONArray(1);
                            JSONObject obj=jArray.getJSONObject(position);
                            JSONArray jQRList  = new JSONArray();
                            final JSONArray finalQrlistArray = jArrayOrg.getJSONArray(1).getJSONObject(position).getJSONArray("Var4");
                            if(finalQrlistArray.length()>0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(marketRecordDetail.this);
                                wordingList = new String[finalQrlistArray.length()];
                                for (int i = 0; i < finalQrlistArray.length(); i++) {
                                    String statusWord = finalQrlistArray.getJSONObject(i).getString("qrStatus");
                                    if (statusWord.equals("open")) {
                                        wordingList[i]= (getResources().getString(R.string.showqrcode_4) + " " + (i + 1) + " (" + getResources().getString(R.string.showqrcode_6) + ")");
                                    }
                                    if (statusWord.equals("redeemed")) {
                                        wordingList[i]= (getResources().getString(R.string.showqrcode_4) + " " + (i + 1) + " (" + getResources().getString(R.string.showqrcode_5) + ")");
                                    }
                                    if (statusWord.equals("expired")) {
                                        wordingList[i]= (getResources().getString(R.string.showqrcode_4) + " " + (i + 1) + " (" + getResources().getString(R.string.showqrcode_7) + ")");
                                    }
                                }

                                builder.setSingleChoiceItems(wordingList, -1, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            if (finalQrlistArray.getJSONObject(id).getString("qrStatus").equals("open")) {
                                                showQRcode(finalQrlistArray.getJSONObject(id).getString("qrID"), finalQrlistArray.getJSONObject(id).getString("qrRadomNum"), getResources().getString(R.string.showqrcode_3));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // Add action buttons
                                builder.setCancelable(false);
                                builder.setTitle(getResources().getString(R.string.showqrcode_2));
                                builder.setNeutralButton(getResources().getString(R.string.showqrcode_11), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                builder.create().show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed request shows the no-network dialog, then closes the spinner if one
                // exists.
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // Each retry closes the spinner, so later attempts run without it.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the reverse slide animation applies to the finish that super just
        // triggered.
        overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows no option items.
        return true;
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }

    public boolean onClose() {
        return false;
    }


    /**
     * Shows a message with a single Close button that dismisses it. The builder's show() creates
     * and displays the dialog.
     */
    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title)
                .create();
        builder.show();
    }
}
