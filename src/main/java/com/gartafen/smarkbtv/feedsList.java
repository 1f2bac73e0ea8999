/*
 * Shows a server-provided list of posts, each with images, like and comment counts, an optional
 * video and an optional link to another screen. loadTableView posts the stored credentials to a
 * URL built from the "Login" preferences, parses the first inner array of the JSON reply into News
 * objects and binds them to feedsAdapter; processFinish does the same parsing for AsyncResponse
 * results tagged "1". Row buttons call back into onButtonClickListner, which sends each action to
 * a like request, the comment screen, an image share, the video screen or goclass for navigation.
 * After each load, the list scrolls once to the post whose ID came in the launching intent. While
 * the activity is resumed, a local broadcast named "myFunction" pops up an alert titled with its
 * text.
 */
package com.gartafen.smarkbtv;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
 * Acts as the row-button listener for its own adapter, as an AsyncResponse receiver and as the
 * SearchView query listener, so all three kinds of callback land on this one instance.
 */
public class feedsList extends AppCompatActivity implements AsyncResponse, SearchView.OnQueryTextListener, feedsAdapter.customButtonListener{

    private static final String TAG = "feedstList";
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    ListView list;
    int joinCount = 0;
    TextView topic;
    feedsAdapter adapter;
    SearchView user_search;
    String unm;
    String pass;
    JSONArray jArray;
    /**
     * jArrayOrg holds the whole parsed reply and jArrayBlog its element 0, the post array;
     * newsList is rebuilt from jArrayBlog on each load and handed to a new adapter.
     */
    JSONArray jArrayOrg;
    ArrayList<News> newsList;
    MenuItem searchItem;
    /**
     * Each loadTableView call replaces this reference, so dismiss calls in callbacks and in
     * processFinish act on the most recently shown dialog.
     */
    ProgressDialog dialog;
    String selectedStaffID;
    JSONArray jArrayBlog;
    String comeInString;
    TextView textCartItemCount;
    int mCartItemCount = 0;
    RelativeLayout searchOptionView;
    /**
     * Screen size in pixels, filled in onCreate; the button animations use width/2 as their
     * horizontal offset.
     */
    float height,width;
    int pageNum = 1;
    /**
     * Post ID taken from the launching intent; it is null when the extra is absent, and it is set
     * to empty after its post has been found so that later reloads do not scroll again.
     */
    String comeInBlogID = "";
    Button goButton;
    ImageView headIcon;
    TextView headText1;
    TextView headText2;
    private BottomNavigationView bottomNavigationView;;


    ArrayList selectedStaffArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //collect the screen size
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density  = getResources().getDisplayMetrics().density;
        // Metrics come from the default display, so on a 1080-pixel-wide screen width is 1080 and
        // the animations move by 540.
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        selectedStaffArray = new ArrayList();
        // Starts empty so the post array has a valid length of 0 before any reply arrives.
        jArrayBlog = new JSONArray();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds);
        setProgressBarIndeterminateVisibility(true);

        getSupportActionBar().hide();

        Intent comeIn = getIntent();
        // Read before the first load, because the load callbacks compare each post's blogID with
        // this value.
        comeInBlogID = comeIn.getStringExtra("comeInBlogID");

        // On a first launch this only matters if the activity was started with ACTION_SEARCH.
        handleIntent(getIntent());

        list = findViewById(R.id.feedList);
        list.setClickable(true);
        // Taps on a row itself do nothing; row actions arrive through the adapter's button
        // callback.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


            }
        });

        // First fetch of the list; the spinner dialog it creates is what processFinish and the
        // HTTP callbacks later dismiss.
        loadTableView("");


    }
    /**
     * Moves the button by width/2 in zero time, and fillAfter keeps it there, so it sits half a
     * screen to the right without any visible motion.
     */
    private void Hidebuttom(){
        TranslateAnimation registerAnimation = new TranslateAnimation(width/2, width/2,0,0);
        registerAnimation.setDuration(0);
        registerAnimation.setFillAfter(true);
        registerAnimation.setAnimationListener(new Animation.AnimationListener() {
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

        goButton.startAnimation(registerAnimation);

    }
    /**
     * Slides the button from the width/2 offset back to its layout position over 500 ms and holds
     * it there; it undoes Hidebuttom or buttomOut.
     */
    private void buttomUpAndDown(){
        TranslateAnimation registerAnimation = new TranslateAnimation(width/2, 0,0,0);
        registerAnimation.setDuration(500);
        registerAnimation.setFillAfter(true);
        registerAnimation.setAnimationListener(new Animation.AnimationListener() {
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

        goButton.startAnimation(registerAnimation);

    }
    /**
     * Opposite of buttomUpAndDown: slides from the layout position to width/2 over 500 ms, and
     * fillAfter keeps it shifted.
     */
    private void buttomOut(){
        TranslateAnimation registerAnimation = new TranslateAnimation(0, width/2,0,0);
        registerAnimation.setDuration(500);
        registerAnimation.setFillAfter(true);
        registerAnimation.setAnimationListener(new Animation.AnimationListener() {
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

        goButton.startAnimation(registerAnimation);

    }
    @Override
    public void onButtonClickListner(int position, View v, String viewID, String action, String otherDetail) {

        // Feedback is given for every button, even when the login check below then blocks the
        // action.
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        // The action strings are distinct, so at most one of these independent ifs matches a given
        // click.
        if(Objects.equals(action, "like") || Objects.equals(action, "unlike")){
            if(MainActivity.checklogIn(feedsList.this)){
                // viewID is the post ID, action is "like" or "unlike", and otherDetail is sent as
                // the action detail.
                likeaction(viewID,action,otherDetail);
            }
        }

        if(Objects.equals(action, "comment")){
            if(MainActivity.checklogIn(feedsList.this)){
                Intent goFeedComment = new Intent(feedsList.this, feedsComment.class);
                goFeedComment.putExtra("feedID", viewID);
                startActivity(goFeedComment);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
        if(Objects.equals(action, "share")){
            // Sharing needs no login and uses the row position, not the post ID, because it reads
            // the image from the row view.
            shareImage(position);
        }
        if(Objects.equals(action, "video")){
            // An empty video ID is ignored, so posts without a video open nothing.
            if(viewID.length()>0){
                Intent feedsVideo = new Intent(feedsList.this, feedsYoutube.class);
                feedsVideo.putExtra("videoID", viewID);
                startActivity(feedsVideo);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
        if(Objects.equals(action, "goView")){
            // For navigation rows, viewID carries the target screen name and otherDetail its
            // parameter.
            goclass(viewID,otherDetail);
        }
    }
    /**
     * Maps a target name to a screen: most names set goClass and share the single launch at the
     * end, while detail screens and web links start their own intent and leave goClass null.
     * homeview, scanqrview, depositview and unknown names open nothing. Example: ("bookingview",
     * "") opens staffList, while ("bookingview", "7") opens scheduleList with selectedIndex2ID
     * "7".
     */
    public void goclass(String name, String id){
        Class goClass = null;
        if(Objects.equals(name, "homeview")){

        }
        if(Objects.equals(name, "newfeedview")){
            goClass = feedsList.class;
        }
        if(Objects.equals(name, "shopview")){
            try {
                // Stores the shop sub-type from id in the preferences before the market list
                // opens.
                saveSubSHop(id);
            } catch (NumberFormatException e) {

            }
            goClass = marketList.class;
        }
        if(Objects.equals(name, "bookingview")){
            if(id.length()>0){
                Intent serviceList = new Intent(feedsList.this, scheduleList.class);
                serviceList.putExtra("selectedIndex2ID", id);
                startActivity(serviceList);
                overridePendingTransition(R.anim.enter, R.anim.exit);

            }else{
                goClass = staffList.class;
            }
        }
        if(Objects.equals(name, "showqrview")){
            goClass = qr_code_gen.class;
        }
        if(Objects.equals(name, "scanqrview")){

        }
        if(Objects.equals(name, "profileview")){
            goClass = profile_setting.class;
        }
        if(Objects.equals(name, "aboutusview")){
            goClass = about_us.class;
        }
        if(Objects.equals(name, "depositview")){

        }
        //shop

        if(Objects.equals(name, "shopproductview")){
            if(id.length()>0){
                Intent shopDetail = new Intent(feedsList.this, marketItemDetail.class);
                shopDetail.putExtra("name1", id);
                startActivity(shopDetail);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }

        if(Objects.equals(name, "goWebsite")){
            if(id.length()>0){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The id is used as a full URI and handed to whichever app handles ACTION_VIEW for
                // it.
                intent.setData(Uri.parse(id));
                startActivity(intent);
            }
        }

        if(goClass != null) {
            Intent goWeb = new Intent(feedsList.this, goClass);
            startActivity(goWeb);

            overridePendingTransition(R.anim.enter, R.anim.exit);
        }else{

        }
    }
    private void shareImage(int position){
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Replaces the process-wide VM policy with one built from an empty builder, so no VM
        // checks stay active after the first share.
        StrictMode.setVmPolicy(builder.build());
        // A visible row is reused as it is; an off-screen row is built fresh by the adapter.
        View dbRow = getViewByPosition(position, list);
        ImageView imageView = dbRow.findViewById(R.id.blogmainimage);

        imageView.buildDrawingCache();
        // The drawing cache is the image exactly as rendered in the row, not the file on the
        // server.
        Bitmap bitmap = imageView.getDrawingCache();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The same file name is used for every share; FileOutputStream truncates it, so each share
        // overwrites the last image.
        String path = getApplicationContext().getFilesDir().getPath()+"/temporary_file.jpg";
        File f = new File(path);
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();

        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure nothing is shared and no message is shown.
            return;
        }

        // The authority must match a FileProvider declared for this package with suffix
        // ".fileprovider", otherwise getUriForFile throws.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f));
        // Lets the receiving app read the content URI without any storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }
    /**
     * Returns the on-screen child when pos is visible and otherwise asks the adapter for a new,
     * unattached view. Example: first visible 5 with 4 children gives last 8; pos 7 returns child
     * 2, while pos 10 goes to the adapter.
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
    /**
     * Returning false makes setupSearchView take the collapsible branch.
     */
    protected boolean isAlwaysExpanded() {
        return false;
    }

    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds no items; returning true still lets the options menu be shown.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.action_cart) {
            Toast.makeText(getApplicationContext(), "Settings option selected", Toast.LENGTH_LONG).show();
            return true;
        } else if (itemId == R.id.search_id) {
            Toast.makeText(getApplicationContext(), "Search option selected", Toast.LENGTH_LONG).show();
            // The SearchView comes from the selected item's action view, so it exists only after
            // this item has been chosen.
            user_search = (SearchView) item.getActionView();
            setupSearchView(item);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }


    }

    private void setupSearchView(MenuItem searchMenuItem) {

        if (isAlwaysExpanded()) {
            user_search.setIconifiedByDefault(false);
        } else {
            // The item is shown when there is room and collapses its search view into the icon.
            searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            searchOptionView.setVisibility(View.VISIBLE);
        }


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            // Links the view to this activity's searchable configuration; getSearchableInfo
            // returns null when none is declared.
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
                user_search.setSearchableInfo(info);

        }

        // Sends submits to onQueryTextSubmit, which runs a reload.
        user_search.setOnQueryTextListener(this);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        afterSearchPicked(query);
        // Returning false also lets the SearchView run its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone does not filter or reload the list.
        return false;
    }

    @Override
    public void processFinish(StringBuilder output, String action) {
        // Assumes loadTableView has already created dialog.
        dialog.dismiss();
        if (output == null){
            //No Network Connection
            nonetwork();
        }else if(action.equals("1")){

            try {
                newsList = new ArrayList();
                // The reply must be a JSON array whose element 0 is the array of post objects.
                jArrayOrg = new JSONArray(output.toString());
                jArrayBlog = jArrayOrg.getJSONArray(0);

                    for (int i = 0; i < jArrayBlog.length(); i++) {
                        News post = new News();

                        JSONObject jObject = jArrayBlog.getJSONObject(i);
                        post.setItemDetail1(jObject.getString("blogName"));
                        post.setItemDetail2(jObject.getString("blogContext"));
                        post.setItemPriceOrg1(String.format(getString(R.string.Posted_on_)+" "+jObject.getString("blogTime")));
                        post.setItemPriceOrg2(jObject.getString("blogLike"));
                        post.setItemPrice1(jObject.getString("blogCmtCount"));
                        post.setItemPrice2(jObject.getString("blogPrivate"));
                        post.setItemID1(jObject.getString("blogID"));
                        post.setItemID2(jObject.getString("blogSelf"));
                        // Only "zh" selects the Chinese label; any other value, including a
                        // missing key (default ""), selects English.
                        if(getSharedPreferences("Login", MODE_PRIVATE).getString("lang",  "").equals("zh")){
                            post.setKey1(jObject.getString("blogGoNameChi"));
                        }else{
                            post.setKey1(jObject.getString("blogGoNameEng"));
                        }
                        post.setBusID(jObject.getString("blogGoViewName"));
                        post.setBusDiver(jObject.getString("blogGoViewVar"));
                        post.setItemDetail12(jObject.getString("blogVideoLink"));

                        // Main image URL is severLink + "image/" + appID + "_blog_" + blogID +
                        // "_1.png"; for blogID 42 it ends in "_blog_42_1.png".
                        post.setItemImage1(String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "image/" + getString(R.string.appID) + "_blog_"+jObject.getString("blogID")+"_1.png"));
                        // Admin posts show a second post image; everyone else's posts show the
                        // sender's member icon.
                        if(Objects.equals(jObject.getString("blogMemberType"), "admin")) {
                            post.setItemImage2(String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "image/" + getString(R.string.appID) + "_blog_"+jObject.getString("blogID")+ "_2.png"));
                        }else{
                            post.setItemImage2(String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "image/" + getString(R.string.appID) + "_memicon_"+jObject.getString("blogSenderID")+".png"));

                        }

                        newsList.add(post);
                    }

                } catch (JSONException e) {
                    // A field missing from one post stops the loop, so the list shows only the
                    // posts parsed before it: if the third post lacks "blogVideoLink", two rows
                    // appear.
                    e.printStackTrace();
                }
                adapter = new feedsAdapter(getApplicationContext(), R.layout.row_feeds, newsList);
                adapter.setCustomButtonListner(feedsList.this);
                list.setAdapter(adapter);
            // Scrolls to the incoming post once; clearing comeInBlogID on the first match stops
            // later matches and later reloads from scrolling again.
            if(comeInBlogID != null && comeInBlogID.length()>0) {
                try {
                    for (int i = 0; i < jArrayBlog.length(); i++) {
                        if(Objects.equals(comeInBlogID, jArrayBlog.getJSONObject(i).getString("blogID"))){
                            comeInBlogID = "";
                            timerDelayRunForScroll(0, i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }

        }
        else if(action.equals("2")){
        }else{

        }
    }
    /**
     * Even with time 0 the scroll runs on a later pass of the looper, after the current callback
     * has set the new adapter; any exception from the scroll is swallowed.
     */
    public void timerDelayRunForScroll(long time, final int index) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try{
                    list.smoothScrollToPosition(index);
                }catch(Exception e) {

                }
            }
        }, time);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent calls return this one, not the intent
        // that first started the activity.
        setIntent(intent);
        handleIntent(intent);
    }
    private void handleIntent(Intent intent) {
        // Only ACTION_SEARCH intents are examined, and the query is read from SearchManager.QUERY.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    private void afterSearchPicked(String query){
        // Shows the query in the action bar title before collapsing the search UI and reloading.
        this.getSupportActionBar().setTitle(String.format("貨架("+query+")"));
        searchOptionView.setVisibility(View.GONE);
        user_search.clearFocus();
        searchItem.collapseActionView();
        loadTableView(query);

    }

    /**
     * Shows a blocking spinner, then posts the stored "Unm" and "Psw" values as memberName and
     * loginPW to <severLink>getBlog.php?subBlog=<blogSubType>&languge=<stringEng or stringChi>.
     * The reply handler rebuilds the list exactly as processFinish does for action "1".
     */
    public void loadTableView(String value){
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        // The spinner can only close from code, so each path below has to dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        SharedPreferences loginInfo = getSharedPreferences("Login", MODE_PRIVATE);
        String unm = loginInfo.getString("Unm", "");
        String password = loginInfo.getString("Psw", "");

        String langWebsite = "stringEng";
        if(getSharedPreferences("Login", MODE_PRIVATE).getString("lang",  "").equals("zh")){
            // Only the stored language "zh" switches the server to stringChi.
            langWebsite = "stringChi";
        }
        String filename = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") +"getBlog.php?subBlog="+loginInfo.getString("blogSubType", "") +"&languge="+langWebsite;


        AsyncHttpClient client = new AsyncHttpClient();
        client.post(filename, new RequestParams("memberName", unm, "loginPW", password), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The body is decoded as UTF-8 before JSON parsing.
                String value = new String(response, StandardCharsets.UTF_8);
                try {
                    newsList = new ArrayList();
                    jArrayOrg = new JSONArray(value);
                    jArrayBlog = jArrayOrg.getJSONArray(0);

                    for (int i = 0; i < jArrayBlog.length(); i++) {
                        News post = new News();
                        JSONObject jObject = jArrayBlog.getJSONObject(i);
                        post.setItemDetail1(jObject.getString("blogName"));
                        post.setItemDetail2(jObject.getString("blogContext"));
                        post.setItemPriceOrg1(String.format(getString(R.string.Posted_on_)+" "+jObject.getString("blogTime")));
                        post.setItemPriceOrg2(jObject.getString("blogLike"));
                        post.setItemPrice1(jObject.getString("blogCmtCount"));
                        post.setItemPrice2(jObject.getString("blogPrivate"));
                        post.setItemID1(jObject.getString("blogID"));
                        post.setItemID2(jObject.getString("blogSelf"));
                        if(getSharedPreferences("Login", MODE_PRIVATE).getString("lang",  "").equals("zh")){
                            post.setKey1(jObject.getString("blogGoNameChi"));
                        }else{
                            post.setKey1(jObject.getString("blogGoNameEng"));
                        }
                        post.setBusID(jObject.getString("blogGoViewName"));
                        post.setBusDiver(jObject.getString("blogGoViewVar"));
                        post.setItemDetail12(jObject.getString("blogVideoLink"));

                        post.setItemImage1(String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "image/" + getString(R.string.appID) + "_blog_"+jObject.getString("blogID")+"_1.png"));
                        if(Objects.equals(jObject.getString("blogMemberType"), "admin")) {
                            post.setItemImage2(String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "image/" + getString(R.string.appID) + "_blog_"+jObject.getString("blogID")+ "_2.png"));
                        }else{
                            post.setItemImage2(String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "image/" + getString(R.string.appID) + "_memicon_"+jObject.getString("blogSenderID")+".png"));

                        }
                        newsList.add(post);
                    }

                } catch (JSONException e) {
                    // As in processFinish, a parse failure still binds the posts read so far, or
                    // an empty list if the array itself could not be read.
                    e.printStackTrace();
                }
                adapter = new feedsAdapter(getApplicationContext(), R.layout.row_feeds, newsList);
                adapter.setCustomButtonListner(feedsList.this);
                list.setAdapter(adapter);
                if(comeInBlogID != null && comeInBlogID.length()>0) {
                    try {
                        for (int i = 0; i < jArrayBlog.length(); i++) {
                            if(Objects.equals(comeInBlogID, jArrayBlog.getJSONObject(i).getString("blogID"))){
                                comeInBlogID = "";
                                timerDelayRunForScroll(0, i);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Any failure, whether a network error or a non-success status, shows the
                // no-network alert.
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
            // Set after super.onBackPressed so the finishing activity uses these animations
            // instead of the defaults.
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public void nonetwork(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Alert with a single Close button that only dismisses it.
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
    public void lastpage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.latepagela)

                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Steps pageNum back by one and reloads the list before closing the alert.
                        pageNum--;
                        loadTableView("");
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.latepagela_title)
                .create();
        builder.show();
    }

    public void cellButton(int position, View v, String viewID, String action, String otherDetail) {

    }

    /**
     * Sends the like or unlike as query parameters on postBlogAct2.php, with the stored
     * credentials in the POST body like loadTableView. Example: ("42", "like", "x") gives
     * ...postBlogAct2.php?blogActAction=like&blogActDetail=x&blogID=42.
     */
    private void likeaction(String blogID, String type, String like) {
        SharedPreferences loginInfo = getSharedPreferences("Login", MODE_PRIVATE);
        String unm = loginInfo.getString("Unm", "");
        String password = loginInfo.getString("Psw", "");
        String filename = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") +"postBlogAct2.php?blogActAction="+type +"&blogActDetail="+like+ "&blogID="+blogID;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(filename, new RequestParams("memberName", unm, "loginPW", password), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null) {
                    dialog.dismiss();
                }
                String value = new String(response, StandardCharsets.UTF_8);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed like or unlike shows the same no-network alert as a failed list load.
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }
    @Override
    public void onResume() {
        // Registering here and unregistering in onPause keeps the receiver active only while the
        // activity is in the foreground and never registered twice.
        super.onResume();
        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("myFunction"));
    }

    // Handling the received Intents for the "myFunction" event
    public  BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // The alert uses the broadcast's "value1" extra as its only text; when the extra is
        // missing the title is null and the alert shows just the Close button.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            String message = intent.getStringExtra("value1");
            AlertDialog.Builder builder = new AlertDialog.Builder(feedsList.this);
            builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setTitle(message)
                    .create();
            builder.show();

        }
    };
    @Override
    public void onPause() {
        // Paired with the registration in onResume; a broadcast sent while paused is not delivered
        // to this receiver.
        super.onPause();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
    /**
     * Stores the shop sub-type only when appID is not "018": 0 or non-numeric text clears
     * shopSubType, a positive number stores the text as given, and a negative number leaves it
     * unchanged. Examples: "5" stores "5", "abc" stores "", "-2" writes nothing.
     */
    public void saveSubSHop(String sub){
        int tempInt = 0;
        try {
            tempInt = Integer.parseInt(sub);
        } catch (NumberFormatException e) {

        }
        if(!getString(R.string.appID).equals("018")){
            if(tempInt == 0){
                SharedPreferences start = getSharedPreferences("Login", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = start.edit();
                editor1.putString("shopSubType", "");
                // commit writes at once, so marketList, started right after in goclass, reads the
                // new value.
                editor1.commit();
            }else if(tempInt > 0){
                SharedPreferences start = getSharedPreferences("Login", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = start.edit();
                editor1.putString("shopSubType", sub);
                editor1.commit();
            }

        }
    }
}
