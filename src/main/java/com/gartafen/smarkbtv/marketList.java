/*
 * Shows a shop's items fetched from the server and lets the user narrow them with a two-level
 * category filter and a text search. Each row can add an item to the cart, share an item image or
 * open the item's detail. loadTableView is the hub: it posts the stored login to marketList.php
 * with the text query and the two picked filter values. From one JSON array reply it then rebuilds
 * the item list, the cart badge, the side option lists and the horizontal type strip. Filter picks
 * from the side lists, the strip, the search box, back presses and the comeInCat extra end in
 * afterSearchPicked, which updates the title and hint and reloads.
 */
package com.gartafen.smarkbtv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the adapter callbacks itself, so row buttons and type-strip taps come
 * straight back here through onButtonClickListner and onItemClick.
 */
public class marketList extends AppCompatActivity implements AsyncResponse,
        android.widget.SearchView.OnQueryTextListener,
        marketAdapter.customButtonListener,
        searchOptionAdapter.customButtonListener,
        marketlistTypeRecycler.ItemClickListener {

    private static final String TAG = "marketList";
    /**
     * Intent extra key; EXTRA_itemID below holds the identical string, so an intent carrying both
     * keys would keep only one value.
     */
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    final public static String EXTRA_itemID = "com.newthinktank.myfristapp.message";
    /**
     * Item rows from the latest load. Each News holds a left item and a right item (fields ending
     * 1 and 2), matching the left and right share actions.
     */
    ArrayList<News> newsList;
    ArrayList<News> newsListSearchOption1;
    ArrayList<News> newsListSearchOption2;
    ProgressDialog dialog;
    ListView list;
    ListView seachOptionlist1;
    ListView seachOptionlist2;
    searchOptionAdapter adapterSearch;
    TextView topic;
    /**
     * jArray is element 0 of the reply (the item pairs). jArrayOrg is the whole parsed reply, kept
     * so later steps can read elements 1 and 3 to 6.
     */
    JSONArray jArray;
    JSONArray jArrayOrg;
    SearchView user_search;
    ArrayList<News> filteredNewsList = new ArrayList<>();
    String unm;
    String pass;
    int joinCount = 0;
    int mCartItemCount = 0;
    View view;
    MenuItem carItem;
    MenuItem searchItem;
    TextView textCartItemCount;
    Toolbar toolbar;
    /**
     * First-level category names, taken from reply element 3. They are loaded once, and the empty
     * array set in onCreate is what marks the first load.
     */
    JSONArray jArraySearchOption1;
    /**
     * Reply element 4: its first object maps each first-level name to a JSON string that lists
     * that name's second-level names.
     */
    JSONArray jArraySearchOption2;
    /**
     * The second-level names shown at the moment, so a tap on row i can read name i back.
     */
    JSONArray jArraySearchOptionTempHoldOption2;
    /**
     * Current first- and second-level filters, sent as searchWord2 and searchWord3; an empty
     * string means no filter at that level.
     */
    String searchIndexClick1 = "";
    String searchIndexClick2 = "";
    RelativeLayout searchOptionView;
    /**
     * Category passed in by the opening intent. It is applied once after the first reply and then
     * reset to empty.
     */
    String comeInCat;
    String shopName;
    /**
     * Reply element 5 holds the top-level entries for the type strip. Element 6 is an object keyed
     * by first-level name that gives each name's sub-entries.
     */
    JSONArray jsonSearchCollection;
    JSONObject jsonSearchCollection2;
    int pageNum = 1;
    private BottomNavigationView bottomNavigationView;
    RecyclerView recyclerView;
    private marketlistTypeRecycler horiAdapter;
    /**
     * Row layout for the item list; a reply whose shop object has shopStyle "1" switches it to
     * row3_2.
     */
    int shopStyle = R.layout.row3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before any load, so loadTableView sees length 0 and fills it from the first reply.
        jArraySearchOption1 = new JSONArray();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_list);


        recyclerView = findViewById(R.id.typelist);
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(marketList.this, LinearLayoutManager.HORIZONTAL, false);


        recyclerView.setLayoutManager(horizontalLayoutManagaer);


        // The stored login comes from the "Login" preferences; an absent value reads as an empty
        // string.
        SharedPreferences prefs = this.getSharedPreferences("Login", Context.MODE_PRIVATE);
        unm = prefs.getString("Unm", "");
        pass = prefs.getString("Psw", "");

        // comeInCat stays empty unless the intent carries a non-empty "comeInCat" extra.
        comeInCat = "";
        Intent intent2 = getIntent();
        String incomingCat = intent2.getStringExtra("comeInCat");
        if (incomingCat != null && !incomingCat.equals("")) {
            comeInCat = incomingCat;
        }
        //启动进度条
        this.setProgressBarIndeterminateVisibility(true);

        toolbar = findViewById(R.id.toolbar2);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.Gray_button));

        // The menu is inflated straight into the toolbar and the action bar is hidden below, so
        // onCreateOptionsMenu has nothing to inflate.
        toolbar.inflateMenu(R.menu.menu_news_list);

        //查詢
        searchItem = toolbar.getMenu().findItem(R.id.search_id);
        user_search = (android.widget.SearchView) searchItem.getActionView();


        //设置文字颜色
        int searchEditId = user_search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // search_src_text is the SearchView's internal text field, found by resource name so its
        // colours can be set; afterSearchPicked uses the same lookup to change the hint.
        TextView textView = user_search.findViewById(searchEditId);
        textView.setTextColor(getResources().getColor(R.color.Gray95));
        textView.setHintTextColor(getResources().getColor(R.color.Gray25));

        //查詢框 查詢事件
        user_search.setOnQueryTextListener(new  android.widget.SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                afterSearchPicked(query);
                return false;
            }

            public boolean onQueryTextChange(String query) {
                return false;
            }
        });

        // Expanding is always allowed; collapsing also hides the option panel and clears the
        // search field's focus.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchOptionView.setVisibility(View.GONE);
                user_search.clearFocus();
                return true;
            }
        });


        // The same expression stores the cart menu item in carItem and takes its action view,
        // which holds the badge that setupBadge updates.
        View actionView =  MenuItemCompat.getActionView(carItem = toolbar.getMenu().findItem(R.id.action_cart));
        textCartItemCount = actionView.findViewById(R.id.cart_badge);

        // mCartItemCount is still 0 here, so the badge starts hidden until a load or an
        // add-to-cart reports a count.
        setupBadge();

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The cart opens only when MainActivity.checklogIn passes for this activity.
                if(MainActivity.checklogIn(marketList.this)) {
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    Intent intent = new Intent(marketList.this, marketCart.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });

        // Tapping the search item toggles the option panel. searchOptionView is assigned further
        // down, but this listener only runs on a later tap, after onCreate has set it.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                toolbar.getRootView().performHapticFeedback( HapticFeedbackConstants.LONG_PRESS);

                int id = item.getItemId();

                if (id == R.id.search_id) {
                    if (searchOptionView.getVisibility() == View.VISIBLE) {
                        searchOptionView.setVisibility(View.GONE);
                    } else {
                        searchOptionView.setVisibility(View.VISIBLE);
                    }
                }
                // Returning false does not report the click as consumed.
                return false;
            }
        });


        getSupportActionBar().hide();

        searchOptionView = findViewById(R.id.searchOptionView);
        searchOptionView.setVisibility(View.GONE);

        list = findViewById(R.id.marketListView);

        //searchOption
        seachOptionlist1 = findViewById(R.id.searchOptionListView1);
        seachOptionlist2 = findViewById(R.id.searchOptionListView2);
        // First load, with no text query and no filters picked; comeInCat, if given, is applied
        // once this reply arrives.
        loadTableView("");


        // Pull-to-refresh reloads with an empty text query but keeps the current filters, since
        // loadTableView reads them from fields. The refresh spinner stops at once because
        // loadTableView shows its own dialog.
        final SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        loadTableView("");

                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    /**
     * Same behaviour as the anonymous listener set on the search view in onCreate.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        afterSearchPicked(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Dispatches row actions by their action string. value carries the item id for addcart and
     * godetail, and position is the row in the list.
     */
    @Override
    public void onButtonClickListner(int position,String value,String action, View view) {

        view.performHapticFeedback( HapticFeedbackConstants.LONG_PRESS);

        // An add-to-cart goes ahead only after MainActivity.checklogIn passes.
        if(Objects.equals(action, "addcart")){
            if(MainActivity.checklogIn(this))
                addToCart(value);
        }
        if(Objects.equals(action,"shareimage1")){
            shareImage(position,"left");
        }
        if(Objects.equals(action,"shareimage2")){
            shareImage(position,"right");
        }
        if(Objects.equals(action,"godetail")){
            Intent intent = new Intent(this,marketItemDetail.class);
            intent.putExtra("name1", value);
            startActivity(intent);
            overridePendingTransition(R.anim.enter,R.anim.exit);
        }
        // From the option list: marks the name at position as the first-level pick, tells the
        // adapter to redraw and fills the second-level list. Unlike a side-list tap, this does not
        // reload the items.
        if(Objects.equals(action,"searchShow")){
            try {
                searchIndexClick1 = jArraySearchOption1.getString(position);
                adapterSearch.notifyDataSetChanged();
                searchOption2(jArraySearchOption1.getString(position), jArraySearchOption2);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }
    /**
     * Returns the row view for pos. A visible row is taken from the ListView's children; any other
     * row is built fresh by the adapter. Example: first visible 5 with 4 children covers rows 5 to
     * 8, so pos 7 gives child 2 and pos 10 gets a new view from getView.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
    private void shareImage(int pos,String side) {
        // Installs a VM policy with nothing enabled, which drops any StrictMode VM checks in
        // effect while the image is shared.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        View view = getViewByPosition(pos,list);
        ImageView itemImage1;
        // side picks which of the row's two images is shared: "left" uses itemImage1, anything
        // else uses itemImage1_2.
        if(Objects.equals(side,"left")) {

            itemImage1 = view.findViewById(R.id.itemImage1);
        }else{
            itemImage1 = view.findViewById(R.id.itemImage1_2);
        }
        // The image comes from the view's drawing cache and is compressed to JPEG at quality 100.
        itemImage1.buildDrawingCache();
        Bitmap bitmap = itemImage1.getDrawingCache();


        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The image goes to one fixed file in internal storage, so each share overwrites the last
        // one. If writing fails, the share still goes ahead with whatever the file holds.
        File f = new File(getFilesDir(), "temporary_file.jpg");
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file is exposed through the FileProvider registered as the package name plus
        // ".fileprovider". The read grant lets the receiving app open that URI.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    /**
     * Posts the stored login to marketAddCart.php, with the item id and the stored shopSubType in
     * the query string. A spinner that a touch outside cannot dismiss stays up until a reply or
     * failure, and the reply text decides which dialog appears.
     */
    private void addToCart(final String itemID) {

        dialog = new ProgressDialog(marketList.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); //樣式
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true); //不明確的
        dialog.setCanceledOnTouchOutside(false); //外部取消
        dialog.show();


        SharedPreferences prefs = this.getSharedPreferences(
                "Login", Context.MODE_PRIVATE);
        String unmm = prefs.getString("Unm", "");
        String pww = prefs.getString("Psw", "");

        SharedPreferences prefs2 = this.getSharedPreferences(
                "Login", Context.MODE_PRIVATE);
        String addServer = prefs2.getString("severLink", "");


        String url1 = "marketAddCart.php?itemID=" + itemID + "&subShop=" + prefs.getString("shopSubType", "");
        String url = addServer + url1;
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", unmm, "loginPW", pww), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                if (dialog != null) {
                    //結束 ProgressBar: Loading..
                    dialog.dismiss();
                }
                // Removes each pair of spaces, so a reply of "  3" parses as 3; a single leftover
                // space would still make the reply non-numeric.
                String response = new String(responseBody, StandardCharsets.UTF_8).replaceAll("  ", "");


                try {
                    // A positive number is the new cart total: the badge takes it and a done
                    // dialog offers Close or go-to-cart. Zero or a negative number shows no
                    // dialog.
                    int errortag = Integer.parseInt(response);
                    if (errortag > 0) {

                        mCartItemCount = errortag;
                        setupBadge();

                        AlertDialog.Builder builder = new AlertDialog.Builder(marketList.this);
                        builder.setMessage(R.string.add_cart_complete_msg).setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                }
                        ).setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(marketList.this, marketCart.class);
                                startActivity(intent);
                                overridePendingTransition( R.anim.enter,R.anim.exit);
                                dialog.dismiss();

                            }
                        }

                        ).
                                setTitle(R.string.add_cart_complete_topic_done).create();
                        builder.show();
                    }

                } catch (NumberFormatException e) {

                    // Non-numeric replies: "had" means the item is already in the cart (same done
                    // title, different message). "outofstock" and any other text show a failure
                    // dialog.
                    if (Objects.equals(response, "had")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(marketList.this);

                        builder.setMessage(R.string.add_cart_complete_msg_added).setPositiveButton(R.string.Close,

                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                    }
                                }
                        ).setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(marketList.this, marketCart.class);
                                startActivity(intent);
                                overridePendingTransition( R.anim.enter,R.anim.exit);
                                dialog.dismiss();

                            }
                        }

                        ).
                                setTitle(R.string.add_cart_complete_topic_done).create();
                        builder.show();

                    }else if(Objects.equals(response, "outofstock")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(marketList.this);
                        builder.setMessage(R.string.add_cart_complete_msg_outofstock).setPositiveButton(R.string.Close,

                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                    }
                                }
                        ).setTitle(R.string.add_cart_complete_topic_fail).create();

                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(marketList.this);
                        builder.setMessage(R.string.add_cart_complete_msg_fail).setPositiveButton(R.string.Close,

                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                    }
                                }
                        ).setTitle(R.string.add_cart_complete_topic_fail).create();

                        builder.show();
                    }
                }

            }

            @Override
            public void onStart() {
                // called before request is started
            }

            // A retry only closes the spinner; the request carries on, and the later callbacks
            // find the dialog already dismissed.
            @Override
            public void onRetry(int retryNo) {
                if (dialog != null) {
                    //結束 ProgressBar: Loading..
                    dialog.dismiss();
                }

            }

            // A network or HTTP failure shows the no-network dialog, which nonetwork skips once
            // the activity is finishing.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                nonetwork();
                if (dialog != null) {
                    //結束 ProgressBar: Loading..
                    dialog.dismiss();
                }
            }



        });


    }


    /**
     * Required by AsyncResponse; results delivered here are ignored.
     */
    @Override
    public void processFinish(StringBuilder result3, String tag2) {


    }

    /**
     * Hides the badge when the count is 0; otherwise it shows the count capped at 99, so 150
     * displays "99". Does nothing while textCartItemCount is null.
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


    protected boolean isAlwaysExpanded() {
        return false;
    }

    /**
     * Returning true without inflating leaves the options menu empty; the items live in the
     * toolbar set up in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return true;
    }


    public boolean onClose() {

        return false;
    }

    //Filter //search list

    public void filterProductArray(String query) {

        // A row matches when its location contains the query ignoring case, or its short time
        // contains the query exactly, so "SHOE" matches a location "Shoe store". An empty query
        // restores the full newsList. The adapters built here get no button listener.
        if (query.length() > 0) {


            filteredNewsList.clear();
            for (int i = 0; i < newsList.size(); i++) {

                if (newsList.get(i).getLocation().toLowerCase().contains(query.toLowerCase()) || newsList.get(i).getShortTime().contains(query)) {
                    filteredNewsList.add(newsList.get(i));
                }
            }

            marketAdapter adapter = new marketAdapter(getApplicationContext(), shopStyle, filteredNewsList);
            list.setAdapter(adapter);
        } else {
            marketAdapter adapter = new marketAdapter(getApplicationContext(), shopStyle, newsList);
            filteredNewsList.clear();
            list.setAdapter(adapter);
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.getStringExtra("query");
        }
    }

    /**
     * Fills the second-level list for the first-level name query by parsing the JSON string stored
     * under that key in the first object of jArraySearchOption2. An empty query leaves the list
     * empty, which is how picks and back presses clear it. A missing key throws JSONException,
     * which is logged and also leaves the list empty.
     */
    private void searchOption2(String query, JSONArray jArraySearchOption2) {
        newsListSearchOption2.clear();

        if (query.length() > 0) {
            try {

                JSONObject c = jArraySearchOption2.getJSONObject(0);
                jArraySearchOptionTempHoldOption2 = new JSONArray(c.getString(query));
                for (int i = 0; i < jArraySearchOptionTempHoldOption2.length(); i++) {
                    News n = new News();
                    n.setKey1(jArraySearchOptionTempHoldOption2.getString(i));
                    newsListSearchOption2.add(n);

                }
            } catch (JSONException f) {
                f.printStackTrace();
            }
        }

        searchOptionAdapter2 adapter = new searchOptionAdapter2(getApplicationContext(), R.layout.row6, newsListSearchOption2);
        seachOptionlist2.setAdapter(adapter);

        ///set click///
        seachOptionlist2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // A tap on row i makes the i-th stored second-level name the filter and reloads
            // through afterSearchPicked with no text query.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    searchIndexClick2 = jArraySearchOptionTempHoldOption2.getString(position);
                    afterSearchPicked("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Sets the toolbar title and the search hint from the query and both filters, closes the
     * search panel and reloads. Example: query "red" with filters "Men" and "Shoes" gives the
     * title "red in Men Shoes" and the hint " in Men Shoes"; with an empty query the title is just
     * "Men Shoes".
     */
    private void afterSearchPicked(String query) {


        if (query.length() == 0) {
            toolbar.setTitle(searchIndexClick1 + " " + searchIndexClick2);
        } else {
            toolbar.setTitle(query + " " + "in" + " " + searchIndexClick1 + " " + searchIndexClick2);
        }
        int searchEditId = user_search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);

        TextView textView = user_search.findViewById(searchEditId);
        String newQerry = " " + "in" + " " + searchIndexClick1 + " " + searchIndexClick2;
        textView.setHint(newQerry);


        searchOptionView.setVisibility(View.GONE);
        user_search.clearFocus();
        // If the search field is expanded, collapsing it also runs the collapse listener from
        // onCreate.
        searchItem.collapseActionView();
        loadTableView(query);
    }

    /**
     * Rebuilds the screen from one marketList.php reply for the text query qerry and the current
     * filters. Reply elements: 0 item pairs, 1 shop object, 3 first-level names, 4 second-level
     * map, 5 and 6 type-strip entries.
     */
    public void loadTableView(String qerry) {


        dialog = new ProgressDialog(marketList.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); //樣式
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true); //不明確的
        dialog.setCanceledOnTouchOutside(false); //外部取消

        SharedPreferences prefs = this.getSharedPreferences(
                "Login", Context.MODE_PRIVATE);


        dialog.show();

        String unm = prefs.getString("Unm", "");
        String pass = prefs.getString("Psw", "");

        SharedPreferences prefs3 = this.getSharedPreferences(
                "Login", Context.MODE_PRIVATE);
        String addServer = prefs3.getString("severLink", "");

        // Language code: "stringChi" when the stored lang is "zh", otherwise "stringEng".
        String lange = "stringEng";
        if (getSharedPreferences("Login", MODE_PRIVATE).getString("lang", "").equals("zh")) {
            lange = "stringChi";
        }

        // The three search words are URI-encoded, so "red shoes" is sent as "red%20shoes"; the
        // server link and shopSubType are appended as stored.
        String url = addServer + "marketList.php?languge=" + lange + "&searchWord=" + Uri.encode(qerry) + "&searchWord2=" + Uri.encode(searchIndexClick1) + "&searchWord3=" + Uri.encode(searchIndexClick2) + "&subShop=" + prefs.getString("shopSubType", "") ;

        // Fresh lists for each load; the empty adapter set just below blanks the item list while
        // the request runs.
        newsList = new ArrayList<News>();
        newsListSearchOption1 = new ArrayList<News>();
        newsListSearchOption2 = new ArrayList<News>();

        //refresh
        marketAdapter adapter = new marketAdapter(getApplicationContext(), shopStyle, newsList);
        list.setAdapter(adapter);

        AsyncHttpClient client = new AsyncHttpClient();
        // The login name and password go as POST form fields, while the query and filters travel
        // in the URL.
        client.post(url, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {


                ///結束Loading
                if (dialog != null) {
                    //結束 ProgressBar: Loading..
                    dialog.dismiss();
                }

                String response = new String(binaryData, StandardCharsets.UTF_8);
                try {

                    // If the reply is not a JSON array, or element 0 or a row lacks a key, control
                    // jumps to the catch with newsList holding the rows parsed so far.
                    jArrayOrg = new JSONArray(response);
                    try {
                        // A missing shop object or shopStyle is only logged, so the items still
                        // parse. shopStyle is never set back here, so once it is row3_2 it stays
                        // that way for later loads.
                        JSONObject c = jArrayOrg.getJSONObject(1);
                        String shopStyleCode = c.getString("shopStyle");
                        if(Objects.equals(shopStyleCode,"1")) {
                            shopStyle = R.layout.row3_2;

                        }

                    } catch (JSONException eee) {
                        eee.printStackTrace();
                    }
                    jArray = new JSONArray();


                    jArray = jArrayOrg.getJSONArray(0);


                    for (int i = 0; i < jArray.length(); i++) {
                        News n = new News();
                        JSONObject jsonobject = jArray.getJSONObject(i);
                        n.setItemID1(jsonobject.getString("itemID1"));
                        n.setItemDetail1(jsonobject.getString("itemDetail1"));
                        n.setItemDetail12(jsonobject.getString("itemDetail12"));
                        n.setItemDetail13(jsonobject.getString("itemPriceCurr1"));
                        n.setItemPrice1(jsonobject.getString("itemPrice1"));
                        n.setItemPriceOrg1(jsonobject.getString("itemPriceOrg1"));
                        // The image URL is built from the server link and the item id: item "42"
                        // gives server + "image/" + appID + "_shopitem_42_1.png". The pair's
                        // second item is built the same way.
                        n.setItemImage1(String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "image/" + getString(R.string.appID) + "_shopitem_" + jsonobject.getString("itemID1") + "_1.png"));
                        n.setItemID2(jsonobject.getString("itemID2"));
                        n.setItemDetail2(jsonobject.getString("itemDetail2"));
                        n.setItemDetail22(jsonobject.getString("itemDetail22"));
                        n.setItemDetail23(jsonobject.getString("itemPriceCurr2"));
                        n.setItemPrice2(jsonobject.getString("itemPrice2"));
                        n.setItemPriceOrg2(jsonobject.getString("itemPriceOrg2"));
                        n.setItemImage2(String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "image/" + getString(R.string.appID) + "_shopitem_" + jsonobject.getString("itemID2") + "_1.png"));

                        newsList.add(n);


                    }


                } catch (JSONException e) {
                    // The no-network dialog is shown, and the method stops only if no reply has
                    // ever parsed. After an earlier success, jArrayOrg still holds that older
                    // reply, and the steps below read it.
                    e.printStackTrace();
                    nonetwork();
                    if (jArrayOrg == null) {
                        return;
                    }
                }


                // The button listener is attached here, so row actions work once a load has come
                // back.
                marketAdapter adapter = new marketAdapter(getApplicationContext(), shopStyle, newsList);

                adapter.setCustomButtonListner(marketList.this);
                list.setAdapter(adapter);

                try {


                    // The shop title fills the toolbar only while the title is empty, so a title
                    // set by afterSearchPicked is kept. A non-empty cartTotal replaces the badge
                    // count.
                    JSONObject c = jArrayOrg.getJSONObject(1);
                    shopName = c.getString("shopTitle");
                    if (toolbar.getTitle().length() == 0) {
                        toolbar.setTitle(shopName);
                    }
                    if(c.getString("cartTotal").length()>0) {
                        mCartItemCount = Integer.parseInt( c.getString("cartTotal"));
                        setupBadge();
                    }

                    // The first-level names and their adapter are set up only on the first load;
                    // later loads reuse them, so filtering does not shrink the side list.
                    if(jArraySearchOption1.length()==0) {

                        jArraySearchOption1 = jArrayOrg.getJSONArray(3);
                        adapterSearch = new searchOptionAdapter(getApplicationContext(), R.layout.row4, newsListSearchOption1);
                        seachOptionlist1.setAdapter(adapterSearch);
                        adapterSearch.setCustomButtonListner(marketList.this);
                    }
                    // The reply is parsed a second time to take element 4 as the second-level map.
                    jArraySearchOption2 = new JSONArray(response);
                    jArraySearchOption2 = jArraySearchOption2.getJSONArray(4);


                    // The first-level names are copied into News rows for the option list on each
                    // load.
                    for (int i = 0; i < jArraySearchOption1.length(); i++) {
                        News n = new News();
                        n.setKey1(jArraySearchOption1.getString(i));
                        newsListSearchOption1.add(n);
                    }
                    //searchOption json
                    jsonSearchCollection = new JSONArray();
                    jsonSearchCollection = jArrayOrg.getJSONArray(5);
                    jsonSearchCollection2 = new JSONObject();
                    jsonSearchCollection2 = jArrayOrg.getJSONObject(6);

                    // With no first-level pick, the strip shows element 5's entries. Otherwise it
                    // shows the sub-entries stored under the picked name in element 6, each given
                    // an itemType copied from itemType2. Every entry gets its index as
                    // "cellpostiion" and reaches the adapter as a JSON string.
                    if (searchIndexClick1.length() == 0) {
                        ArrayList<String> topTypeTitle = new ArrayList<>();

                        for(int i = 0 ; i < jsonSearchCollection.length();i++) {
                            JSONObject collectionType = jsonSearchCollection.getJSONObject(i);
                            collectionType.put("cellpostiion",i);
                            topTypeTitle.add(collectionType.toString());
                        }
                        ArrayList<Integer> viewColors = new ArrayList<>();
                        horiAdapter = new marketlistTypeRecycler(marketList.this, viewColors, topTypeTitle);
                        horiAdapter.layoutID = R.layout.recyclerview_marketlist_toptype;
                        horiAdapter.setClickListener(marketList.this);

                        recyclerView.setNestedScrollingEnabled(false);

                        recyclerView.setAdapter(horiAdapter);

                    } else {
                        JSONArray subCollection = jsonSearchCollection2.getJSONArray(searchIndexClick1);
                        ArrayList<String> topTypeTitle = new ArrayList<>();
                        for(int i = 0 ; i < subCollection.length();i++) {
                            JSONObject collectionType = subCollection.getJSONObject(i);
                            collectionType.put("cellpostiion",i);
                            collectionType.put("itemType",subCollection.getJSONObject(i).getString("itemType2"));
                            topTypeTitle.add(collectionType.toString());
                        }
                        ArrayList<Integer> viewColors = new ArrayList<>();
                        horiAdapter = new marketlistTypeRecycler(marketList.this, viewColors, topTypeTitle);
                        horiAdapter.layoutID = R.layout.recyclerview_marketlist_toptype;
                        horiAdapter.setClickListener(marketList.this);

                        recyclerView.setNestedScrollingEnabled(false);

                        recyclerView.setAdapter(horiAdapter);
                    }




                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Side-list row 0 clears the first-level filter and so serves as the no-filter
                // entry; any other row picks that name. Either way the second level is cleared,
                // the items reload and the second-level list empties.
                seachOptionlist1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        try {
                            if (position == 0) {
                                searchIndexClick1 = "";
                            } else {
                                searchIndexClick1 = jArraySearchOption1.getString(position);
                            }
                            searchIndexClick2 = "";
                            afterSearchPicked("");
                            adapterSearch.notifyDataSetChanged();
                            searchOption2("", jArraySearchOption2);
                            toolbar.setTitle(searchIndexClick1 + " " + searchIndexClick2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // comeInCat is applied once after the first reply, as if that name were picked
                // from the side list, which starts a second load. It is then cleared so later
                // replies skip this step. Any exception here is swallowed.
                try {
                    if (!(comeInCat.equals(""))) {
                        searchIndexClick1 = comeInCat;
                        searchIndexClick2 = "";
                        afterSearchPicked("");
                        adapterSearch.notifyDataSetChanged();
                        searchOption2("", jArraySearchOption2);
                        toolbar.setTitle(searchIndexClick1 + " " + searchIndexClick2);
                        comeInCat = "";
                    }
                }catch (Exception eeee){
                }
            }


            // A retry only closes the spinner; the request itself continues.
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null) {
                    //結束 ProgressBar: Loading..
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

                nonetwork();
                if (dialog != null) {
                    //結束 ProgressBar: Loading..
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Back steps out one level at a time. An open search panel closes first. Next, a picked second
     * level is cleared and the items reload, and then a picked first level is cleared. Only with
     * nothing picked does the activity close, using the slide animation.
     */
    @Override
    public void onBackPressed() {
        if (searchOptionView.getVisibility() == View.VISIBLE) {
            searchOptionView.setVisibility(View.GONE);
            user_search.clearFocus();
            searchItem.collapseActionView();
        } else if (searchIndexClick2.length() > 0 && searchIndexClick1.length() > 0) {
            searchIndexClick2 = "";
            afterSearchPicked("");
            adapterSearch.notifyDataSetChanged();
            searchOption2("", jArraySearchOption2);
            toolbar.setTitle(searchIndexClick1 + " " + searchIndexClick2);
        }
        else if (searchIndexClick1.length() > 0) {
            // performItemClick runs the side list's click listener set in loadTableView, whose row
            // 0 branch clears the first-level filter; the row view passed in is built fresh by the
            // adapter.
            seachOptionlist1.performItemClick(seachOptionlist1.getAdapter().getView(0, null, null), 0, 0);
        }
        else {

            super.onBackPressed();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }

    }

    /**
     * Once the activity is finishing, no dialog is shown, since its window is closing.
     */
    public void nonetwork() {
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(marketList.this);

        builder.setMessage(R.string.nonetwork_word).setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }
        ).
                setTitle(R.string.nonetwork_title).create();
        builder.show();

    }

    /**
     * Strip tap. With no first-level pick, strip position p is forwarded as side-list row p, so
     * strip entries are taken to line up with side-list rows. With a first level picked, the
     * itemType2 of the p-th sub-entry becomes the second-level filter and the items reload.
     * childPosition is not used.
     */
    @Override
    public void onItemClick(View view, int position,int childPosition) {
        if(searchIndexClick1.length()==0) {

            seachOptionlist1.performItemClick(seachOptionlist1.getAdapter().getView(position, null, null), position, position);
        } else{


            try {
                JSONArray subCollection = jsonSearchCollection2.getJSONArray(searchIndexClick1);
                JSONObject collectionType = subCollection.getJSONObject(position);
                searchIndexClick2 = collectionType.getString("itemType2");

                afterSearchPicked("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
