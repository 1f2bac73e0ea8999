/*
 * Shows the signed-in shop's order records in a list, and sends taps on a row's buttons to a QR
 * screen or to an order detail screen. loadTableView posts the stored login name and password to
 * the saved server root, parses the JSON array it gets back into News rows, and binds them through
 * marketRecordAdapter, with this activity as the button listener. jArray keeps the parsed
 * response, and the button handler reads it by row position, so it has to stay in step with the
 * adapter's list. processFinish is a second entry point for async results: it repeats the same
 * parsing, or reloads when a request reports it is done.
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

/**
 * Serves as the row-button callback for marketRecordAdapter, while AsyncResponse results arrive
 * through processFinish.
 */
public class marketRecordList extends AppCompatActivity implements AsyncResponse,marketRecordAdapter.customButtonListener{

    String unm, shopName;
    public static final String EXTRA_itemID = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";

    private static final String TAG = "cartList";

    ListView list;
    ListView seachOptionlist1;
    ListView seachOptionlist2;
    marketRecordAdapter adapter;
    searchOptionAdapter adapterSearch;
    ArrayList<News> newsList;
    private BottomNavigationView bottomNavigationView;
    String jsonReadyToPass;
    String removingItem = "No";
    /**
     * Reused across filter calls and cleared at the start of each one, so it only ever holds the
     * latest match set.
     */
    ArrayList<News> filteredNewsList = new ArrayList<News>();
    String pass;
    JSONArray jArrayOrg;
    /**
     * Holds the array from the most recent parse, in loadTableView or in processFinish code "1".
     * onButtonClickListner reads "ordePaidRef" from it by row position, which lines up with
     * newsList because both are filled in the same loop order.
     */
    JSONArray jArray;
    RelativeLayout searchOptionView;
    SearchView user_search;
    MenuItem searchItem;
    int joinCount = 0;
    TextView textCartItemCount;
    int mCartItemCount = 0;
    TextView topic;
    Toolbar toolbar;
    ProgressDialog dialog;
    TextView subTotalPrice;
    TextView subTotalCurr;
    String comeInString;
    /**
     * Changed only by lastpage, which lowers it by one before reloading.
     */
    int pageNum = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_record);
        setProgressBarIndeterminateVisibility(true);
        //hide ActionBar and add top bar
        getSupportActionBar().hide();
        list = findViewById(R.id.marketListView);
        // Starts the first load with an empty keyword; the response callbacks dismiss the progress
        // dialog that this call opens.
        loadTableView("");
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0,View myview, int pos, long mylng) {
                // Tapping a row only gives haptic feedback; the actions come from the row buttons,
                // handled in onButtonClickListner.
                myview.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

            }
        });
    }
    /**
     * Hides the badge when the count is zero and otherwise shows the count capped at 99, so 150
     * displays "99" and 7 displays "7". Nothing happens while the badge view is unassigned.
     */
    private void setupBadge()
    {
        if (textCartItemCount != null)
        {
            if (mCartItemCount == 0)
            {
                if (textCartItemCount.getVisibility() != View.GONE)
                {
                    textCartItemCount.setVisibility(View.GONE);
                }
            }
            else
            {
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE)
                {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }

    public boolean onClose() {
        return false;
    }

    /**
     * Hands the submitted text to afterSearchPicked, then returns false so the SearchView still
     * runs its default submit handling.
     */
    public boolean onQueryTextSubmit(String query) {
        afterSearchPicked(query);
        return false;
    }


    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Keeps rows whose location contains the word ignoring case, or whose short time contains it
     * exactly as typed; for example "cen" matches a location "Central". An empty word restores the
     * full newsList. Both branches install a new marketAdapter on row3 instead of updating the
     * current adapter.
     */
    public void filterProductArray(String filterWord) {
        if (filterWord.length() > 0) {
            filteredNewsList.clear();
            for(int i = 0; i < newsList.size(); i++) {
                if (newsList.get(i).getLocation().toLowerCase().contains(filterWord.toLowerCase()) || newsList.get(i).getShortTime().contains(filterWord)) {
                    filteredNewsList.add(newsList.get(i));
                }
            }
            marketAdapter adapter = new marketAdapter( getApplicationContext(), R.layout.row3, filteredNewsList);
            list.setAdapter(adapter);
        } else {
            marketAdapter adapter = new marketAdapter( getApplicationContext(), R.layout.row3, newsList);
            filteredNewsList.clear();
            list.setAdapter(adapter);
        }
    }
    // return from async
    public void processFinish(StringBuilder result,String messageReturn) {
        dialog.dismiss();
        if (result==null) {
            nonetwork();
        }
        else {
            if (messageReturn.equals("1")) {
                try{
                    newsList = new ArrayList<News>();
                    // If a field is missing, parsing stops at that entry, and newsList keeps the
                    // rows read before it; those rows are still bound below.
                    jArray = new JSONArray(result.toString());
                    for (int i = 0; i < jArray.length(); i++) {
                        News news = new News();
                        JSONObject json_data = jArray.getJSONObject(i);
                        news.setItemID1(json_data.getString("orderID"));
                        news.setItemDetail1(json_data.getString("ordePaidRef"));
                        news.setItemDetail12(json_data.getString("orderTime"));
                        news.setItemDetail13(json_data.getString("payAmount"));
                        news.setItemDetail2(json_data.getString("orderPaidCurr"));
                        news.setItemDetail22(json_data.getString("paymentType"));
                        news.setItemDetail23(json_data.getString("payment"));
                        newsList.add(news);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter = new marketRecordAdapter( getApplicationContext(), R.layout.row_recod, newsList);
                adapter.setCustomButtonListner(marketRecordList.this);
                list.setAdapter(adapter);



            } else {
                if (messageReturn.equals("2")) {
                } else {
                    if (messageReturn.equals("3")) {
                        try {
                            JSONObject json_data = new JSONObject(result.toString());
                            String ansResult = json_data.getString("result");

                            // Only an exact "done" reloads the list with an empty keyword; any
                            // other result leaves the current rows as they are.
                            if (Objects.equals(ansResult, "done")) { loadTableView(""); }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                }
            }
        }
    }
    @Override
    public void onButtonClickListner(int position,String value,String type,View myview) {
        myview.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if (Objects.equals(type, "qr")) {
            // Builds a one-element array, [{var1: appID, var2: "orderrec", var3: "0", var4:
            // value}], and passes its string form as the QR content. If the reference lookup
            // throws first, no keys are added, the content becomes an array holding one empty
            // object, and the topic stays empty.
            JSONArray SQL = new JSONArray();
            JSONObject valuesSP = new JSONObject();
            String topicWord="";
            try {
                topicWord= jArray.getJSONObject(position).getString("ordePaidRef");
                valuesSP.put("var2","orderrec");
                valuesSP.put("var3","0");
                valuesSP.put("var4",value);
                valuesSP.put("var1",getResources().getString(R.string.appID));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SQL.put(valuesSP);
            String stringReadyToPass = SQL.toString();
            final Intent myIntent = new Intent(marketRecordList.this, qr_code_gen.class);
            myIntent.putExtra("qrcodeword",stringReadyToPass);
            myIntent.putExtra("topic", topicWord);
            startActivity(myIntent);
            this.overridePendingTransition(R.anim.enter, R.anim.exit);



        }
        if (Objects.equals(type, "detail")) {  // click order information
            final Intent myIntent = new Intent(marketRecordList.this, marketRecordDetail.class);
            myIntent.putExtra("orderID",value);
            startActivity(myIntent);
            this.overridePendingTransition(R.anim.enter, R.anim.exit);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent makes later getIntent calls return it instead of the launch
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }
    private void handleIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    /**
     * Closes the search panel, clears focus and collapses the search item before reloading.
     * searchOptionView, user_search and searchItem must be assigned before a query is submitted.
     */
    private void afterSearchPicked(String keyWord)
    {   // remove search page
        searchOptionView.setVisibility(View.GONE);
        user_search.clearFocus();
        searchItem.collapseActionView();
        loadTableView(keyWord);

    }


    ////////////////////////////////////////////////////////////////////////////////
    public void loadTableView(String keyword) {
        // Each call replaces the dialog field, so the callbacks dismiss the dialog from the most
        // recent request.
        dialog = new ProgressDialog(marketRecordList.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences sharedPref = marketRecordList.this.getSharedPreferences("Login",Context.MODE_PRIVATE);
        String unm = sharedPref.getString("Unm", "");
        String psw = sharedPref.getString("Psw", "");
        SharedPreferences sharedPref1 = marketRecordList.this.getSharedPreferences("Login",Context.MODE_PRIVATE);
        String severLinkCome = sharedPref1.getString("severLink", "");
        // With severLink "S/" and shopSubType "B", the address becomes
        // "S/getShopRecord.php?&subShop=B".
        String urlroot = severLinkCome + "getShopRecord.php?";
        String cartlistlink = urlroot+ "&subShop="+sharedPref.getString("shopSubType", "");
        AsyncHttpClient client = new AsyncHttpClient();
        // The login name and password go in the POST body as memberName and loginPW, while the
        // sub-shop type travels in the query string.
        client.post(cartlistlink, new RequestParams("memberName", unm, "loginPW", psw), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (dialog != null) { dialog.dismiss(); }
                // The raw body is decoded as UTF-8 before it is parsed as a JSON array.
                String str = new String(responseBody, StandardCharsets.UTF_8);
                try{
                    newsList = new ArrayList<News>();
                    jArray = new JSONArray(str);
                    for (int i = 0; i < jArray.length(); i++) {
                        News news = new News();
                        JSONObject json_data = jArray.getJSONObject(i);
                        news.setItemID1(json_data.getString("orderID"));
                        news.setItemDetail1(json_data.getString("ordePaidRef"));
                        news.setItemDetail12(json_data.getString("orderTime"));
                        news.setItemDetail13(json_data.getString("payAmount"));
                        news.setItemDetail2(json_data.getString("orderPaidCurr"));
                        news.setItemDetail22(json_data.getString("paymentType"));
                        news.setItemDetail23(json_data.getString("payment"));

                        newsList.add(news);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter = new marketRecordAdapter( getApplicationContext(), R.layout.row_recod, newsList);
                adapter.setCustomButtonListner(marketRecordList.this);
                list.setAdapter(adapter);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the no-network alert is shown and the spinner is removed.
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            @Override
            public void onRetry(int retryNo) {
                // Dismisses the spinner when the client retries, so the retried attempt runs
                // without one.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse-direction animation for leaving the screen.
        this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

    }

    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(marketRecordList.this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title);
        builder.create();
        builder.show();
    }
    /**
     * Pressing OK steps pageNum back by one, reloads the list with an empty keyword and closes the
     * alert.
     */
    public void lastpage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(marketRecordList.this);
        builder.setMessage(R.string.latepagela)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        pageNum=pageNum-1;
                        loadTableView("");
                        dialog.dismiss();

                    }
                })
                .setTitle(R.string.latepagela_title);
        builder.create();
        builder.show();
    }

    /**
     * Passes jsonReadyToPass to marketShipOption as "shipOption", which that screen parses as a
     * JSON array.
     */
    public void checkOutBtn(View myview) {
        myview.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        final Intent myIntent = new Intent(marketRecordList.this, marketShipOption.class);
        myIntent.putExtra("shipOption", jsonReadyToPass);

        startActivity(myIntent);
        this.overridePendingTransition(R.anim.enter, R.anim.exit);


   }

}
