/*
 * Shows a list of coupons fetched from the server, opens one in a detail panel that slides up from
 * the bottom of the screen, and posts a request to claim it. loadTableView posts the stored login
 * to couponList.php, turns the reply into News rows of one or two coupons each, and hands them to
 * couponListAdapter. This activity is registered as that adapter's button listener, so
 * onButtonClickListner fills the detail panel from the coupon JSON kept in the row.
 * getThisCouponAction then sends selectedCouponID to couponGetAction.php and reloads the list when
 * the server answers "done". The steps share the progress dialog, jArray, selectedCouponID and
 * detailshowIndex, and a coupon ID passed in the intent as comeInCouponID opens that coupon's
 * detail after a load that contains it.
 */
package com.gartafen.smarkbtv;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
 * Acts as the callback target for AsyncResponse, the SearchView query listener and both adapters'
 * button listeners, so the adapters and async tasks report back into the methods below.
 */
public class couponList extends AppCompatActivity implements AsyncResponse, SearchView.OnQueryTextListener, couponListAdapter.customButtonListener, searchOptionAdapter.customButtonListener{
    private BottomNavigationView bottomNavigationView;
    private static final String TAG = "marketList";
    Toolbar toolbar;
    MenuItem searchItem;
    MenuItem carItem;
    /**
     * jArrayOrg holds the whole parsed list reply and jArray its first element. Each entry of
     * jArray is itself an array of one or two coupon objects, and each entry becomes one list row.
     * jArray keeps its last value between loads, so a failed parse leaves the previous rows' data
     * in place.
     */
    JSONArray jArrayOrg, jArray, jArraySearchOption2, jArraySearchOptionTempHoldOption2;
    JSONArray jArraySearchOption1 = new JSONArray();
    /**
     * Recreated empty at the start of every loadTableView call, then filled by the reply handler.
     * Each News carries a first coupon slot and an optional second slot.
     */
    ArrayList<News> newsList, newsListSearchOption1, newsListSearchOption2;
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_itemID = "com.newthinktank.myfristapp.message";
    View view;
    ListView list, seachOptionlist1, seachOptionlist2;
    ArrayList<News> filteredNewsList = new ArrayList<>();
    ProgressDialog dialog;
    ConstraintLayout couponParentView, couponDetailView;
    Button couponUseThisBtn;
    String unm, pass, shopName, comeInString;
    int joinCount = 0;
    int mCartItemCount = 0;
    RelativeLayout searchOptionView;
    searchOptionAdapter adapterSearch;
    /**
     * Sent as searchWord2 and searchWord3 on every list request. Both start as empty strings, so a
     * plain load sends empty extra filters.
     */
    String searchIndexClick1 = "", searchIndexClick2 = "";
    int pageNum = 1;
    /**
     * Row layout passed to every couponListAdapter built here; the empty adapter and the filled
     * one use the same layout.
     */
    int shopStyle = R.layout.row_couponlist;
    TextView topic,textCartItemCount, nocoupontextview;
    /**
     * True while the detail panel is on screen. Tapping another coupon, opening the my-coupon
     * screen and the back key all check it. It is reset only when the back key or the success
     * dialog slides the panel away.
     */
    boolean detailshowIndex = false;
    /**
     * Set whenever a coupon's detail is shown and read by getThisCouponAction as the couponID to
     * claim. It stays empty until some detail has been opened.
     */
    String selectedCouponID = "";
    /**
     * Screen height in pixels, taken once in onCreate. It is how far scheduleMove shifts the
     * detail panel to put it fully below the visible area.
     */
    float height;
    ImageView couponImage;
    TextView coupon1TV, coupon2TV, coupon3TV;
    Button couponGetButton;
    /**
     * Coupon to open automatically after loading. It is cleared once its detail is shown, so later
     * reloads from refresh or a successful claim do not reopen it.
     */
    String comeInCouponID = "";
    SearchView user_search;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);

        // getStringExtra gives null when the extra is absent. The later checks test for null
        // before using the length.
        comeInCouponID = getIntent().getStringExtra("comeInCouponID");

        // Credentials come from the "Login" preferences with empty strings as defaults.
        // loadTableView and getThisCouponAction read them again for each request rather than using
        // these fields.
        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
        unm = settings.getString("Unm", "");
        pass = settings.getString("Psw", "");

        setProgressBarIndeterminateVisibility(true);

        toolbar = findViewById(R.id.toolbar2);
        toolbar.setTitle(getResources().getString(R.string.coupon_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.Gray_button));
        toolbar.inflateMenu(R.menu.menu_news_list);

        // 渲染SearchView
        searchItem = toolbar.getMenu().findItem(R.id.search_id);
        // The search item stays hidden, but its collapse listener is still wired.
        // collapseActionView in onBackPressed goes through it.
        searchItem.setVisible(false);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {

                // Collapsing the search action also hides the option panel and drops keyboard
                // focus, so the two stay in step.
                searchOptionView.setVisibility(RelativeLayout.GONE);
                user_search.clearFocus();
                return true;
            }
        });

        carItem = toolbar.getMenu().findItem(R.id.action_cart);
        // The cart item is hidden, while its action view below still gets a click listener and a
        // badge reference.
        carItem.setVisible(false);

        View actionView = MenuItemCompat.getActionView(carItem);
        // textCartItemCount is the badge view inside the cart's custom action layout, looked up
        // from that layout rather than from the activity.
        textCartItemCount = actionView.findViewById(R.id.cart_badge);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cart only when MainActivity.checklogIn returns true; otherwise the tap
                // does nothing here.
                if(MainActivity.checklogIn(couponList.this)) {
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    Intent intent = new Intent(couponList.this, marketCart.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });

        // 點toolbar中其中一個menu時所呼叫的method
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                toolbar.getRootView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // 判斷按下的是哪個menu，再給予不同的指示
                int id = menuItem.getItemId();
                if (id == R.id.search_id) {

                    // The search menu item toggles the option panel between shown and gone instead
                    // of expanding a search field.
                    if(searchOptionView.getVisibility() == RelativeLayout.VISIBLE) {
                        searchOptionView.setVisibility(RelativeLayout.GONE);
                    } else {
                        searchOptionView.setVisibility(RelativeLayout.VISIBLE);
                    }

                }
                // Returning false reports the click as not consumed, leaving any default menu
                // handling in place.
                return false;
            }
        });

        // The toolbar is a plain view in the layout that carries its own menu, so the support
        // action bar is hidden to avoid showing two bars.
        getSupportActionBar().hide();

        // searchOptionView is first used by user callbacks such as the menu toggle and back press.
        // It is looked up here, before any of them can fire.
        searchOptionView = findViewById(R.id.searchOptionView);
        searchOptionView.setVisibility(RelativeLayout.GONE);
        list = findViewById(R.id.marketListView);
        seachOptionlist1 = findViewById(R.id.searchOptionListView1);
        seachOptionlist2 = findViewById(R.id.searchOptionListView2);

        // Needs list, which is bound just above. The reply is handled in a later callback, and by
        // then nocoupontextview and the detail views bound further down are also set.
        loadTableView("");

        final SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads with an empty search word. The swipe spinner is
                // stopped at once, and the progress dialog from loadTableView covers the wait
                // instead.
                loadTableView("");
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        couponParentView = findViewById(R.id.goMyCoupon);
        couponUseThisBtn = findViewById(R.id.couponUseThisBtn);
        couponDetailView = findViewById(R.id.couponDetailView);
        nocoupontextview = findViewById(R.id.nocoupontextview);
        nocoupontextview.setVisibility(TextView.GONE);

        // Reads the real screen metrics so the panel offset matches the device. For example, a
        // 1920-pixel-tall screen gives height 1920.0.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        height = outMetrics.heightPixels;

        // Parks the detail panel off-screen without animation, so it is not visible until a coupon
        // is opened.
        scheduleMove("hide",couponDetailView, 0, height);

        couponImage = findViewById(R.id.imageView8);
        coupon1TV = findViewById(R.id.couponTopic1);
        coupon2TV = findViewById(R.id.couponTopic2);
        coupon3TV = findViewById(R.id.couponTopic3);

        couponGetButton = findViewById(R.id.couponGetButton);

    }

    @Override
    public void onButtonClickListner(int position, String couponInfoJson, String action, View view) {

        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        // "godetail" is the only action handled; any other action string does nothing beyond the
        // haptic feedback.
        if(Objects.equals(action,"godetail")) {

            // Ignores taps while a detail is already showing. The flag is set before parsing, so a
            // second tap during this method is also blocked.
            if(!detailshowIndex) {
                detailshowIndex = true;

                try {
                    JSONObject jsonObject = new JSONObject(couponInfoJson);
                    // couponInfoJson is parsed as one coupon object and must contain cpID,
                    // cpTopic, cpDetail, cpUseExpTimeFinal, cpCost and cpMemCanUse. A missing key
                    // throws JSONException and skips the rest of this block.
                    selectedCouponID = jsonObject.getString("cpID");

                    SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
                    String severLink = settings.getString("severLink","");
                    // The image URL is built from the server link, "image/", the app ID, "_cp_",
                    // the coupon ID and ".png". With severLink "S/", appID "A" and cpID "12" the
                    // result is "S/image/A_cp_12.png". The list rows build their image URLs the
                    // same way.
                    String img = String.format(severLink + "image/" +  getString(R.string.appID) + "_cp_" + selectedCouponID +".png");

                    // LoadPhoto fetches the image in the background and puts it into couponImage,
                    // so the panel can slide up before the picture arrives.
                    LoadPhoto task = new LoadPhoto(couponImage);
                    task.execute(img);

                    coupon1TV.setText(jsonObject.getString("cpTopic"));
                    coupon2TV.setText(jsonObject.getString("cpDetail"));
                    coupon3TV.setText(jsonObject.getString("cpUseExpTimeFinal"));

                    // coupon get button
                    int cpCost = 0;

                    try {
                        cpCost = Integer.parseInt(jsonObject.getString("cpCost"));
                    } catch (NumberFormatException e) {
                        // p does not contain a valid integer
                    }

                    // Four button states come from cost and cpMemCanUse. Cost 0 with "Yes" shows
                    // green "get", and cost 0 otherwise shows grey "got". Any other cost with
                    // "Yes" shows green "exchange", and otherwise grey "exchanged". Only the exact
                    // string "Yes" counts as usable.
                    if(cpCost == 0) {
                        if(Objects.equals(jsonObject.getString("cpMemCanUse"),"Yes")) {
                            couponGetButton.setText(getResources().getString(R.string.coupon_get));
                            couponGetButton.setBackgroundColor(getResources().getColor(R.color.greenFun));
                        } else {
                            couponGetButton.setText(getResources().getString(R.string.coupon_got));
                            couponGetButton.setBackgroundColor(getResources().getColor(R.color.Gray50));
                        }
                    } else {
                        if(Objects.equals(jsonObject.getString("cpMemCanUse"),"Yes")) {
                            couponGetButton.setText(getResources().getString(R.string.coupon_exchange));
                            couponGetButton.setBackgroundColor(getResources().getColor(R.color.greenFun));
                        } else {
                            couponGetButton.setText(getResources().getString(R.string.coupon_exchanged));
                            couponGetButton.setBackgroundColor(getResources().getColor(R.color.Gray50));
                        }
                    }

                    // Slides the panel up over 300 ms from one screen height below to its layout
                    // position.
                    scheduleMove("show",couponDetailView, 300, height);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


        }

    }


    @Override
    public void processFinish(StringBuilder stringBuilderObj, String processIndex) {
        // Dismisses the progress dialog held in the field, which loadTableView or
        // getThisCouponAction creates before a request.
        dialog.dismiss();
        if (stringBuilderObj == null) {
            nonetwork();
        } else if(processIndex.equals("1")) {
            try {
                jArrayOrg = new JSONArray(stringBuilderObj.toString());
                jArray = new JSONArray();
                // Only the first element of the outer array holds the rows. Replacing jArray also
                // replaces what the auto-open scan below reads.
                jArray = jArrayOrg.getJSONArray(0);

                // An empty row array shows the "no coupon" text. This path only shows it and does
                // not hide it again.
                if(jArray.length() == 0) {
                    nocoupontextview.setVisibility(TextView.VISIBLE);
                }

                // Each entry is an array whose index 0 is always read as the first coupon. An
                // entry with no objects throws JSONException and stops the loop with the rows
                // built so far.
                for (int i = 0; i < jArray.length(); i++) {
                    News news = new News();
                    JSONObject couponJson = jArray.getJSONArray(i).getJSONObject(0);

                    news.setItemID1(couponJson.getString("cpID"));
                    news.setItemDetail1(couponJson.getString("cpTopic"));
                    // The full coupon JSON is kept in the row so the detail panel can be filled
                    // from it later without another request.
                    news.setItemDetail12(couponJson.toString());

                    int cpCost = 0;

                    try {
                        cpCost = Integer.parseInt(couponJson.getString("cpCost"));
                    } catch (NumberFormatException e) {
                        // p does not contain a valid integer
                    }

                    // Only a positive parsed cost is shown as points. For example, cpCost "50"
                    // becomes "50" plus a space and the short point unit, while "0" or "abc" shows
                    // the free label.
                    if(cpCost > 0) {
                        news.setItemPrice1(couponJson.getString("cpCost").concat(" ").concat(getResources().getString(R.string.profile_mem_point_unit_short)));
                    } else {
                        news.setItemPrice1(getResources().getString(R.string.coupon_get_free));
                    }

                    SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
                    String severLink = settings.getString("severLink","");
                    String img = String.format(severLink + "image/" +  getString(R.string.appID) + "_cp_" + couponJson.getString("cpID") +".png");

                    news.setItemImage1(img);

                    // An entry with one coupon leaves the second slot filled with empty strings
                    // instead of null values.
                    if(jArray.getJSONArray(i).length() > 1) {
                        JSONObject couponJson2 = jArray.getJSONArray(i).getJSONObject(1);
                        news.setItemID2(couponJson2.getString("cpID"));
                        news.setItemDetail2(couponJson2.getString("cpTopic"));
                        news.setItemDetail22(couponJson2.toString());

                        int cpCost2 = 0;

                        try {
                            cpCost2 = Integer.parseInt(couponJson2.getString("cpCost"));
                        } catch (NumberFormatException e) {
                            // p does not contain a valid integer
                        }

                        if(cpCost2 > 0) {
                            news.setItemPrice2(couponJson2.getString("cpCost").concat(" ").concat(getResources().getString(R.string.profile_mem_point_unit_short)));
                        } else {
                            news.setItemPrice2(getResources().getString(R.string.coupon_get_free));
                        }

                        SharedPreferences settings2 = getSharedPreferences("Login", Context.MODE_PRIVATE);
                        String severLink2 = settings2.getString("severLink","");
                        String img2 = String.format(severLink2 + "image/" + getString(R.string.appID) + "_cp_" + couponJson2.getString("cpID") +".png");
                        news.setItemImage2(img2);
                    } else {
                        news.setItemID2("");
                        news.setItemDetail2("");
                        news.setItemDetail22("");
                        news.setItemPrice2("");
                        news.setItemImage2("");
                    }

                    newsList.add(news);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Built after the try block, so after a JSON error the list still shows the rows
            // parsed before the failure.
            couponListAdapter adapter = new couponListAdapter(getApplicationContext(), shopStyle, newsList);
            adapter.setCustomButtonListner(couponList.this);
            list.setAdapter(adapter);

            // Auto-opens the coupon named by the intent once the list is in place. The scan checks
            // both slots of every row.
            if (comeInCouponID != null && comeInCouponID.length() > 0) {
                try {
                    for (int i = 0; i < jArray.length(); i++) {


                        // A fresh empty object for each row serves as the "not found" marker. Its
                        // length becomes non-zero only when one of the two slots matches.
                        JSONObject jsonObject = new JSONObject();

                        if (Objects.equals(comeInCouponID, jArray.getJSONArray(i).getJSONObject(0).getString("cpID"))) {
                            jsonObject = jArray.getJSONArray(i).getJSONObject(0);
                        }

                        // The second slot is checked after the first, so if both carried the same
                        // ID the second coupon would be the one shown.
                        if (jArray.getJSONArray(i).length() > 1) {
                            if (Objects.equals(comeInCouponID, jArray.getJSONArray(i).getJSONObject(1).getString("cpID"))) {
                                jsonObject = jArray.getJSONArray(i).getJSONObject(1);
                            }
                        }

                        // The matched coupon goes through the same steps as a tap in
                        // onButtonClickListner: image, texts, button state and slide-in.
                        if(jsonObject.length() > 0) {
                            detailshowIndex = true;
                            selectedCouponID = jsonObject.getString("cpID");

                            SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
                            String severLink = settings.getString("severLink","");
                            String img = String.format(severLink + "image/" +  getString(R.string.appID) + "_cp_" + selectedCouponID +".png");

                            LoadPhoto task = new LoadPhoto(couponImage);
                            task.execute(img);

                            coupon1TV.setText(jsonObject.getString("cpTopic"));
                            coupon2TV.setText(jsonObject.getString("cpDetail"));
                            coupon3TV.setText(jsonObject.getString("cpUseExpTimeFinal"));
                            int cpCost = 0;

                            try {
                                cpCost = Integer.parseInt(jsonObject.getString("cpCost"));
                            } catch (NumberFormatException e) {
                                // p does not contain a valid integer
                            }

                            if(cpCost == 0) {
                                if(Objects.equals(jsonObject.getString("cpMemCanUse"),"Yes")) {
                                    couponGetButton.setText(getResources().getString(R.string.coupon_get));
                                    couponGetButton.setBackgroundColor(getResources().getColor(R.color.greenFun));
                                } else {
                                    couponGetButton.setText(getResources().getString(R.string.coupon_got));
                                    couponGetButton.setBackgroundColor(getResources().getColor(R.color.Gray50));
                                }
                            } else {
                                if(Objects.equals(jsonObject.getString("cpMemCanUse"),"Yes")) {
                                    couponGetButton.setText(getResources().getString(R.string.coupon_exchange));
                                    couponGetButton.setBackgroundColor(getResources().getColor(R.color.greenFun));
                                } else {
                                    couponGetButton.setText(getResources().getString(R.string.coupon_exchanged));
                                    couponGetButton.setBackgroundColor(getResources().getColor(R.color.Gray50));
                                }
                            }

                            scheduleMove("show",couponDetailView, 300, height);
                            // Cleared right after opening, so the remaining rows and any later
                            // reload do not open it again.
                            comeInCouponID = "";
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if(processIndex.equals("2")) {

        } else if(processIndex.equals("3")) {

            try {
                JSONObject jsonReturn = new JSONObject(stringBuilderObj.toString());
                String result = jsonReturn.getString("result");

                // "done" reloads the list so the claimed coupon's new state appears, then shows
                // the server's topic and msg. Closing that dialog clears detailshowIndex and
                // slides the panel away.
                if(Objects.equals(result,"done")) {

                    loadTableView("");

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(couponList.this);
                    builder1.setMessage(jsonReturn.getString("msg"))
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    detailshowIndex = false;
                                    scheduleMove("back",couponDetailView, 300, height);

                                    dialog.dismiss();
                                }
                            })
                            .setTitle(jsonReturn.getString("topic"))
                            .create();

                    builder1.show();

                } else if (Objects.equals(result,"fail")) {

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(couponList.this);
                    builder1.setMessage(jsonReturn.getString("msg"))
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.dismiss();
                                }
                            })
                            .setTitle(jsonReturn.getString("topic"))
                            .create();

                    builder1.show();


                } else {

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(couponList.this);
                    builder1.setMessage(getResources().getString(R.string.fail_submit_order_unknown))
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(getResources().getString(R.string.fail_submit_order))
                            .create();

                    builder1.show();

                }


            } catch (JSONException e) {

                AlertDialog.Builder builder1 = new AlertDialog.Builder(couponList.this);
                builder1.setMessage(getResources().getString(R.string.fail_submit_order_unknown))
                        .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setTitle(getResources().getString(R.string.fail_submit_order))
                        .create();

                builder1.show();

            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the new intent for later reads in this activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        // Only search intents are looked at; any other action passes through without effect.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.getStringExtra(SearchManager.QUERY);
        }
    }

    /**
     * Fetches the coupon list for searchWord plus the two stored filters, and rebuilds the
     * ListView from the reply. Callers are onCreate, pull-to-refresh and a successful claim, each
     * with an empty search word.
     */
    public void loadTableView(String searchWord) {

        // A new dialog is created on every call and stored in the shared field, which the reply
        // callbacks and processFinish dismiss.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String unm =settings.getString("Unm","");
        String psw =settings.getString("Psw","");


        String language = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("lang", "");
        String langValue;

        // Only "zh" selects the Chinese strings. Any other stored value, including the empty
        // default, falls back to English.
        if(language.equals("zh")) {
            langValue = "stringChi";
        } else {
            langValue = "stringEng";
        }

        // The lists are reset before the request, and the empty adapter clears the old rows while
        // the new ones load.
        newsList = new ArrayList<>();
        newsListSearchOption1  = new ArrayList<>();
        newsListSearchOption2  = new ArrayList<>();
        couponListAdapter adapter = new couponListAdapter(getApplicationContext(), shopStyle, newsList);

        list.setAdapter(adapter);

        // The three search values are escaped with Uri.encode. setURLEncodingEnabled(false) below
        // stops the client from encoding the built URL a second time.
        String couponListUrl = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "") + "couponList.php?" + "languge=" + langValue +"&searchWord=" + Uri.encode(searchWord) + "&searchWord2=" + Uri.encode(searchIndexClick1) + "&searchWord3=" + Uri.encode(searchIndexClick2);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(false);
        // Credentials go in the POST body as memberName and loginPW, not in the query string.
        client.post(couponListUrl, new RequestParams("memberName", unm, "loginPW", psw), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onSuccess(int statusCode, Header[] headerArray, byte[] response) {
                // Checked for null because the dialog field is shared with other requests.
                if(dialog!=null) {
                    dialog.dismiss();
                }
                // The reply bytes are decoded as UTF-8 before JSON parsing.
                String s = new String(response, StandardCharsets.UTF_8);



                try {
                    jArrayOrg = new JSONArray(s);
                    jArray = new JSONArray();
                    jArray = jArrayOrg.getJSONArray(0);

                    // Unlike processFinish, this sets the "no coupon" text both ways, so it hides
                    // again once a later load returns rows.
                    nocoupontextview.setVisibility(jArray.length() == 0 ? TextView.VISIBLE : TextView.GONE);

                    for (int i = 0; i < jArray.length(); i++) {
                        News news = new News();

                        // Each row builds its first slot from index 0, using the same cost, label
                        // and image rules as in processFinish.
                        JSONObject couponJson = jArray.getJSONArray(i).getJSONObject(0);

                        news.setItemID1(couponJson.getString("cpID"));
                        news.setItemDetail1(couponJson.getString("cpTopic"));
                        news.setItemDetail12(couponJson.toString());

                        int cpCost = 0;

                        try {
                            cpCost = Integer.parseInt(couponJson.getString("cpCost"));
                        } catch (NumberFormatException e) {
                            // p does not contain a valid integer
                        }

                        // A positive cost is shown as points, and anything else as free. For
                        // example, "20" becomes "20" plus a space and the unit, while "0" shows
                        // the free label.
                        if(cpCost > 0) {
                            news.setItemPrice1(couponJson.getString("cpCost").concat(" ").concat(getResources().getString(R.string.profile_mem_point_unit_short)));
                        } else {
                            news.setItemPrice1(getResources().getString(R.string.coupon_get_free));
                        }

                        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
                        String severLink = settings.getString("severLink","");
                        String img = String.format(severLink + "image/" +  getString(R.string.appID) + "_cp_" + couponJson.getString("cpID") +".png");

                        news.setItemImage1(img);

                        // The second slot is filled only when the entry holds more than one
                        // coupon; otherwise it is set to empty strings.
                        if(jArray.getJSONArray(i).length() > 1) {
                            JSONObject couponJson2 = jArray.getJSONArray(i).getJSONObject(1);
                            news.setItemID2(couponJson2.getString("cpID"));
                            news.setItemDetail2(couponJson2.getString("cpTopic"));
                            news.setItemDetail22(couponJson2.toString());

                            int cpCost2 = 0;

                            try {
                                cpCost2 = Integer.parseInt(couponJson2.getString("cpCost"));
                            } catch (NumberFormatException e) {
                                // p does not contain a valid integer
                            }

                            if(cpCost2 > 0) {
                                news.setItemPrice2(couponJson2.getString("cpCost").concat(" ").concat(getResources().getString(R.string.profile_mem_point_unit_short)));
                            } else {
                                news.setItemPrice2(getResources().getString(R.string.coupon_get_free));
                            }

                            SharedPreferences settings2 = getSharedPreferences("Login", Context.MODE_PRIVATE);
                            String severLink2 = settings2.getString("severLink","");
                            String img2 = String.format(severLink2 + "image/" + getString(R.string.appID) + "_cp_" + couponJson2.getString("cpID") +".png");
                            news.setItemImage2(img2);
                        } else {
                            news.setItemID2("");
                            news.setItemDetail2("");
                            news.setItemDetail22("");
                            news.setItemPrice2("");
                            news.setItemImage2("");
                        }

                        newsList.add(news);

                    }

                } catch (JSONException e) {
                    // After a JSON error the no-network dialog is shown. The method returns only
                    // if jArray was never set; otherwise it goes on with the rows parsed so far
                    // and the jArray from this or an earlier reply.
                    e.printStackTrace();
                    nonetwork();
                    if (jArray == null) {
                        return;
                    }
                }


                // Replaces the empty adapter set before the request and attaches this activity as
                // its button listener, so taps reach onButtonClickListner.
                couponListAdapter adapter = new couponListAdapter(getApplicationContext(), shopStyle, newsList);
                adapter.setCustomButtonListner(couponList.this);
                list.setAdapter(adapter);

                // Same auto-open scan as in processFinish: it matches comeInCouponID against both
                // slots of every row, fills and shows the panel, then clears the ID.
                if (comeInCouponID != null && comeInCouponID.length() > 0) {
                    try {
                        for (int i = 0; i < jArray.length(); i++) {


                            JSONObject jsonObject = new JSONObject();

                            if (Objects.equals(comeInCouponID, jArray.getJSONArray(i).getJSONObject(0).getString("cpID"))) {
                                jsonObject = jArray.getJSONArray(i).getJSONObject(0);
                            }

                            if (jArray.getJSONArray(i).length() > 1) {
                                if (Objects.equals(comeInCouponID, jArray.getJSONArray(i).getJSONObject(1).getString("cpID"))) {
                                    jsonObject = jArray.getJSONArray(i).getJSONObject(1);
                                }
                            }

                            if(jsonObject.length() > 0) {
                                detailshowIndex = true;
                                selectedCouponID = jsonObject.getString("cpID");

                                SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
                                String severLink = settings.getString("severLink","");
                                String img = String.format(severLink + "image/" +  getString(R.string.appID) + "_cp_" + selectedCouponID +".png");

                                LoadPhoto task = new LoadPhoto(couponImage);
                                task.execute(img);

                                coupon1TV.setText(jsonObject.getString("cpTopic"));
                                coupon2TV.setText(jsonObject.getString("cpDetail"));
                                coupon3TV.setText(jsonObject.getString("cpUseExpTimeFinal"));
                                int cpCost = 0;

                                try {
                                    cpCost = Integer.parseInt(jsonObject.getString("cpCost"));
                                } catch (NumberFormatException e) {
                                    // p does not contain a valid integer
                                }

                                if(cpCost == 0) {
                                    if(Objects.equals(jsonObject.getString("cpMemCanUse"),"Yes")) {
                                        couponGetButton.setText(getResources().getString(R.string.coupon_get));
                                        couponGetButton.setBackgroundColor(getResources().getColor(R.color.greenFun));
                                    } else {
                                        couponGetButton.setText(getResources().getString(R.string.coupon_got));
                                        couponGetButton.setBackgroundColor(getResources().getColor(R.color.Gray50));
                                    }
                                } else {
                                    if(Objects.equals(jsonObject.getString("cpMemCanUse"),"Yes")) {
                                        couponGetButton.setText(getResources().getString(R.string.coupon_exchange));
                                        couponGetButton.setBackgroundColor(getResources().getColor(R.color.greenFun));
                                    } else {
                                        couponGetButton.setText(getResources().getString(R.string.coupon_exchanged));
                                        couponGetButton.setBackgroundColor(getResources().getColor(R.color.Gray50));
                                    }
                                }

                                scheduleMove("show",couponDetailView, 300, height);
                                comeInCouponID = "";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }




            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Any HTTP failure, including a non-2xx status, shows the no-network dialog and
                // removes the spinner.
                nonetwork();
                if(dialog!=null) {
                    dialog.dismiss();
                }
            }
            @Override
            public void onRetry(int retryNo) {
                // A retry also dismisses the spinner, so the wait for the retried attempt goes on
                // with no progress dialog.
                if(dialog!=null) {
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
        // Back closes things in layers: first the search option panel, then the coupon detail
        // panel, and only then the activity itself.
        if(searchOptionView.getVisibility() == RelativeLayout.VISIBLE) {
            searchOptionView.setVisibility(RelativeLayout.GONE);
            user_search.clearFocus();
            // collapseActionView also triggers the collapse listener from onCreate, which hides
            // the panel and clears focus a second time.
            searchItem.collapseActionView();
        } else {
            if(detailshowIndex) {
                detailshowIndex = false;
                // Slides the detail panel down and out of view over 300 ms instead of leaving the
                // screen.
                scheduleMove("back",couponDetailView, 300, height);
            } else {
                super.onBackPressed();
                // The reverse slide animations make leaving look opposite to the enter and exit
                // pair used when opening screens.
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        }

    }

    public void nonetwork() {
        // Skips the dialog while the activity is finishing, because showing a dialog on a closing
        // window can throw a BadTokenException.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title)
                .create();

        builder1.show();
    }

    /**
     * Opens the user's own coupons only when logged in and no detail panel is up. It passes info1
     * as "view" and starts the screen with request code 1.
     */
    public void couponAction(View view) {

        if(MainActivity.checklogIn(this) && !detailshowIndex) {

            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

            Intent intent = new Intent(this, couponMy.class);
            intent.putExtra("info1","view");

            startActivityForResult(intent, 1);
            overridePendingTransition( R.anim.enter, R.anim.exit);
        }

    }

    // "show" slides the panel up into place, "back" slides it down out of view, "hide" moves it off-screen at once
    private void scheduleMove(String type, final ConstraintLayout view, int duration, final float top) {

        if(Objects.equals(type,"show")) {
            // The value animator runs from the current right padding to 0, but each frame sets
            // every padding to 0. This undoes the top and bottom offset padding that "back" and
            // "hide" leave on the view.
            ValueAnimator myAnimator = ValueAnimator.ofInt(view.getPaddingRight(), 0);
            myAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                    view.setPadding(0, 0, 0,0);
                }
            });

            myAnimator.setDuration(duration);
            myAnimator.start();
            // No fill-after is set here, so when the slide ends the view stays at its layout
            // position, which is correct now that the padding is 0.
            TranslateAnimation animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    0,                 // toXDelta
                    top,  // fromYDelta
                    0);                // toYDelta
            animate.setDuration(duration);
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animate);
        }

        if(Objects.equals(type,"back")) {
            TranslateAnimation animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    0,                 // toXDelta
                    0,  // fromYDelta
                    top);                // toYDelta
            animate.setDuration(duration);
            // Fill-after keeps the panel drawn at its end position, one screen height down,
            // instead of snapping back into view.
            animate.setFillAfter(true);
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the slide the padding shifts the content by top pixels. For example,
                    // height 1920 gives padding (0, 1920, 0, -1920), which keeps the panel
                    // off-screen once the animation no longer controls it.
                    view.setPadding(0, Math.round(top), 0, Math.round(-top));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animate);
        }

        if(Objects.equals(type,"hide")) {
            // Start and end positions are both top, so the view jumps straight to the lowered
            // position with no visible motion.
            TranslateAnimation animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    0,                 // toXDelta
                    top,  // fromYDelta
                    top);                // toYDelta
            animate.setDuration(0);
            // Like "back", this keeps the lowered position and applies the same offset padding
            // when it ends, so "show" always starts from the same state.
            animate.setFillAfter(true);
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setPadding(0, Math.round(top), 0, Math.round(-top));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animate);
        }
    }

    /**
     * Claims the coupon shown in the detail panel, after the same login check used elsewhere. The
     * reply is handled like processIndex "3" in processFinish.
     */
    public void getThisCouponAction(View view) {

        if(MainActivity.checklogIn(this)) {

            // A new spinner replaces the shared dialog field, and onSuccess, onFailure or onRetry
            // dismisses it.
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading. Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
            String unm = settings.getString("Unm", "");
            String psw = settings.getString("Psw", "");

            String language = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("lang", "");
            String langValue;

            if (language.equals("zh")) {
                langValue = "stringChi";
            } else {
                langValue = "stringEng";
            }

            // couponID comes from selectedCouponID, which is empty if no detail was opened. The
            // language parameter follows the same "zh" rule as the list request.
            String couponGetLink = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "") + "couponGetAction.php?" + "couponID=" + Uri.encode(selectedCouponID) + "&languge=" + langValue;
            AsyncHttpClient client = new AsyncHttpClient();
            client.setURLEncodingEnabled(false);
            // Credentials again travel as POST body parameters, and the coupon ID and language
            // travel in the query string.
            client.post(couponGetLink, new RequestParams("memberName", unm, "loginPW", psw), new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                }

                @Override
                public void onSuccess(int statusCode, Header[] headerArray, byte[] response) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String coupon = new String(response, StandardCharsets.UTF_8);

                    try {
                        JSONObject jsonReturn = new JSONObject(coupon);
                        String result = jsonReturn.getString("result");

                        if(Objects.equals(result,"done")) {

                            // A successful claim reloads the whole list so the row and button
                            // states reflect the new state.
                            loadTableView("");

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(couponList.this);
                            builder1.setMessage(jsonReturn.getString("msg"))
                                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Closing the success dialog clears detailshowIndex
                                            // before sliding the panel away, so another coupon can
                                            // be opened afterwards.
                                            detailshowIndex = false;
                                            scheduleMove("back",couponDetailView, 300, height);

                                            dialog.dismiss();
                                        }
                                    })
                                    .setTitle(jsonReturn.getString("topic"))
                                    .create();

                            builder1.show();

                        } else if (Objects.equals(result,"fail")) {

                            // A "fail" result shows the server's topic and msg, and keeps the
                            // panel open for another try.
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(couponList.this);
                            builder1.setMessage(jsonReturn.getString("msg"))
                                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.dismiss();
                                        }
                                    })
                                    .setTitle(jsonReturn.getString("topic"))
                                    .create();

                            builder1.show();


                        } else {

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(couponList.this);
                            builder1.setMessage(getResources().getString(R.string.fail_submit_order_unknown))
                                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setTitle(getResources().getString(R.string.fail_submit_order))
                                    .create();

                            builder1.show();

                        }


                    } catch (JSONException e) {

                        // A reply that cannot be parsed, or that lacks a required key, gets the
                        // generic failure dialog.
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(couponList.this);
                        builder1.setMessage(getResources().getString(R.string.fail_submit_order_unknown))
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(getResources().getString(R.string.fail_submit_order))
                                .create();

                        builder1.show();

                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // On an HTTP failure the no-network dialog is shown and the spinner is
                    // removed; the panel stays open.
                    nonetwork();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                    // A retry dismisses the spinner while the claim request goes on.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });





        }

    }

    protected boolean isAlwaysExpanded() {
        // Returns false unconditionally; no code here reads it.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the SearchView to its default submit handling; the list is not
        // filtered here.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false means typing does not change the list; the SearchView applies its
        // default behaviour.
        return false;
    }

    public boolean onClose() {
        // Returns false with no other effect.
        return false;
    }






}
