/*
 * Shows a two-column list of shop items loaded from the server, with a horizontal bar of
 * categories and sub-types, a search box, a cart badge, and per-item add-to-cart, share and detail
 * actions. onCreate reads the saved login and the starting intent, wires the toolbar, and calls
 * loadTableView. That method posts to marketList.php and splits the JSON reply by index: 0 for
 * item rows, 1 for shop title and cart total, 3 to 6 for category and sub-type lists. The chosen
 * category and sub-type live in searchIndexClick1 and searchIndexClick2. Adapter taps, search
 * submits and the back key change them, and afterSearchPicked then reloads.
 */
package com.gartafen.smarkbtv;

import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.ListView;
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
 * The activity is the callback target for the row buttons of eventAdapter, the option buttons of
 * searchOptionAdapter, and taps on the marketlistTypeRecycler type bar, so all list interaction
 * comes back through its methods.
 */
public class eventList extends  AppCompatActivity implements AsyncResponse,
        SearchView.OnQueryTextListener,
        eventAdapter.customButtonListener
        ,searchOptionAdapter.customButtonListener
        ,marketlistTypeRecycler.ItemClickListener {


    private static final String TAG = "marketList";
    /**
     * Row array taken from index 0 of the latest reply; each element describes one list row
     * holding two items.
     */
    JSONArray jArray;
    private BottomNavigationView bottomNavigationView;
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_itemID = "com.newthinktank.myfristapp.message";
    /**
     * The AsyncResponse callback has an empty body; every request in this activity uses
     * AsyncHttpClient handlers instead.
     */
    @Override
    public void processFinish(StringBuilder output,String processType) {

    }
    /**
     * Filled by filterProductArray with the rows that match its text, and cleared when that text
     * is empty.
     */
    ArrayList<News> filteredNewsList = new ArrayList<News>();
    ProgressDialog dialog;
    ListView list;
    /**
     * Rebuilt from scratch by every loadTableView call, so a new reply replaces the rows instead
     * of adding to them.
     */
    ArrayList<News> newsList;
    /**
     * Category entries built from jArraySearchOption1 on each load, one News per name with the
     * name stored as key1.
     */
    ArrayList<News> newsListSearchOption1;
    /**
     * Sub-type entries for the chosen category, rebuilt by searchOption2.
     */
    ArrayList<News> newsListSearchOption2;
    int joinCount=0;

    /**
     * Whole parsed reply. If a later reply fails to parse, the value from the earlier load stays
     * and is used again.
     */
    JSONArray jArrayOrg;
    String shopName;
    SearchView user_search;
    MenuItem searchItem;

    MenuItem carItem;
    /**
     * Cart total shown on the badge, taken from the reply's cartTotal or from a numeric
     * add-to-cart reply; setupBadge reads it.
     */
    int mCartItemCount = 0;
    TextView textCartItemCount;
    Toolbar toolbar;
    RecyclerView recyclerView;
    private marketlistTypeRecycler horiAdapter;
    /**
     * Category names from reply index 3. They are taken only while this array is empty, so the
     * first successful load fixes the list.
     */
    JSONArray jArraySearchOption1;
    /**
     * Reply index 4. Its first object maps each category name to that category's sub-type names.
     */
    JSONArray jArraySearchOption2;
    JSONArray jArraySearchOptionTempHoldOption2;
    searchOptionAdapter adapterSearch;
    View view;
    /**
     * Chosen category and sub-type. An empty string means none. loadTableView sends them as
     * searchWord2 and searchWord3.
     */
    String searchIndexClick1= "";
    String searchIndexClick2= "";
    /**
     * Category passed in by the starting intent. It is applied once after the first reply and then
     * cleared.
     */
    String comeInCat;
    /**
     * Reply index 5, one JSON object per category tile in the type bar.
     */
    JSONArray jsonSearchCollection;
    /**
     * Reply index 6, mapping each category name to an array of sub-type objects that carry
     * itemType2.
     */
    JSONObject jsonSearchCollection2;
    TextView topic;
    String unm;
    String pass;
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be non-null before the first reply arrives, because loadTableView checks its length
        // to decide whether to take categories from the reply.
        jArraySearchOption1 =  new JSONArray();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventbook_list);

        recyclerView = findViewById(R.id.typelist);
        // Horizontal, non-reversed layout, so the category or sub-type tiles scroll sideways above
        // the item list.
        LinearLayoutManager llm = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(llm);


        // The "Login" preferences hold the credentials, the server base link ("severLink"), the
        // language and the sub-shop. Each request reads them again.
        SharedPreferences sp = this.getSharedPreferences("Login",MODE_PRIVATE);
        unm = sp.getString("Unm","");
        pass = sp.getString("Psw","");
        comeInCat = "";

        Intent intent = getIntent();
        if (intent.getStringExtra("comeInCat")!=null) {
            comeInCat = intent.getStringExtra("comeInCat");
        }
        if (intent.getStringExtra("comeInToIndex2ID") != null) {// the event tapped on the home screen
            // The detail screen opens at once on top of this list, which keeps loading beneath it,
            // so backing out of the detail lands here.
            startActivity(new Intent(this, marketItemDetail.class).putExtra("name1", intent.getStringExtra("comeInToIndex2ID")));
        }

        setProgressBarIndeterminateVisibility(true);
        toolbar = findViewById(R.id.toolbar2);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.Gray_button));
        toolbar.inflateMenu(R.menu.menu_news_list);
        searchItem = toolbar.getMenu().findItem(R.id.search_id);
        user_search =(SearchView) searchItem.getActionView();

        // Finds the platform's text field inside the SearchView by its resource name so the text
        // and hint colours can be set. afterSearchPicked repeats this lookup to set the hint.
        int searchSrcTextId = user_search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchEditText = user_search.findViewById(searchSrcTextId);
        searchEditText.setTextColor(getResources().getColor(R.color.Gray95));
        searchEditText.setHintTextColor(getResources().getColor(R.color.Gray25));
        // Submitting runs afterSearchPicked. Returning false lets the SearchView go on with its
        // default handling. Text changes trigger no filtering.
        user_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String newText) {
                afterSearchPicked(newText);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                user_search.clearFocus();
                return true;

            }
        });

        // The cart item uses a custom action view. Its badge starts hidden because setupBadge sees
        // a count of zero until a reply sets the total.
        carItem = toolbar.getMenu().findItem(R.id.action_cart);
        View rootView = MenuItemCompat.getActionView(carItem);
        textCartItemCount = rootView.findViewById(R.id.cart_badge);

        setupBadge();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart opens only when MainActivity.checklogIn returns true.
                if (MainActivity.checklogIn(eventList.this)) {
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    Intent intent = new Intent(eventList.this, marketCart.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });



        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                toolbar.getRootView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                if (item.getItemId() == R.id.search_id) {

                }

                return false;
            }
        });


        // toolbar2 is used as a standalone toolbar with its own menu, so the theme's support
        // action bar is hidden to avoid showing two bars.
        getSupportActionBar().hide();

        list =findViewById(R.id.marketListView);

        // First load with no search word; both selection strings are still empty here, so the
        // request asks for every item.
        loadTableView("");


        final SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadTableView("");
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onButtonClickListner(int position, String itemID, String purpose,View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if(Objects.equals(purpose, "addcart")) {
            if (MainActivity.checklogIn(this)) {
                addToCart(itemID);
            }
        }else if(Objects.equals(purpose, "shareimage1")) {
            shareImage(position,"left");
        }else if(Objects.equals(purpose, "shareimage2")) {
            shareImage(position,"right");
        }else if(Objects.equals(purpose, "godetail")) {
            Intent intent = new Intent(this, marketItemDetail.class);
            intent.putExtra("name1",itemID);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }else if(Objects.equals(purpose, "searchShow")) {
            try {
                // getString throws JSONException when position is past the end of the category
                // array; the catch below then leaves the selection unchanged.
                searchIndexClick1 = jArraySearchOption1.getString(position);

                adapterSearch.notifyDataSetChanged();

                searchOption2(jArraySearchOption1.getString(position), jArraySearchOption2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the on-screen child view when pos is visible, otherwise asks the adapter for a new
     * view with nothing to recycle. Example: first visible position 10 with 4 children covers 10
     * to 13, so pos 12 gives child index 2, while pos 20 builds a fresh view.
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

    private void shareImage(int position,String lr) {

        // Installs a VM policy with no checks enabled, replacing any policy set earlier in the
        // process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        ImageView imageView;
        View v = getViewByPosition(position, list);


        // "left" picks itemImage1; any other value picks itemImage1_2.
        if (Objects.equals(lr, "left")){
            imageView = v.findViewById(R.id.itemImage1);
        }else{
            imageView = v.findViewById(R.id.itemImage1_2);
        }
        Bitmap b;

        // The bitmap comes from the view's drawing cache, so it holds whatever the ImageView
        // currently shows. For an off-screen row that is a freshly built view.
        imageView.buildDrawingCache();
        b = imageView.getDrawingCache();

        Intent intent;
        intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/jpeg");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 is the maximum JPEG setting for Bitmap.compress.
        b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // A fixed name in the app's private files directory, so each share overwrites the previous
        // image.
        File f = new File(getFilesDir(), "temporary_file.jpg");
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // FileProvider.getUriForFile needs a provider whose authority is the package name plus
        // ".fileprovider", with the files directory among its paths; otherwise it throws
        // IllegalArgumentException. The read-grant flag lets the receiving app open the content
        // URI.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    /**
     * Posts the item id and sub-shop in the URL and the stored credentials as form fields. A
     * numeric reply is the new cart total and updates the badge; the words "had" and "outofstock"
     * and anything else each get their own dialog.
     */
    private void addToCart(String itemID) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait..." );
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences sp = this.getSharedPreferences("Login",MODE_PRIVATE);
        String unm = sp.getString("Unm","");
        String pass = sp.getString("Psw","");

        String url;
        SharedPreferences spfg = this.getSharedPreferences("Login",MODE_PRIVATE);
        String serverLink = spfg.getString("severLink","");
        // Uri.encode keeps ids and sub-shop names that contain spaces, '&' or '=' from breaking
        // the query string.
        url = "marketAddCart.php?itemID="+Uri.encode(itemID)+"&subShop="+Uri.encode(sp.getString("shopSubType",""));
        url = serverLink + url;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Hide Progress Dialog
                if (dialog!=null) { dialog.dismiss();}
                String responseText = new String(response, StandardCharsets.UTF_8);
                // Only runs of two spaces are removed. A reply of "  3" becomes "3" and parses,
                // but a single leading space or a newline makes parseInt fail, so the reply is
                // treated as a status word.
                String result = responseText.replaceAll("  ","");

                // A number is the new cart total; otherwise the server sends a status word
                try {
                    int cartCount = Integer.parseInt(result);


                    // A total of zero or less shows no dialog and leaves the badge as it was.
                    if (cartCount > 0) {
                        mCartItemCount = cartCount;
                        setupBadge();
                        AlertDialog.Builder builder = new AlertDialog.Builder(eventList.this);
                        builder.setMessage(R.string.add_cart_complete_msg)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(eventList.this, marketCart.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.enter, R.anim.exit);

                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.add_cart_complete_topic_done)
                                .create();

                        builder.show();
                    }
                }catch(NumberFormatException nfe){

                    // "had" shows the already-added message with the same go-to-cart shortcut;
                    // "outofstock" shows a failure title with only Close; any other text shows the
                    // generic failure message.
                    if(Objects.equals(result, "had")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(eventList.this);
                        builder.setMessage(R.string.add_cart_complete_msg_added)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(eventList.this, marketCart.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.enter, R.anim.exit);

                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.add_cart_complete_topic_done)
                                .create();

                        builder.show();
                    }else if (Objects.equals(result, "outofstock")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(eventList.this);
                        builder.setMessage(R.string.add_cart_complete_msg_outofstock)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.add_cart_complete_topic_fail)
                                .create();

                        builder.show();
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(eventList.this);
                        builder.setMessage(R.string.add_cart_complete_msg_fail)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.add_cart_complete_topic_fail)
                                .create();

                        builder.show();
                    }

                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog!=null) { dialog.dismiss();}

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Hide Progress Dialog
                nonetwork();
                if (dialog!=null) { dialog.dismiss();}

            }
        });
    }

    /**
     * The null check covers the case where the badge view was not found. A count of zero hides the
     * badge; any other count is shown capped at 99, so a total of 150 displays "99".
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

    @Override
    public boolean onQueryTextSubmit(String query) {
        afterSearchPicked(query);

        return false;
    }
    public boolean onClose () {
        return false;
    }
    /**
     * An empty text restores the full list. Otherwise a row matches when its location contains the
     * text ignoring case, or its short time contains the text exactly. Example: "park" matches the
     * location "Central PARK".
     */
    public void filterProductArray(String text) {


        if(text.length()>0){
            filteredNewsList.clear();
            for (int i = 0; i < newsList.size(); i++) {

                // Only the location comparison lowers case; the short-time comparison is
                // case-sensitive.
                if (newsList.get(i).getLocation().toLowerCase().contains(text.toLowerCase())||newsList.get(i).getShortTime().contains(text)) {
                    filteredNewsList.add(newsList.get(i));
                }
            }

            eventAdapter adapter = new eventAdapter(getApplicationContext(), R.layout.row_event, filteredNewsList);
            list.setAdapter(adapter);



        }else{
            eventAdapter adapter = new eventAdapter(getApplicationContext(), R.layout.row_event, newsList);
            filteredNewsList.clear();
            list.setAdapter(adapter);
        }

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void handleIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.getStringExtra("query");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Always clears the sub-type list first; with an empty index nothing is added back. Otherwise
     * it reads the entry for that category from the first object of reply index 4. Example:
     * {"Shoes":["Boots","Sandals"]} with "Shoes" yields two entries.
     */
    private void searchOption2(String searchIndex, JSONArray jArraySearchOptionTemp) {

        newsListSearchOption2.clear();
        if(searchIndex.length()>0){
            try {
                // Sub-types of the chosen category, keyed by the category name
                JSONObject objectSearch = jArraySearchOption2.getJSONObject(0);
                // getString returns an array value as its JSON text, so this parse works whether
                // the server sends the sub-types as a nested array or as a string holding one.
                jArraySearchOptionTempHoldOption2 = new JSONArray(objectSearch.getString(searchIndex));
                for (int i = 0; i < jArraySearchOptionTempHoldOption2.length(); i++) {
                    News option2 = new News();
                    option2.setKey1(jArraySearchOptionTempHoldOption2.getString(i));
                    newsListSearchOption2.add(option2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        searchOptionAdapter2 adapter2 = new searchOptionAdapter2(getApplicationContext(),R.layout.row6, newsListSearchOption2);
    }
    /**
     * Sets the title from the selection. Example: query "red", category "Shoes", no sub-type gives
     * "red in Shoes ". It then collapses the search box and reloads. The query goes only into this
     * one load, because refresh and back reload with an empty word.
     */
    private void afterSearchPicked(String query) {

        if (query.length()==0){
            toolbar.setTitle(searchIndexClick1+ " "+ searchIndexClick2);
        }else{
            toolbar.setTitle(query+ " in "+searchIndexClick1+ " "+ searchIndexClick2);
        }

        int searchSrcTextId = user_search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchEditText = user_search.findViewById(searchSrcTextId);
        String origString = " in " + searchIndexClick1+ " "+ searchIndexClick2;
        searchEditText.setHint(origString);

        user_search.clearFocus();
        searchItem.collapseActionView();
        loadTableView(query);
    }


    /**
     * Shows a blocking spinner, builds the list URL from the language, search word, both
     * selections and sub-shop, and posts the credentials. An empty adapter is set before the
     * request so old rows vanish during loading. The success handler rebuilds rows, title, badge
     * and type bar from the reply.
     */
    public void loadTableView(String searchKey) {
        String url = "";
        dialog = new ProgressDialog(eventList.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait..." );
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences sp = this.getSharedPreferences("Login",MODE_PRIVATE);
        String unm = sp.getString("Unm","");
        String pass = sp.getString("Psw","");


        String languageKey = "";
        SharedPreferences spfg = this.getSharedPreferences("Login",MODE_PRIVATE);
        String serverLink = spfg.getString("severLink","");
        String langPerfer = spfg.getString("lang","");
        // Only a saved language of "zh" selects "stringChi"; every other value, including none,
        // selects "stringEng".
        if (Objects.equals(langPerfer, "zh")){
            languageKey = "stringChi";
        }else{
            languageKey = "stringEng";
        }
        url = "marketList.php?languge="+Uri.encode(languageKey)+"&searchWord="+Uri.encode(searchKey)+"&searchWord2="+Uri.encode(searchIndexClick1)+"&searchWord3="+Uri.encode(searchIndexClick2)+"&subShop="+Uri.encode(sp.getString("shopSubType",""));
        url = serverLink+url;
        newsList = new ArrayList<News>();


        newsListSearchOption1 = new ArrayList<News>();
        newsListSearchOption2 = new ArrayList<News>();

        eventAdapter adapter = new eventAdapter(getApplicationContext(), R.layout.row_event, newsList);
        list.setAdapter(adapter);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Hide Progress Dialog
                if (dialog!=null) { dialog.dismiss();}

                String responseText = new String(response, StandardCharsets.UTF_8);


                try {
                    // Index 0 holds the item rows, two items per row
                    jArrayOrg = new JSONArray(responseText);
                    jArray = new JSONArray();
                    jArray = jArrayOrg.getJSONArray(0);
                    for (int i = 0; i < jArray.length(); i++) {

                        News item = new News();
                        JSONObject object = jArray.getJSONObject(i);

                            // Each row carries two items with keys ending in 1 and 2. A missing
                            // key throws, which skips the rest of the rows; rows parsed before it
                            // stay in newsList.
                            item.setItemID1(object.getString("itemID1"));
                            item.setItemDetail1(object.getString("itemDetail1"));
                            item.setItemDetail12(object.getString("itemDetail12"));
                            item.setItemDetail13(object.getString("itemPriceCurr1"));
                            item.setItemPrice1(object.getString("itemPrice1"));
                            item.setItemPriceOrg1(object.getString("itemPriceOrg1"));

                        // Image URL: server link, "image/", the appID string resource,
                        // "_shopitem_", the item id and "_1.png". Example: item id 57 gives
                        // <link>image/<appID>_shopitem_57_1.png.
                        item.setItemImage1(String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "image/" + getString(R.string.appID) + "_shopitem_" + object.getString("itemID1") + "_1.png"));


                        item.setItemID2(object.getString("itemID2"));
                        item.setItemDetail2(object.getString("itemDetail2"));
                        item.setItemDetail22(object.getString("itemDetail22"));
                        item.setItemDetail23(object.getString("itemPriceCurr2"));
                        item.setItemPrice2(object.getString("itemPrice2"));
                        item.setItemPriceOrg2(object.getString("itemPriceOrg2"));
                        item.setItemImage2(String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "image/" + getString(R.string.appID) + "_shopitem_" + object.getString("itemID2") + "_1.png"));
                        newsList.add(item);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    nonetwork();
                    // Processing stops only when no reply has ever parsed. Otherwise it continues
                    // with the partial rows and the newest jArrayOrg available.
                    if (jArrayOrg == null) {
                        return;
                    }
                }



                eventAdapter adapter = new eventAdapter(getApplicationContext(), R.layout.row_event, newsList);
                // Only this adapter gets the button listener, so row buttons work after a
                // completed reply but not in the empty adapter shown during loading.
                adapter.setCustomButtonListner(eventList.this);
                list.setAdapter(adapter);

                JSONObject object;

                try {
                    // Index 1 holds shop info and cart total
                    object = jArrayOrg.getJSONObject(1);
                    shopName = object.getString("shopTitle");
                    // The shop title fills the toolbar only when it is blank, so a title set by a
                    // search or category pick is kept.
                    if (toolbar.getTitle().length()==0){
                        toolbar.setTitle(shopName);
                    }

                    // An empty cartTotal leaves the current count and badge unchanged.
                    if(object.getString("cartTotal").length()>0) {
                        mCartItemCount = Integer.parseInt(object.getString("cartTotal"));
                        setupBadge();
                    }

                    if (jArraySearchOption1.length()==0) {
                        jArraySearchOption1 = jArrayOrg.getJSONArray(3);

                        // adapterSearch is created only here, so it stays null until a reply first
                        // supplies categories.
                        adapterSearch = new searchOptionAdapter(getApplicationContext(), R.layout.row4, newsListSearchOption1);
                        adapterSearch.setCustomButtonListner(eventList.this);

                    }
                    // The reply is parsed again to take index 4, so the sub-type map is refreshed
                    // on every load, unlike the categories.
                    jArraySearchOption2 = new JSONArray(responseText);
                    jArraySearchOption2 = jArraySearchOption2.getJSONArray(4);


                    // newsListSearchOption1 was emptied at the start of loadTableView, so
                    // refilling it here does not duplicate names.
                    for (int i = 0; i < jArraySearchOption1.length(); i++) {
                        News option1 = new News();
                        option1.setKey1(jArraySearchOption1.getString(i));
                        newsListSearchOption1.add(option1);
                    }

                    jsonSearchCollection = new JSONArray();
                    jsonSearchCollection = jArrayOrg.getJSONArray(5);

                    jsonSearchCollection2 = new JSONObject();
                    jsonSearchCollection2 = jArrayOrg.getJSONObject(6);

                    // Top type bar: categories when none is chosen, else the chosen category's sub-types
                    if (searchIndexClick1.length()==0) {
                        ArrayList<String> jsonTypeArray = new ArrayList<String>();
                        for (int i = 0; i < jsonSearchCollection.length(); i++) {
                            JSONObject tempjson = jsonSearchCollection.getJSONObject(i);

                            // Each tile gets its index under the key "cellpostiion" and is passed
                            // to the recycler as its JSON text.
                            tempjson.put("cellpostiion", i);
                            jsonTypeArray.add(tempjson.toString());

                        }



                        ArrayList<Integer> myImageList = new ArrayList<Integer>();
                        horiAdapter = new marketlistTypeRecycler(eventList.this, myImageList, jsonTypeArray);
                        horiAdapter.layoutID = R.layout.recyclerview_marketlist_toptype;
                        horiAdapter.setClickListener(eventList.this);
                        recyclerView.setNestedScrollingEnabled(false);

                        recyclerView.setAdapter(horiAdapter);
                    }else{
                        // Throws JSONException when the chosen category has no entry in index 6.
                        // The catch below then leaves the type bar as it was.
                        JSONArray jsonArraytemp = jsonSearchCollection2.getJSONArray(searchIndexClick1);
                        ArrayList<String> jsonTypeArray2 = new ArrayList<String>();
                        for (int i = 0; i < jsonArraytemp.length(); i++) {
                            JSONObject tempjson2 = jsonArraytemp.getJSONObject(i);
                            tempjson2.put("cellpostiion", i);
                            // Copies itemType2 into itemType so sub-type tiles expose the same key
                            // as category tiles in the shared cell layout.
                            tempjson2.put("itemType", jsonArraytemp.getJSONObject(i).getString("itemType2"));
                            jsonTypeArray2.add(tempjson2.toString());

                        }

                        ArrayList<Integer> myImageList = new ArrayList<Integer>();
                        horiAdapter = new marketlistTypeRecycler(eventList.this, myImageList, jsonTypeArray2);
                        horiAdapter.layoutID = R.layout.recyclerview_marketlist_toptype;
                        horiAdapter.setClickListener(eventList.this);
                        recyclerView.setNestedScrollingEnabled(false);

                        recyclerView.setAdapter(horiAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Apply the category passed in by the starting intent once
                try {
                    // afterSearchPicked starts another load for this category. comeInCat is
                    // cleared afterwards so that load's reply does not apply it again. Any
                    // exception in this block is swallowed.
                    if (!comeInCat.equals("")) {
                        searchIndexClick1 = comeInCat;
                        searchIndexClick2 = "";
                        afterSearchPicked("");

                        adapterSearch.notifyDataSetChanged();
                        searchOption2("", jArraySearchOption2);
                        toolbar.setTitle(searchIndexClick1 + " " + searchIndexClick2);
                        comeInCat = "";
                    }
                }catch(Exception e){
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog!=null) { dialog.dismiss();}

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Hide Progress Dialog
                nonetwork();
                if (dialog!=null) { dialog.dismiss();}
            }
        });
    }


    /**
     * The isFinishing guard skips showing a dialog for an activity that is closing.
     */
    public void nonetwork() {
        if (isFinishing()) {
            return;
        }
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

    @Override
    public void onBackPressed() {
            // Back steps out one level at a time. Example: with "Shoes" and "Boots" chosen, the
            // first press clears the sub-type and reloads Shoes, the second clears the category
            // and reloads everything, and the third leaves the screen with a slide animation.
            if (searchIndexClick2.length()>0&&searchIndexClick1.length()>0){
                // Step back from the sub-type to its category
                searchIndexClick2 = "";
                afterSearchPicked("");
                adapterSearch.notifyDataSetChanged();
                searchOption2("",jArraySearchOption2);
                toolbar.setTitle(searchIndexClick1 + " " + searchIndexClick2);
            }else if(searchIndexClick1.length()>0){
                searchIndexClick1 = "";
                afterSearchPicked("");
            }else{
                super.onBackPressed();
                overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
            }
    }

    @Override
    public void onItemClick(View view, int Position,int ItemType) {
        // With a category chosen, a tap picks the sub-type at that position from index 6. Without
        // one, it picks a category from jArraySearchOption1, and position 0 clears the category to
        // show all items. Either way the list reloads.
        if(searchIndexClick1.length()!=0) {
            try {
                searchIndexClick2 = jsonSearchCollection2.getJSONArray(searchIndexClick1).getJSONObject(Position).getString("itemType2");
                afterSearchPicked("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else try {// a category tile: the first is "all"
            searchIndexClick1 = Position == 0 ? "" : jArraySearchOption1.getString(Position);
            afterSearchPicked("");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
