/*
 * Lets the user pick a shipping method and forwards the choice to the next checkout step. It
 * parses the "shipOption" extra as a JSON array: the second element holds the delivery caption and
 * the third is the list of shipping options, which makeShipTable turns into rows. A tapped row is
 * looked up in that list by position. Options that need no address go straight to
 * marketShopConfirm with a prepared order-creation URL; the others go to marketShipOptionDetail
 * with the original array and the chosen ship ID. Either way, the coupon and promotion code from
 * the incoming intent are carried along.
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

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class marketShipOption extends AppCompatActivity implements AsyncResponse {

    String unm, shopName;
    public static final String EXTRA_itemID = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";

    private static final String TAG = "cartList";

    ListView list;
    ListView seachOptionlist1;
    ListView seachOptionlist2;
    marketShipOptionAdapter adapter;
    searchOptionAdapter adapterSearch;
    ArrayList<News> newsList;
    private BottomNavigationView bottomNavigationView;
    String removingItem = "No";
    ArrayList<News> filteredNewsList = new ArrayList<News>();
    String pass;
    JSONArray jsonShippingOption;
    String comeInArray;
    JSONArray jArrayOrg;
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
    String comeInCoupon = "";
    String comeInPromotionCode = "";
    int pageNum = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_select);
        // Starts empty, so when the parsing below fails, makeShipTable shows no rows.
        jsonShippingOption = new JSONArray();
        Intent newint = getIntent();
        comeInArray = newint.getStringExtra("shipOption");
        // getStringExtra returns null when an extra is absent, so these two lines can replace the
        // empty-string defaults with null.
        comeInCoupon = newint.getStringExtra("comeInCoupon");
        comeInPromotionCode = newint.getStringExtra("comeInPromotionCode");

        try {
            jArrayOrg = new JSONArray(comeInArray);
            // Index 2 holds the options array and index 1 holds the object with the "deliveryHow"
            // caption. A failure at either step skips the remaining lines of this block.
            jsonShippingOption = jArrayOrg.getJSONArray(2);
            JSONObject json_data;
            TextView s = findViewById(R.id.textView46);
            json_data = jArrayOrg.getJSONObject(1);
            s.setText(json_data.getString("deliveryHow"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setProgressBarIndeterminateVisibility(true);
        //hide ActionBar and add top bar
        getSupportActionBar().hide();
        list = findViewById(R.id.shipOptionList);
        // The listener is attached before makeShipTable fills the list.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0,View myview, int pos, long mylng) {
                myview.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                String passshipID = "";
                String passshipNeedCount = "";
                String paymentRequest = "";
                try {
                    // The row position indexes jsonShippingOption directly, which works because
                    // makeShipTable adds exactly one row per option, in order. If a lookup throws,
                    // the remaining values stay empty strings.
                    passshipID = jsonShippingOption.getJSONObject(pos).getString("shipID");
                    passshipNeedCount = jsonShippingOption.getJSONObject(pos).getString("shipNeedCount");
                    paymentRequest =  jsonShippingOption.getJSONObject(pos).getString("payRequest");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only a shipNeedCount of exactly "0" takes this branch; any other value,
                // including an empty one, goes to the detail screen.
                if (Objects.equals(passshipNeedCount, "0")) {  //不需要填寫地址
                    // well should go to creat order
                    SharedPreferences sharedPref = marketShipOption.this.getSharedPreferences("Login",Context.MODE_PRIVATE);
                    String languge = sharedPref.getString("lang", "");
                    String languageQP;
                    // A language setting of "zh" selects stringChi; anything else, including an
                    // unset value, selects stringEng.
                    if (languge.equals("zh")) {
                        languageQP = "stringChi";
                    } else {
                        languageQP = "stringEng";
                    }
                    SharedPreferences sharedPref1 = marketShipOption.this.getSharedPreferences("Login",Context.MODE_PRIVATE);
                    String severLinkCome = sharedPref1.getString("severLink", "");
                    String urlroot = severLinkCome + "marketOrderCreate.php?";
                    // Only the coupon and promotion code are escaped. For example, lang "zh", ship
                    // ID "5", sub-shop "A", coupon "AB 1" and an empty promotion code give
                    // "...marketOrderCreate.php?payForWhat=shop&languge=stringChi&orderShipID=5&subShop=A&coupon=AB%201&promotionCode=".
                    String cartlistlink = urlroot+ "payForWhat="+ "shop"+"&languge="+ languageQP+"&orderShipID="+passshipID+"&subShop="+sharedPref.getString("shopSubType", "")+"&coupon="+Uri.encode(comeInCoupon)+"&promotionCode="+Uri.encode(comeInPromotionCode);

                    final Intent myIntent = new Intent(marketShipOption.this, marketShopConfirm.class);
                    // The URL is handed to marketShopConfirm instead of being requested here.
                    myIntent.putExtra("madeLink",cartlistlink);
                    myIntent.putExtra("paymentRequest",paymentRequest);
                    startActivity(myIntent);
                    marketShipOption.this.overridePendingTransition(R.anim.enter, R.anim.exit);

                } else {
                    final Intent myIntent = new Intent(marketShipOption.this, marketShipOptionDetail.class);
                    // Forwards the whole incoming array unchanged, so the detail screen reads the
                    // same options and caption.
                    myIntent.putExtra("shipOption",comeInArray);
                    myIntent.putExtra("selectedShippingType",passshipID);
                    myIntent.putExtra("paymentRequest",paymentRequest);
                    myIntent.putExtra("comeInCoupon", comeInCoupon);
                    myIntent.putExtra("comeInPromotionCode",comeInPromotionCode);
                    startActivity(myIntent);
                    marketShipOption.this.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });
        makeShipTable();


    }
    /**
     * Each option yields one row from shipDetail and shipDetail2. The add sits outside the try, so
     * a malformed option still gives a blank or partial row and row positions stay aligned with
     * the options.
     */
    private void makeShipTable() {
        newsList = new ArrayList<News>();
        for (int i = 0; i < jsonShippingOption.length(); i++) {
            News news = new News();
            JSONObject json_data;
            try {
                json_data = jsonShippingOption.getJSONObject(i);
                news.setItemDetail1(json_data.getString("shipDetail"));
                news.setItemDetail2(json_data.getString("shipDetail2"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            newsList.add(news);
        }
        adapter = new marketShipOptionAdapter( getApplicationContext(), R.layout.row_shipping_option, newsList);
        list.setAdapter(adapter);
    }


    /**
     * Hides the badge at zero and otherwise shows the count capped at 99; nothing happens while
     * the badge view is unassigned.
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


    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    // return from async
    public void processFinish(StringBuilder result,String messageReturn) {
        // Only dismisses the progress dialog; the result and message are not read.
        dialog.dismiss();

    }



    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls return it.
        setIntent(intent);
        handleIntent(intent);
    }
    private void handleIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse-direction animation for leaving the screen.
        this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

    }

    /**
     * Shows a titled alert with a single Close button that dismisses it.
     */
    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(marketShipOption.this);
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

    public void checkOutBtn(View myview) {
    }

}
