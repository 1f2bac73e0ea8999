/*
 * Runs the shopping-cart screen. It posts the stored login name and password to a cart-list script
 * at the saved server base, and the reply is a two-element array: element 0 holds the cart rows
 * and element 1 holds a summary with the total, the currency and the coupon fields. Row buttons
 * call back into onButtonClickListner. A quantity change goes through updateCart, and a "done"
 * reply triggers loadTableView again. A coupon or promotion-code screen returns its choice through
 * onActivityResult, which swaps couponDict or promotionCodeDict and reloads so the server prices
 * the cart with it. Checkout forwards the last raw reply and the chosen code to the
 * shipping-option screen.
 */
package com.gartafen.smarkbtv;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.app.SearchManager;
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
 * Acts as the adapter's row-button listener, so quantity and detail taps on each cart row arrive
 * here. It also acts as the SearchView text listener and as an AsyncResponse receiver.
 */
public class marketCart extends AppCompatActivity implements AsyncResponse, SearchView.OnQueryTextListener, marketCartAdapter.customButtonListener {

    private static final String TAG = "cartList";
    marketCartAdapter adapter;
    private BottomNavigationView bottomNavigationView;
    SearchView user_search;
    Toolbar toolbar;
    Button checkOutBtn;
    /**
     * Holds element 0 of the last cart reply, the array of cart rows. checkOutBtn reads its
     * length, so checkout needs at least one successful load first.
     */
    JSONArray jArray;
    /**
     * Holds the whole last cart reply. Element 1 is the summary object that the loader, checkout
     * and the coupon screen all read for cartTotalPrice.
     */
    JSONArray jArrayOrg;
    /**
     * Replaced by a fresh list on every successful load, with one News per cart row. The adapter
     * is then pointed at the new list.
     */
    ArrayList<News> newsList;
    public final static String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public final static String EXTRA_itemID = "com.newthinktank.myfristapp.message";
    ProgressDialog dialog;

    ListView seachOptionlist1;
    ListView seachOptionlist2;
    RelativeLayout searchOptionView;
    TextView subTotalPrice;
    TextView subTotalCurr;
    TextView cartNoItem;
    /**
     * "Yes"/"No" flag. When it is "Yes", the next successful load builds a new adapter instead of
     * refreshing the old one, then sets the flag back to "No".
     */
    String removingItem = "No";
    MenuItem searchItem;
    TextView textCartItemCount;
    ArrayList<News> filteredNewsList = new ArrayList<>();
    searchOptionAdapter adapterSearch;
    int joinCount = 0;
    /**
     * Read only by setupBadge, which shows at most 99.
     */
    int mCartItemCount = 0;
    ListView list;
    /**
     * Decremented by lastpage before it reloads.
     */
    int pageNum = 1;
    TextView topic;
    String comeInString;
    ConstraintLayout couponParentView;
    ImageView couponComeImage;
    TextView couponComeName;
    Button couponUseThisBtn;
    /**
     * Set from the coupon screen's result (request 1). Its "cpGetID" value is sent as the coupon
     * parameter and passed on at checkout.
     */
    JSONObject couponDict;
    /**
     * Set from the promotion-code screen's result (request 2). onActivityResult empties couponDict
     * whenever it fills this one, and the reverse, so only one of the two is ever applied.
     */
    JSONObject promotionCodeDict;
    /**
     * Display height in pixels. It is the distance the coupon panel is pushed below the screen
     * when hidden.
     */
    float height;
    /**
     * Raw text of the last cart reply, stored before parsing. It is forwarded as "shipOption" at
     * checkout.
     */
    String jsonReadyToPass;
    String shopName;
    String unm;
    String pass;

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_cart_list);

        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();

        // Both start empty so that the length checks in loadTableView send blank coupon and
        // promotion parameters on the first load.
        couponDict = new JSONObject();
        promotionCodeDict = new JSONObject();

        subTotalPrice = findViewById(R.id.textView43);
        subTotalCurr = findViewById(R.id.textView40);
        cartNoItem = findViewById(R.id.textView51);

        checkOutBtn = findViewById(R.id.button3);
        checkOutBtn.setVisibility(View.INVISIBLE);

        couponParentView = findViewById(R.id.goMyCoupon);      //slidePanel
        couponComeImage = findViewById(R.id.couponComeImage);
        couponComeName = findViewById(R.id.couponComeName);
        couponUseThisBtn = findViewById(R.id.couponUseThisBtn);

        SharedPreferences LPreferences = getSharedPreferences("Login", MODE_PRIVATE);
        try {
            // An empty or non-JSON preference makes the JSONObject constructor throw. The
            // exception is caught below, and the button keeps its layout text.
            JSONObject promotionFunction = new JSONObject(LPreferences.getString("promotionCodeFunction", ""));
            if(promotionFunction.length() > 0){
                couponUseThisBtn.setText(getString(R.string.coupon_promotion_select));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //====================swipeRefreshLayout================ begin

        final SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);

        mSwipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Forces a new adapter on the refreshed data. loadTableView never reads its
                    // keyword, so passing null behaves the same as passing "".
                    removingItem = "Yes";
                    loadTableView(null);

                    // The spinner stops at once because the progress dialog opened by
                    // loadTableView shows the load instead.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        );

        //====================swipeRefreshLayout================ end

        list = findViewById(R.id.marketListView);

        // The first cart load. It also decides whether the coupon panel slides in and whether the
        // checkout button appears.
        loadTableView("");

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        height = outMetrics.heightPixels;
        // A zero-duration move to one screen height down parks the coupon panel off-screen until a
        // load with a positive total shows it.
        scheduleMove("hide",couponParentView,0,height);
    }

    @Override
    public void onButtonClickListner(int position,String value,String type,View view){
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if (Objects.equals(type, "add")||Objects.equals(type, "less")){
            // A quantity of zero or less means the row would be removed, so the user confirms
            // first. The positive button is labelled No and only closes the dialog, while the
            // negative button is labelled Yes and performs the update.
            if (Integer.parseInt(value) <= 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Removing a row changes the list's length, so the flag makes the next
                        // load build a new adapter.
                        removingItem = "Yes";
                        // The position the adapter supplies is sent unchanged as the cartID query
                        // parameter.
                        updateCart(String.valueOf(position),value);
                    }
                }).setTitle(getString(R.string.Confirmation)).setMessage(getString(R.string.confirm_to_remove_cart_item)).create();
                builder.show();
            }else {
                    updateCart(String.valueOf(position),value);
                }
            }
        if (Objects.equals(type, "godetail")){
            Intent intend = new Intent(this, marketItemDetail.class);
            intend.putExtra("name1", value);
            startActivity(intend);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        if (Objects.equals(type, "searchShow")){
        }

    }
    /**
     * Posts the change to marketUpdateCart.php, with the quantity as "action", and reloads the
     * cart only when the reply's "result" is "done". A reply that can't be parsed leaves action as
     * "", so the list stays as it was.
     */
    private void updateCart(String cartItemID,String quantity){
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences LPreferences = getSharedPreferences("Login",MODE_PRIVATE);
        String unm = LPreferences.getString("Unm","");
        String pass = LPreferences.getString("Psw","");

        // The base comes straight from the "severLink" preference with the script name appended,
        // so that base must already end in a path separator. The credentials travel in the POST
        // body rather than the URL.
        String targetURL = this.getSharedPreferences("Login",MODE_PRIVATE).getString("severLink","")+"marketUpdateCart.php"+"?cartID="+cartItemID+"&action="+quantity+"&subShop="+LPreferences.getString("shopSubType","");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(targetURL, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String jsonText = new String(bytes, StandardCharsets.UTF_8);
                JSONObject object = null;
                String action = "";
                try {
                    object = new JSONObject(jsonText);
                    action = object.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (Objects.equals(action, "done")){
                    loadTableView("");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] throwable, Throwable error) {
                // The no-network dialog opens before the spinner is dismissed, so both appear
                // briefly.
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });



    }

    /**
     * Hides the badge when the count is 0. Otherwise it shows the count capped at 99, so 150
     * appears as "99". If the badge view was never set, nothing happens.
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

    @Override
    public boolean onQueryTextSubmit(String query) {
        afterSearchPicked(query);
        return false;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
    protected boolean isAlwaysExpanded() {
        return false;
    }
    public boolean onClose() {
        return false;
    }

    /**
     * A row matches when its location contains the text regardless of case, or when its short time
     * contains the text exactly. For example, "abc" matches the location "ABCD". Empty text
     * restores the full list. Either way, a new marketAdapter replaces the list's current adapter.
     */
    public void filterProductArray(String selectPickName) {
        if (selectPickName.length()>0) {
            filteredNewsList.clear();
            for (int i = 0; i < newsList.size(); i++) {
                // The negated OR with continue adds a row exactly when either field matches.
                if (!(newsList.get(i).getLocation().toLowerCase().contains(selectPickName.toLowerCase())||newsList.get(i).getShortTime().contains(selectPickName))) {
                    continue;
                } else {
                    filteredNewsList.add(newsList.get(i));
                }
            }
            marketAdapter adapter = new marketAdapter(getApplicationContext(), R.layout.row3, filteredNewsList);
            list.setAdapter(adapter);
        }else{
            marketAdapter adapter = new marketAdapter(getApplicationContext(), R.layout.row3, newsList);
            filteredNewsList.clear();
            list.setAdapter(adapter);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        // Replacing the stored intent makes later getIntent calls return the newest search intent.
        setIntent(intent);

        handleIntent(intent);

    }

    private void handleIntent(Intent intent){
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            intent.getStringExtra(SearchManager.QUERY);
        }
    }

    /**
     * Clears the search UI, then reloads. The keyword reaches loadTableView but is not part of the
     * request it builds.
     */
    private void afterSearchPicked(String inputKeyword) {
        searchOptionView.setVisibility(View.GONE);
        user_search.clearFocus();
        searchItem.collapseActionView();
        loadTableView(inputKeyword);
    }

    /**
     * Fetches the cart from marketcartList.php and drives all of the screen's derived state:
     * subtotal, currency, coupon label and image, coupon panel, checkout button, empty-cart text
     * and list rows. Each call opens its own blocking spinner. Language, coupon and promotion
     * parameters come from preferences and from the two dictionaries.
     */
    public void loadTableView(String inputKeyword) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences LPreferences = getSharedPreferences("Login",MODE_PRIVATE);
        String unm = LPreferences.getString("Unm","");
        String pass = LPreferences.getString("Psw","");
        String languge = "stringEng";
        String mycou = "";
        String promotionCode = "";
        // The "lang" preference set to "zh" selects "stringChi". Any other value, including an
        // empty one, sends "stringEng".
        if (this.getSharedPreferences("Login",MODE_PRIVATE).getString("lang","").equals("zh")){
            languge = "stringChi";
        }
        if (couponDict.length() > 0) {
            try {
                // A dictionary that lacks the key logs the error, and the parameter stays "".
                mycou = couponDict.getString("cpGetID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (promotionCodeDict.length() > 0) {
            try {
                promotionCode = promotionCodeDict.getString("cpPromotionCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The coupon and promotion values are URL-encoded because they come from other screens'
        // results. The language and subShop values are appended as they are.
        String targetURL = this.getSharedPreferences("Login",MODE_PRIVATE).getString("severLink","")+"marketcartList.php?languge="+languge+"&coupon="+Uri.encode(mycou)+"&promotionCode="+Uri.encode(promotionCode)+"&subShop="+LPreferences.getString("shopSubType","");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(targetURL, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String jsonText = new String(bytes, StandardCharsets.UTF_8);
                try {
                    // Stored before parsing, so checkout forwards the raw text even when parsing
                    // below fails partway.
                    jsonReadyToPass = jsonText;
                    newsList = new ArrayList<News>();;
                    jArrayOrg = new JSONArray(jsonText);
                    // getString throws when a summary key is missing. The catch below then skips
                    // the remaining parsing, but the adapter update still runs with whatever rows
                    // were added.
                    String cartTotalPrice = jArrayOrg.getJSONObject(1).getString("cartTotalPrice");
                    subTotalPrice.setText(cartTotalPrice);
                    subTotalCurr.setText(jArrayOrg.getJSONObject(1).getString("shopCurr"));

                    String couponOpen = jArrayOrg.getJSONObject(1).getString("couponOpen");
                    String couponGot = jArrayOrg.getJSONObject(1).getString("couponID");
                    String cpOrgID = jArrayOrg.getJSONObject(1).getString("cpOrgID");
                    String couponName = jArrayOrg.getJSONObject(1).getString("couponName");
                    int temp = 0;
                    try {
                        // A non-numeric coupon ID, such as "" or "null", counts as 0.
                        temp = Integer.parseInt(couponGot);
                    }catch (NumberFormatException nfe){
                        temp = 0;
                    }
                    // The "select" label is shown when the ID parses to 0 or less and its text is
                    // "" or "null". For example, "" selects it and "12" shows the coupon. The text
                    // "0" takes the else branch because the text check fails.
                    if ((temp <= 0) && ((couponGot.equals("")||Objects.equals(couponGot,"null")) || couponGot==null)) {
                        couponUseThisBtn.setText(getResources().getString(R.string.coupon_select));

                        SharedPreferences promotionPreferences = getSharedPreferences("Login",MODE_PRIVATE);
                        JSONObject promotionFunction = null;
                        try {
                            // Same override as in onCreate: a non-empty promotionCodeFunction
                            // preference changes the prompt to the promotion-aware wording.
                            promotionFunction = new JSONObject(promotionPreferences.getString("promotionCodeFunction",""));
                            if(promotionFunction.length() > 0){
                                couponUseThisBtn.setText(getString(R.string.coupon_promotion_select));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        couponComeName.setVisibility(View.INVISIBLE);
                        couponComeImage.setVisibility(View.INVISIBLE);
                    }else {
                        // The coupon image name is built from the app ID and cpOrgID under the
                        // server's image folder. LoadPhoto is then given couponComeImage as the
                        // view to fill.
                        String url = String.format(marketCart.this.getSharedPreferences("Login",MODE_PRIVATE).getString("severLink","") + "image/" + getString(R.string.appID) + "_cp_" +cpOrgID + ".png");
                        LoadPhoto loadPhoto = new LoadPhoto(couponComeImage);
                        loadPhoto.execute(url);
                        couponComeName.setText(couponName);
                        // The button text is cleared so the applied coupon's name and image stand
                        // in for the prompt.
                        couponUseThisBtn.setText("");

                        couponComeName.setVisibility(View.VISIBLE);
                        couponComeImage.setVisibility(View.VISIBLE);
                    }

                    // The total parses as a float, so "12.50" gives 12.5 and passes. The panel and
                    // button are only ever made visible here, so once shown they stay visible on
                    // later loads.
                    if (Float.parseFloat(cartTotalPrice)>0) {
                        // The panel slides in over 1000 ms on each qualifying load, but only when
                        // the server reports couponOpen as "Yes".
                        if(Objects.equals(couponOpen, "Yes")) {
                            scheduleMove("show",couponParentView,1000,height);
                        }
                        checkOutBtn.setVisibility(View.VISIBLE);
                    }
                    jArray  = new JSONArray();
                    jArray = jArrayOrg.getJSONArray(0);
                    // An empty row array shows the empty-cart text and leaves newsList empty, so
                    // the list below is cleared.
                    if (jArray.length()>0){
                        cartNoItem.setVisibility(View.GONE);
                            for (int i = 0; i < jArray.length(); i++) {
                                News news = new News();
                                JSONObject jsonRememberTable = jArray.getJSONObject(i);
                                news.setItemID1(jsonRememberTable.getString("itemID"));
                                news.setItemDetail1(jsonRememberTable.getString("Var1"));
                                news.setItemDetail12(jsonRememberTable.getString("Var2"));
                                news.setItemDetail13(jsonRememberTable.getString("Var5"));

                                news.setItemDetail2(jsonRememberTable.getString("Var6"));
                                news.setItemDetail22(jsonRememberTable.getString("Var3"));
                                news.setItemDetail23(jsonRememberTable.getString("Var4"));

                                // The price setters carry the cartID and the quantity, which the
                                // row adapter reads back for its buttons.
                                news.setItemPrice1(jsonRememberTable.getString("cartID"));
                                news.setItemPrice2(jsonRememberTable.getString("quantity"));
                                // The item image name is built from the app ID, the fixed
                                // "shopitem" segment, the row's Var4 value and the suffix
                                // "_1.png".
                                news.setItemImage1(String.format(marketCart.this.getSharedPreferences("Login",MODE_PRIVATE).getString("severLink","") + "image/" + getString(R.string.appID) + "_" + "shopitem" + "_" + jsonRememberTable.getString("Var4") + "_" + "1" + ".png"));
                                newsList.add(news);
                            }
                    }else {
                        cartNoItem.setVisibility(View.VISIBLE);
                    }
                }catch (JSONException ex){
                    ex.printStackTrace();
                }
                // The adapter is rebuilt on the first load or after a removal. Otherwise the
                // existing adapter gets the new list and is told to redraw, which keeps the list's
                // scroll position.
                if (adapter == null || Objects.equals(removingItem, "Yes")) {
                    removingItem = "No";
                    adapter = new marketCartAdapter(getApplicationContext(), R.layout.row_cart, newsList);
                    // Each new adapter needs the listener again, or row buttons would stop
                    // reaching onButtonClickListner.
                    adapter.setCustomButtonListner(marketCart.this);
                    list.setAdapter(adapter);
                }else {
                    adapter.setNewArray(newsList);
                    adapter.notifyDataSetChanged();
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The parent call finishes the screen first, then the reverse slide replaces the default
        // exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

    }

    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String inputtype = getString(R.string.nonetwork_word);
        String inputtypeTitle = getString(R.string.nonetwork_title);
        builder.setMessage(inputtype).setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).setTitle(inputtypeTitle).create();
        builder.show();
    }

    /**
     * Pressing OK steps pageNum back and repeats the cart request. That request does not include
     * pageNum.
     */
    public void lastpage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String inputtype = getString(R.string.latepagela);
        String inputtypeTitle = getString(R.string.latepagela_title);
        builder.setMessage(inputtype).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                pageNum--;
                loadTableView("");
                dialog.dismiss();
            }
        }).setTitle(inputtypeTitle).create();

        builder.show();
    }

    public void checkOutBtn(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // jArray is assigned only by a successful load, so this check relies on one having
        // completed.
        if (jArray.length() > 0) {
            String cartTotalPrice = null;
            try {
                cartTotalPrice = jArrayOrg.getJSONObject(1).getString("cartTotalPrice");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Checkout continues only for a positive total. A zero total leaves the user on the
            // cart.
            if (Float.parseFloat(cartTotalPrice) > 0) {
                String mycou_pass = "";
                String promotionCode_pass = "";
                if (couponDict.length() > 0) {
                    try {
                        mycou_pass = couponDict.getString("cpGetID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (promotionCodeDict.length() > 0) {
                    try {
                        promotionCode_pass = promotionCodeDict.getString("cpPromotionCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The shipping screen gets the raw cart reply and at most one of the coupon ID and
                // the promotion code, each "" when unset.
                Intent intend = new Intent(this, marketShipOption.class);
                intend.putExtra("shipOption", jsonReadyToPass);
                intend.putExtra("comeInCoupon", mycou_pass);
                intend.putExtra("comeInPromotionCode", promotionCode_pass);
                startActivity(intend);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
    }

    /**
     * Moves the coupon panel. "show" slides it up from height to its place over time ms. "back"
     * slides it down by height and keeps it there. "hide" places it at height instantly. Any other
     * direction does nothing. For "back" and "hide", fillAfter keeps the moved image, and the end
     * listener shifts the content with padding, for example top 1920 and bottom -1920 for a
     * 1920-pixel screen.
     */
    private void scheduleMove(String direction, ConstraintLayout constraintLayout, int time, float height) {

        if (Objects.equals(direction, "show")) {
            ValueAnimator a = ValueAnimator.ofInt(constraintLayout.getPaddingRight(), 0);
            a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Every frame sets all padding to zero whatever the animated value, undoing
                    // the offset padding left by "back" or "hide" so the panel's content sits in
                    // place again.
                    constraintLayout.setPadding(0, 0, 0, 0);
                }
            });
            a.setDuration(time);
            a.start();

            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, height, 0);
            translateAnimation.setDuration(time);
            translateAnimation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                }

            });
            constraintLayout.startAnimation(translateAnimation);
        }
        if (Objects.equals(direction, "back")) {
            // With fillAfter set, the panel stays drawn at the end position after the animation
            // finishes.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, height);
            translateAnimation.setDuration(time);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    constraintLayout.setPadding(0,Math.round(height),0,Math.round(-height));
                }

            });
            constraintLayout.startAnimation(translateAnimation);
        }
        if (Objects.equals(direction, "hide")) {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, height, height);
            translateAnimation.setDuration(0);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    constraintLayout.setPadding(0,Math.round(height),0,Math.round(-height));
                }

            });
            constraintLayout.startAnimation(translateAnimation);
        }
    }

    /**
     * Offers a choice only when the promotionCodeFunction preference parses to a non-empty object.
     * The positive button opens the coupon list. The negative button opens the promotion-code
     * screen with request code 2. An empty or non-JSON preference goes straight to the coupon list
     * through the catch.
     */
    public void couponAction(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        SharedPreferences promotionPreferences = getSharedPreferences("Login",MODE_PRIVATE);
        JSONObject promotionFunction = null;
        try {
            promotionFunction = new JSONObject(promotionPreferences.getString("promotionCodeFunction",""));
            if(promotionFunction.length() > 0){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.coupon_pick_select, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        goCouponDetailView();

                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.promotion_pick_select, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(marketCart.this, couponMy_promotioncoCode.class);
                        startActivityForResult(intent, 2);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        dialog.dismiss();
                    }
                }).setTitle(getString(R.string.select_what_use)).setMessage("").create();
                builder.show();

            }else {
                goCouponDetailView();
            }
        } catch (JSONException e) {
            goCouponDetailView();
            e.printStackTrace();
        }
    }

    /**
     * Slides the panel down by its own measured height over 300 ms, then opens the coupon list
     * with request code 1. It passes "shop" and the current cart total so that screen knows the
     * context and the amount.
     */
    private void goCouponDetailView(){
        scheduleMove("back", couponParentView, 300, couponParentView.getHeight());
        Intent intend = new Intent(marketCart.this, couponMy.class);
        String info1 = "shop";
        String info2 = "";
        try {
            info2 = jArrayOrg.getJSONObject(1).getString("cartTotalPrice");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intend.putExtra("info1", info1);
        intend.putExtra("info2", info2);
        startActivityForResult(intend, 1);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * The AsyncResponse callback is implemented with an empty body, so any result delivered here
     * is dropped.
     */
    @Override
    public void processFinish(StringBuilder sb, String jsonText) {

    }

    /**
     * Handles results only for request codes 1 (coupon) and 2 (promotion code) that end with
     * RESULT_OK. The "result" extra is parsed as JSON, the matching dictionary is replaced and the
     * other is emptied, then the cart reloads. If parsing fails, both dictionaries keep their old
     * values and no reload happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                try {
                    if (requestCode == 1) {
                        couponDict = new JSONObject(result);
                        promotionCodeDict = new JSONObject();
                    }
                    if (requestCode == 2) {
                        couponDict = new JSONObject();
                        promotionCodeDict = new JSONObject(result);
                    }
                    loadTableView("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
