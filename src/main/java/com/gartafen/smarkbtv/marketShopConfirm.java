/*
 * Shows an order-confirmation screen. On creation it posts the stored login name and password to a
 * URL handed over by the calling screen. The JSON reply fills a total-price label and a list of
 * item rows: its first element carries result, orderID, shopCurr and totalprice, and its second
 * element is an array of rows with Var1, Var2 and Var3. A successful load records
 * orderIDcompleted, which the confirm button needs; completeFill then either opens the payment
 * screen or, when paymentRequest is "No", posts to paymentSubmitNoPayment.php and opens the done
 * screen with a date-prefixed order code. processFinish handles the same two reply shapes for
 * AsyncResponse callers, keyed by postCode "1" or "2", and a rejected reply shows a dialog whose
 * Close button finishes the activity.
 */
package com.gartafen.smarkbtv;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class marketShopConfirm extends AppCompatActivity implements AsyncResponse, SearchView.OnQueryTextListener {
    public final static String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public final static String EXTRA_itemID = "com.newthinktank.myfristapp.message";
    private static final String TAG = "cartList";
    /**
     * Holds the row array, the second element of the reply kept in jArrayOrg.
     */
    JSONArray jArray;
    /**
     * The whole parsed load reply; element 0 is the status object read for result, orderID,
     * shopCurr and totalprice.
     */
    JSONArray jArrayOrg;
    searchOptionAdapter adapterSearch;
    marketShopConfirmAdapter adapter;
    ListView list;
    TextView subTotalPrice;
    TextView totalprice;
    TextView subTotalCurr;
    Toolbar toolbar;
    ProgressDialog dialog;
    MenuItem searchItem;
    SearchView user_search;
    RelativeLayout searchOptionView;
    ListView seachOptionlist1, seachOptionlist2;
    ArrayList ansArrayBack;
    String comeInArray;
    String madeLinkFromLastVIew;
    String paymentRequest;
    String unm, pass;
    String removingItem = "No";
    /**
     * Replaced by a fresh list on every load reply that passes the success check, so an adapter
     * built earlier keeps pointing at the old list.
     */
    ArrayList<News> newsList = new ArrayList<News>();
    ArrayList<News> filteredNewsList = new ArrayList<News>();
    /**
     * Set only after a reply with result "done" and a non-empty orderID; until then completeFill
     * does nothing.
     */
    String orderIDcompleted;
    String shopName;
    JSONArray jsonShippingOption;
    int joinCount = 0;
    TextView textCartItemCount;
    private BottomNavigationView bottomNavigationView;
    int mCartItemCount = 0;
    /**
     * Lowered by one in lastpage's OK handler before it reloads.
     */
    int pageNum = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_confirm);
        jsonShippingOption = new JSONArray();

        Intent intent = getIntent();
        // madeLinkFromLastVIew is the full URL that loadTableView posts to unchanged;
        // paymentRequest picks completeFill's branch, "Yes" or "No", and any other value, null
        // included, makes it do nothing.
        madeLinkFromLastVIew = intent.getStringExtra("madeLink");
        paymentRequest = intent.getStringExtra("paymentRequest");

        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();

        list = findViewById(R.id.shipOptionList);
        totalprice = findViewById(R.id.textView49);


        // The handler body is empty, so tapping a row has no effect.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        // Starts the first load; the label and list are filled later, when the HTTP reply arrives
        // in the handler set up by loadTableView.
        loadTableView("");

    }

    /**
     * Shows the cart count capped at 99, so 120 shows "99", and hides the badge at zero; while
     * textCartItemCount is null nothing changes.
     */
    private void setupBadge() {
        if (textCartItemCount != null) {
            if (mCartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // The SearchView for doing filtering.

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Returning false leaves the SearchView free to run its own default handling of the submit
        // after the reload starts.
        afterSearchPicked(newText);
        return false;
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    public boolean onClose() {
        return false;
    }

    /**
     * Keeps rows whose location contains str ignoring case, or whose short time contains str
     * exactly as typed, and shows them with marketAdapter and row3; e.g. "park" matches the
     * location "City Park". An empty str shows all of newsList and clears the filtered list.
     */
    public void filterProductArray(String str) {
        if (str.length() > 0) {
            filteredNewsList.clear();
            for (int i = 0; i < newsList.size(); i++) {
                if (newsList.get(i).getLocation().toLowerCase().contains(str.toLowerCase()) || newsList.get(i).getShortTime().contains(str)) {
                    filteredNewsList.add(newsList.get(i));
                }
            }
            final marketAdapter adapter = new marketAdapter(getApplicationContext(), R.layout.row3, filteredNewsList);
            list.setAdapter(adapter);

        } else {

            final marketAdapter adapter = new marketAdapter(getApplicationContext(), R.layout.row3, newsList);
            filteredNewsList.clear();
            list.setAdapter(adapter);

        }

    }


    @Override
    public void processFinish(StringBuilder output, String postCode) {
        // Dismissed before anything else, so dialog must already exist, as it does after
        // loadTableView or noPaymentAction.
        dialog.dismiss();
        String result = "";
        String orderID = "";


        // A null output is taken as a network failure and only the no-network dialog is shown.
        if (null == output) {
            nonetwork();
        } else if (postCode.equals("1")) {
            try {
                // postCode "1" carries the same array reply as loadTableView, parsed the same way.
                jArrayOrg = new JSONArray(output.toString());
                result = jArrayOrg.getJSONObject(0).getString("result");
                orderID = jArrayOrg.getJSONObject(0).getString("orderID");

                if (Objects.equals(result, "done") && orderID.length() > 0) {
                    orderIDcompleted = orderID;

                    // With shopCurr "USD" and totalprice "120" the label reads "USD 120".
                    totalprice.setText(jArrayOrg.getJSONObject(0).getString("shopCurr") + " " + jArrayOrg.getJSONObject(0).getString("totalprice"));

                    jArray = jArrayOrg.getJSONArray(1);

                    newsList = new ArrayList<News>();

                    for (int i = 0; i < jArray.length(); i++) {
                        News nws = new News();
                        JSONObject e = jArray.getJSONObject(i);
                        // Var1 goes to itemDetail1, Var2 to itemDetail2 and Var3 to itemDetail12,
                        // which the adapter shows in that order in its three labels.
                        nws.setItemDetail1(e.getString("Var1"));
                        nws.setItemDetail12(e.getString("Var3"));
                        nws.setItemDetail2(e.getString("Var2"));
                        newsList.add(nws);
                    }

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
                    builder.setMessage(R.string.fail_submit_order_unknown)
                            .setPositiveButton(R.string.Close,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                            dialog.dismiss();
                                        }
                                    })
                            .setTitle(R.string.fail_submit_order).create();
                    builder.show();
                }
            } catch (JSONException e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
                builder.setMessage(R.string.fail_submit_order_unknown)
                        .setPositiveButton(R.string.Close,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                        dialog.dismiss();
                                    }
                                })
                        .setTitle(R.string.fail_submit_order).create();
                builder.show();
            }

            // Runs after failure too, so the list then shows whatever newsList holds at that
            // moment.
            adapter = new marketShopConfirmAdapter(getApplicationContext(), R.layout.row_shop_confirm, newsList);

            list.setAdapter(adapter);

        } else if (postCode.equals("2")) {

            //obtain orderID and check the result
            String orderIdFinish = "";
            String orderCodeFinish = "";
            try {
                // postCode "2" carries a single JSON object, not an array; a parse error leaves
                // result empty, which leads to the failure dialog below.
                JSONObject jTemp = new JSONObject(output.toString());
                result = jTemp.getString("result");
                orderIdFinish = jTemp.getString("orderID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (Objects.equals(result, "done") && orderIdFinish.length() > 0) {
                Date currentTime = Calendar.getInstance().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // For orderID "57" the code is the device's current date as yyyyMMdd, a slash,
                // then 57.
                orderCodeFinish = sdf.format(currentTime) + "/" + orderIdFinish;

                Intent intent = new Intent(marketShopConfirm.this, marketPaymentDone.class);
                intent.putExtra("orderCode", orderCodeFinish);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
                builder.setMessage(R.string.fail_submit_order_unknown)
                        .setPositiveButton(R.string.Close,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                        dialog.dismiss();
                                    }
                                })
                        .setTitle(R.string.fail_submit_order).create();
                builder.show();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls see it instead of the one the activity
        // started with.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        // Only a search action carries a query to read; other intents are passed over.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);


        }
    }

    /**
     * Hides the option panel, drops keyboard focus and collapses the search item before the
     * reload, so the list is not hidden behind them.
     */
    private void afterSearchPicked(String query) {
        searchOptionView.setVisibility(View.GONE);
        user_search.clearFocus();
        searchItem.collapseActionView();
        loadTableView(query);
    }

    /**
     * Shows a modal spinner, then posts memberName and loginPW from the "Login" preferences, empty
     * strings when missing, to madeLinkFromLastVIew; the reply is parsed in onSuccess.
     */
    public void loadTableView(String searchWord) {

        // A new dialog replaces the shared field on each call, so every callback dismisses
        // whichever dialog was created last.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String mURL= madeLinkFromLastVIew;
        SharedPreferences login = getSharedPreferences("Login", Context.MODE_PRIVATE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(mURL, new RequestParams("memberName", login.getString("Unm", ""), "loginPW", login.getString("Psw", "")), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                // The body bytes are decoded as UTF-8 before JSON parsing.
                String s = new String(response, StandardCharsets.UTF_8);
                String result = "";
                String orderID = "";

                try {
                    jArrayOrg = new JSONArray(s);
                    result = jArrayOrg.getJSONObject(0).getString("result");
                    orderID = jArrayOrg.getJSONObject(0).getString("orderID");

                    // Both must hold: result exactly "done" and a non-empty orderID; otherwise the
                    // failure dialog appears and its Close button finishes the screen.
                    if (Objects.equals(result, "done") && orderID.length() > 0) {
                        orderIDcompleted = orderID;

                        totalprice.setText(jArrayOrg.getJSONObject(0).getString("shopCurr") + " " + jArrayOrg.getJSONObject(0).getString("totalprice"));

                        jArray = jArrayOrg.getJSONArray(1);

                        // Assigned before the loop, so if a row fails to parse midway, newsList
                        // keeps the rows read so far and those are shown below.
                        newsList = new ArrayList<News>();

                        for (int i = 0; i < jArray.length(); i++) {
                            News nws = new News();
                            JSONObject e = jArray.getJSONObject(i);
                            nws.setItemDetail1(e.getString("Var1"));
                            nws.setItemDetail12(e.getString("Var3"));
                            nws.setItemDetail2(e.getString("Var2"));
                            newsList.add(nws);
                        }

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
                        builder.setMessage(R.string.fail_submit_order_unknown)
                                .setPositiveButton(R.string.Close,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                finish();
                                                dialog.dismiss();
                                            }
                                        })
                                .setTitle(R.string.fail_submit_order).create();
                        builder.show();
                    }
                } catch (JSONException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
                    builder.setMessage(R.string.fail_submit_order_unknown)
                            .setPositiveButton(R.string.Close,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                            dialog.dismiss();
                                        }
                                    })
                            .setTitle(R.string.fail_submit_order).create();
                    builder.show();
                }

                // Built whatever the outcome, so after a failure the list shows the previous or
                // partly filled newsList.
                adapter = new marketShopConfirmAdapter(getApplicationContext(), R.layout.row_shop_confirm, newsList);

                list.setAdapter(adapter);


            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (null != dialog) {
                    dialog.dismiss();
                }

            }

            // Every failure, whatever its status code, shows the no-network dialog; that dialog
            // only closes itself and the screen stays open.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                nonetwork();
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }


    /**
     * For a row on screen it returns the live child view: pos 7 with first visible position 5 is
     * child 2. For an off-screen row the adapter builds a new, detached view, so changes to it
     * never show in the list.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Unlike the order-failure dialogs, Close here does not finish the activity.
     */
    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setTitle(R.string.nonetwork_title).create();
        builder.show();
    }

    /**
     * Pressing OK steps back one page and reloads the list.
     */
    public void lastpage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
        builder.setMessage(R.string.latepagela)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                pageNum--;
                                loadTableView("");
                                dialog.dismiss();
                            }
                        }).setTitle(R.string.latepagela_title).create();
        builder.show();
    }


    /**
     * Gives haptic feedback on the tapped view, then acts only once a load has set
     * orderIDcompleted.
     */
    public void completeFill(View view) {

        // vibrate feel
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if (orderIDcompleted != null && orderIDcompleted.length() > 0) {

            // The two checks are independent; only "Yes" opens the payment screen with the order
            // ID, only "No" submits without payment.
            if (Objects.equals(paymentRequest, "Yes")) {
                Intent intent = new Intent(this, marketPayment.class);
                intent.putExtra("orderIDcompleted", orderIDcompleted);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }

            if (Objects.equals(paymentRequest, "No")) {
                noPaymentAction();
            }

        }


    }

    /**
     * Sends the no-payment submit for orderIDcompleted with the same stored credentials and, on
     * success, opens the done screen as processFinish does for postCode "2".
     */
    private void noPaymentAction() {


        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences sharedpreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String memberName = sharedpreferences.getString("Unm", "");
        String loginPassword = sharedpreferences.getString("Psw", "");

        // The base address comes from the "severLink" preference and the script name is appended
        // directly, so the stored value must end with a path separator.
        String mURL = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "");
        // Uri.encode escapes the order ID, e.g. "A B" becomes "A%20B", and URL encoding is then
        // switched off on the client so the library does not encode the address a second time.
        mURL = mURL + "paymentSubmitNoPayment.php" + "?orderID=" + Uri.encode(orderIDcompleted);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(false);
        client.post(mURL, new RequestParams("memberName", memberName, "loginPW", loginPassword), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                String s = new String(responseBody, StandardCharsets.UTF_8);
                String result = "";
                String orderID = "";
                try {
                    // This reply is a single object; a parse error leaves result empty and leads
                    // to the failure dialog.
                    JSONObject jTemp = new JSONObject(s);
                    result = jTemp.getString("result");
                    orderID = jTemp.getString("orderID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same success rule as loading: result "done" and a non-empty orderID, used to
                // build the date-prefixed order code.
                if (Objects.equals(result, "done") && orderID.length() > 0) {
                    Date currentTime = Calendar.getInstance().getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    String orderCode = sdf.format(currentTime) + "/" + orderID;

                    Intent intent = new Intent(marketShopConfirm.this, marketPaymentDone.class);
                    intent.putExtra("orderCode", orderCode);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(marketShopConfirm.this);
                    builder.setMessage(R.string.fail_submit_order_unknown)
                            .setPositiveButton(R.string.Close,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                            dialog.dismiss();
                                        }
                                    })
                            .setTitle(R.string.fail_submit_order).create();
                    builder.show();
                }


            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (null != dialog) {
                    dialog.dismiss();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                nonetwork();
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });
    }

}
