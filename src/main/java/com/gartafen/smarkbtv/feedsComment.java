/*
 * Shows the comments of one blog entry, whose ID arrives as the "feedID" intent extra, and lets
 * the user post a comment or delete one after confirming. Each server call is an asynchronous POST
 * to a path under the "severLink" preference, with the stored "Unm" and "Psw" values sent as
 * memberName and loginPW. Each handler dismisses the progress dialog held in the shared field, and
 * a successful post or delete calls loadTableView again so the list is rebuilt from the server.
 * processFinish repeats the same parsing for results delivered through the AsyncResponse callback.
 * A layout listener watches the visible window height and animates the input bar's bottom margin
 * as the keyboard opens or closes.
 */
package com.gartafen.smarkbtv;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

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

public class feedsComment extends AppCompatActivity implements AsyncResponse,SearchView.OnQueryTextListener,feedsCommentAdapter.customButtonListener {
    public final static String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    TextView topic;
    TextView headText1,headText2;
    ImageView headIcon;
    RelativeLayout searchOptionView;
    EditText cmtInput;
    /**
     * Holds the progress dialog of the latest request; loadTableView, postComt and realSendDel
     * each store a new one here before sending, and their handlers dismiss whichever dialog the
     * field holds when the response arrives.
     */
    ProgressDialog dialog;
    ListView list;
    ArrayList selectedStaffArray;
    /**
     * comeInBlogID is read once in onCreate from the "feedID" extra and appended as blogID to the
     * load, post and delete URLs.
     */
    String selectedStaffID,comeInBlogID;
    String unm;
    String pass;
    int joinCount = 0;
    /**
     * Flips to "No" on the first parsed load so the header member icon is requested at most once;
     * later reloads only rebuild the comment rows.
     */
    String firstLoad = "Yes";
    /**
     * jArrayOrg holds the whole parsed response: its element 0 becomes jArrayBlog, the comment
     * objects, and its element 1 is the array holding the header icon value.
     */
    JSONArray jArray,jArrayOrg,jArrayBlog;
    /**
     * Replaced by a new list on every parsed load and handed to a new adapter, so rows never pile
     * up across reloads.
     */
    ArrayList<News> newsList;
    feedsCommentAdapter adapter;
    private BottomNavigationView bottomNavigationView;
    Button goButton;
    /**
     * Screen size in pixels, filled in onCreate; width/2 is the horizontal offset used by the
     * go-button animations.
     */
    float height,width;
    MenuItem searchItem;
    private static final String TAG = "feedsComment";
    TextView textCartItemCount;
    /**
     * Count shown by setupBadge; the badge is hidden at 0 and otherwise shows the count capped at
     * 99.
     */
    int mCartItemCount = 0;
    SearchView user_search;
    int pageNum = 1;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen metrics are read before super.onCreate; they only fill the height and width
        // fields and need no inflated view.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;

        selectedStaffArray = new ArrayList();
        jArrayBlog = new JSONArray();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_comment);
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is missing, and string concatenation would
        // then put the text null into the blogID of each URL.
        comeInBlogID = intent.getStringExtra("feedID");

        headIcon = findViewById(R.id.blogheadicon);


        cmtInput = findViewById(R.id.commentInput);
        // The input starts non-focusable so it cannot take focus on launch; the touch listener
        // below makes it focusable on the first touch.
        cmtInput.setFocusable(false);
        cmtInput.setOnTouchListener(new View.OnTouchListener() {//set focuse when hand over
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);//vibrate
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                // Returning false lets the touch continue to the EditText's own handling, which
                // can now take focus and bring up the keyboard.
                return false;
            }
        });



        list = findViewById(R.id.feedList);
        list.setClickable(true);
        // Row clicks do nothing; row actions arrive through the adapter's button callback,
        // onButtonClickListner.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The keyboard listener is installed before the first load; the load runs asynchronously
        // and fills the list only when its response arrives.
        initKeyBoardListener();

        loadTableView("");
    }

    private void Hidebuttom() {



        // A zero-length animation with fillAfter leaves the button drawn half a screen width to
        // the right without visible motion; buttomUpAndDown slides it back from that same offset.
        TranslateAnimation translateAnimation = new TranslateAnimation(width/2,width/2,0,0);
        translateAnimation.setDuration(0);
        translateAnimation.setFillAfter(true);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        goButton.startAnimation(translateAnimation);

    }

    private void buttomUpAndDown() {
        // Slides the button from +width/2 back to its laid-out position over 500 ms; on a
        // 1080-pixel-wide screen that is a 540-pixel move.
        TranslateAnimation translateAnimation = new TranslateAnimation(width/2, 0,0,0);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        goButton.startAnimation(translateAnimation);

    }

    private void buttomOut() {
        // The reverse of buttomUpAndDown: moves the button from its position to +width/2 in 500
        // ms, and fillAfter keeps it drawn there after the animation ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(0,width/2,0,0);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        goButton.startAnimation(translateAnimation);

    }

    @Override
    public void onButtonClickListner(int position,View view,String commentID,String action,String linkID) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);//vibrate
        // Only the "delcomment" action is handled; any other row action just vibrates.
        // Objects.equals keeps a null action from throwing.
        if(Objects.equals(action, "delcomment")) {
            delPostAction(commentID);
        }
    }

    private void setupBadge() {
        // Does nothing until textCartItemCount has been assigned.
        if (textCartItemCount != null) {
            if (mCartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                // Math.min caps the text, so a count of 150 shows "99" while 7 shows "7".
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_id:
                Toast.makeText(getApplicationContext(), "Search option selected", Toast.LENGTH_LONG).show();
                // The search view is taken from the menu item before setupSearchView, which relies
                // on user_search already being set.
                user_search = (SearchView) item.getActionView();

                setupSearchView(item);
                return true;
            case R.id.action_cart:
                Toast.makeText(getApplicationContext(), "Settings option selected", Toast.LENGTH_LONG).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Returning true would keep the search field expanded; with false, setupSearchView sets the
     * collapse-action-view flags and shows searchOptionView instead.
     */
    protected boolean isAlwaysExpanded() {
        return false;
    }

    private void setupSearchView(MenuItem searchItem) {

        if (isAlwaysExpanded()) {
            user_search.setIconifiedByDefault(false);
        } else {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
            searchOptionView.setVisibility(View.VISIBLE);
        }

        // getSystemService may return null, so this activity's searchable configuration is only
        // attached when the service exists.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            user_search.setSearchableInfo(info);
        }

        // Registers this activity, so a submitted query goes through onQueryTextSubmit to
        // afterSearchPicked.
        user_search.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text-change handling to the SearchView; searches run only on
        // submit.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        afterSearchPicked(query);
        // Returning false lets the SearchView also run its default submit action after
        // afterSearchPicked has finished.
        return false;
    }

    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Entry point for results delivered through AsyncResponse: a null output shows the no-network
     * dialog, and processType "1", "2" and "3" mirror the load, post and delete handlers. Any
     * other type only dismisses the dialog.
     */
    @Override
    public void processFinish(StringBuilder output,String processType){

        dialog.dismiss();

        if (output==null){
            dialog.dismiss();
            nonetwork();

        } else if (processType.equals("1")) {
            try{
                // The new list is created before parsing, so a JSONException partway through keeps
                // only the rows added before it; a missing "blogActUserName" in the third object
                // leaves two rows.
                newsList = new ArrayList();
                jArrayOrg = new JSONArray(output.toString());
                // firstLoad is set to "No" before the icon lookup, so the header icon is requested
                // at most once even if that lookup throws.
                if (Objects.equals(firstLoad, "Yes")) {
                    firstLoad = "No";
                    JSONArray jArrayMemIc = jArrayOrg.getJSONArray(1);//memicon
                    Object pic = jArrayMemIc.get(0);
                    String link = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");
                    String appID = getString(R.string.appID);
                    // With severLink S, appID A and an icon value of 42, this yields S + "image/"
                    // + A + "_memicon_42.png"; the same pattern builds each row's picture from
                    // blogActUserID.
                    String picURLFinal = String.format(link + "image/" + appID + "_memicon_" + pic + ".png");
                    LoadPhoto loadPhoto1 = new LoadPhoto(headIcon);
                    loadPhoto1.execute(picURLFinal);
                }

                jArrayBlog = jArrayOrg.getJSONArray(0);

                for (int i = 0; i < jArrayBlog.length(); ++i) {
                    News comment = new News();
                    JSONObject jsonObject = jArrayBlog.getJSONObject(i);
                    comment.setItemDetail1(jsonObject.getString("blogActID")); //id
                    comment.setItemDetail2(jsonObject.getString("blogActUserName"));//username
                    comment.setItemPriceOrg1(String.format(getString(R.string.Posted_on_) + " " + jsonObject.getString("blogActTime")));//blogDate
                    comment.setItemPriceOrg2(jsonObject.getString("blogActDetail"));//blogContent
                    comment.setItemPrice1(jsonObject.getString("blogSelf"));

                    String link = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");
                    String appID = getString(R.string.appID);
                    comment.setItemImage1(String.format(link + "image/" + appID + "_memicon_" + jsonObject.getString("blogActUserID") + ".png"));//blogPic
                    newsList.add(comment);

                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is rebuilt even after a parse failure, so the list then shows the
            // partial or empty newsList rather than the previous rows.
            adapter = new feedsCommentAdapter(getApplicationContext(),R.layout.row_feeds_comment,newsList);
            adapter.setCustomButtonListner(feedsComment.this);
            list.setAdapter(adapter);
        } else if (processType.equals("2")) {
            // Removing double spaces turns padded text like "  5" into "5" before parsing; a
            // single space is kept, so " 5" still fails parseInt.
            String result = output.toString().replaceAll("  ", "");
            int resultNum = 0;

            try {
                resultNum = Integer.parseInt(result);
            } catch (NumberFormatException exception) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(feedsComment.this);
                alertDialogBuilder.setMessage(R.string.Fail_in_posting).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                }).setTitle(R.string.FAILPosting).create();
                alertDialogBuilder.setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            // A positive count means the post was stored: the input is cleared and the list
            // reloaded. A zero, negative or unparsed result leaves resultNum at or below 0 and
            // shows the failure dialog.
            if (resultNum>0) {
                cmtInput.setText("");
                loadTableView("");
            } else {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(feedsComment.this);
                alertDialogBuilder.setMessage(R.string.Fail_in_posting).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setTitle(R.string.FAILPosting).create();
                alertDialogBuilder.setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } else if (processType.equals("3")) {
            String result = output.toString().replaceAll("  ", "");
            // Only the exact text "done", after double spaces are removed, counts as a deleted
            // comment; anything else shows the delete-failure dialog.
            if (Objects.equals(result, "done")) {
                loadTableView("");
            } else {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(feedsComment.this);
                alertDialogBuilder.setMessage(R.string.Fail_in_deleting).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                }).setTitle(R.string.FAIL_Deleting).create();
                alertDialogBuilder.setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
    }
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.getStringExtra(SearchManager.QUERY);
        }
    }
    private void afterSearchPicked(String keyword) {
        // The title shows the keyword in parentheses after a fixed prefix, so keyword "tea" gives
        // the prefix followed by "(tea)".
        getSupportActionBar().setTitle(String.format("貨架(" + keyword + ")"));
        searchOptionView.setVisibility(View.GONE);
        user_search.clearFocus();
        searchItem.collapseActionView();
        loadTableView(keyword);
    }

    public void loadTableView(String keyword) {
        // A new progress dialog is created on each call and stored in the shared field, so the
        // handler below dismisses the dialog of the most recent request.
        dialog = new ProgressDialog(feedsComment.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        SharedPreferences settings = getSharedPreferences("Login", MODE_PRIVATE);
        String myUserName = settings.getString("Unm", "");
        String myPassword = settings.getString("Psw", "");
        String link = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");

        // blogID travels in the query string, while the credentials go in the POST body built from
        // RequestParams.
        final String url = link + "getBlogCmt.php?blogID="+ comeInBlogID;


        AsyncHttpClient client = new AsyncHttpClient();
        // The handler methods run after the request completes, so onCreate returns before any rows
        // exist and the list fills in later.
        client.post(url, new RequestParams("memberName", myUserName, "loginPW", myPassword), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (!(dialog == null)) {
                    dialog.dismiss();
                }
                // The body is decoded as UTF-8 and must be a JSON array: element 0 is the list of
                // comment objects, and element 1 is an array whose first value is the header
                // member icon value.
                String responseText = new String(response, StandardCharsets.UTF_8);
                try {
                    newsList = new ArrayList();
                    jArrayOrg = new JSONArray(responseText);
                    if (Objects.equals(firstLoad, "Yes")) {
                        firstLoad = "No";
                        JSONArray jArrayMemIc = jArrayOrg.getJSONArray(1);//memicon
                        Object pic = jArrayMemIc.get(0);
                        String link = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");
                        String appID = getString(R.string.appID);
                        String picURLFinal = String.format(link + "image/" + appID + "_memicon_" + pic + ".png");
                        LoadPhoto loadPhoto1 = new LoadPhoto(headIcon);
                        loadPhoto1.execute(picURLFinal);
                    }
                    jArrayBlog = jArrayOrg.getJSONArray(0);

                    // Each object must provide blogActID, blogActUserName, blogActTime,
                    // blogActDetail, blogSelf and blogActUserID; getString throws on any missing
                    // key, which ends the loop at that object.
                    for (int i = 0; i < jArrayBlog.length(); ++i) {
                        News comment = new News();
                        JSONObject jsonObject = jArrayBlog.getJSONObject(i);
                        comment.setItemDetail1(jsonObject.getString("blogActID")); //id
                        comment.setItemDetail2(jsonObject.getString("blogActUserName"));//username
                        // The date text is the localized Posted_on_ string, a space, then the raw
                        // blogActTime value.
                        comment.setItemPriceOrg1(String.format(getString(R.string.Posted_on_) + " " + jsonObject.getString("blogActTime")));//blogDate
                        comment.setItemPriceOrg2(jsonObject.getString("blogActDetail"));//blogContent
                        comment.setItemPrice1(jsonObject.getString("blogSelf"));

                        String link = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");
                        String appID = getString(R.string.appID);
                        comment.setItemImage1(String.format(link + "image/" + appID + "_memicon_" + jsonObject.getString("blogActUserID") + ".png"));//blogPic
                        newsList.add(comment);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Replaces the previous adapter and registers this activity for the row buttons,
                // which route delete requests to onButtonClickListner.
                adapter = new feedsCommentAdapter(getApplicationContext(),R.layout.row_feeds_comment,newsList);
                adapter.setCustomButtonListner(feedsComment.this);
                list.setAdapter(adapter);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Any failure, including a non-2xx status, shows the no-network dialog.
                nonetwork();

                if (!(dialog == null)) {
                    dialog.dismiss();
                }

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (!(dialog == null)) {
                    // The spinner is closed on the first retry; the request carries on and still
                    // ends in onSuccess or onFailure.
                    dialog.dismiss();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide transition applies to this activity as it
        // finishes.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left); //動畫效果

    }

    public void nonetwork() {

        // setCancelable is not called here, unlike the failure dialogs, so this dialog can also be
        // closed with the back button.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(feedsComment.this);
        alertDialogBuilder.setMessage(R.string.nonetwork_word).setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).setTitle(R.string.nonetwork_title).create();
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    public void postComt (View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);//vibrate
        // An empty input sends nothing and shows no message; the vibration above still happens.
        if (cmtInput.getText().length()>0) {
            dialog = new ProgressDialog(feedsComment.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading. Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();


            SharedPreferences settings = getSharedPreferences("Login", MODE_PRIVATE);
            String myUserName = settings.getString("Unm", "");
            String myPassword = settings.getString("Psw", "");
            String link = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");

            // the comment text is free user input, so it is encoded as a query value
            final String url = link + "postBlogAct2.php?blogActAction=comment&blogActDetail=" + Uri.encode(cmtInput.getText().toString()) + "&blogID=" + comeInBlogID;

            AsyncHttpClient client = new AsyncHttpClient();
            // URL encoding is switched off so the library sends the query as built, leaving the
            // Uri.encode escapes as they are.
            client.setURLEncodingEnabled(false);
            client.post(url, new RequestParams("memberName", myUserName, "loginPW", myPassword), new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // called before request is started
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // called when response HTTP status is "200 OK"
                    if (!(dialog == null)) {
                        dialog.dismiss();
                    }
                    String responseText = new String(response, StandardCharsets.UTF_8);
                    JSONObject jsonObject = null;
                    // If the body is not a JSON object with a "result" string, resultNum stays
                    // empty, and parseInt("") then throws NumberFormatException, which takes the
                    // failure path.
                    String resultNum = "";
                    try {
                        jsonObject = new JSONObject(responseText);
                        resultNum = jsonObject.getString("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    int resultS = 0;

                    try {
                        resultS = Integer.parseInt(resultNum);
                    } catch (NumberFormatException exception) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(feedsComment.this);
                        alertDialogBuilder.setMessage(R.string.Fail_in_posting).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                            }
                        }).setTitle(R.string.FAILPosting).create();
                        alertDialogBuilder.setCancelable(false);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }

                    // Only a positive number counts as success: "1" clears the input and reloads,
                    // while "0" shows the posting-failure dialog.
                    if (resultS>0) {
                        cmtInput.setText("");
                        loadTableView("");
                    } else {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(feedsComment.this);
                        alertDialogBuilder.setMessage(R.string.Fail_in_posting).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                            }
                        }).setTitle(R.string.FAILPosting).create();
                        alertDialogBuilder.setCancelable(false);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }



                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    nonetwork();

                    if (!(dialog == null)) {
                        dialog.dismiss();
                    }

                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                    if (!(dialog == null)) {
                        dialog.dismiss();
                    }
                }
            });
        }


    }

    /**
     * Asks for confirmation before deleting; the dialog is not cancelable, so the user must press
     * Yes, which sends the request, or No, which does nothing.
     */
    private void delPostAction(String commentID) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(feedsComment.this);
        alertDialogBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        realSendDel(commentID);
                    }


                }
        ).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }
        ).setTitle(R.string.Confirm_to_delete).create();
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    private void realSendDel(String commentID) {
        // Same dialog handling as loadTableView: the new spinner replaces the shared field, and
        // the response handlers dismiss it.
        dialog = new ProgressDialog(feedsComment.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences settings = getSharedPreferences("Login", MODE_PRIVATE);
        String myUserName = settings.getString("Unm", "");
        String myPassword = settings.getString("Psw", "");
        String link = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");


        // blogActID names the comment to remove; the current input text is also sent, encoded, as
        // blogActDetail.
        final String url = link + "postBlogAct2.php?blogActAction=delcomment&blogActDetail=" + Uri.encode(cmtInput.getText().toString()) + "&blogID=" + comeInBlogID + "&blogActID=" + commentID;

        AsyncHttpClient client = new AsyncHttpClient();
        // Encoding is off for the same reason as in postComt: the query already holds Uri.encode
        // escapes.
        client.setURLEncodingEnabled(false);
        client.post(url, new RequestParams("memberName", myUserName, "loginPW", myPassword), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (!(dialog == null)) {
                    dialog.dismiss();
                }
                String responseText = new String(response, StandardCharsets.UTF_8);
                JSONObject jsonObject = null;
                String resultNum = "";
                try {
                    jsonObject = new JSONObject(responseText);
                    // If parsing fails, resultNum stays empty and the comparison below treats the
                    // delete as failed.
                    resultNum = jsonObject.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }



                // Only a "result" of exactly "done" reloads the list; a value such as "error", or
                // a missing key, shows the delete-failure dialog.
                if (Objects.equals(resultNum, "done")) {
                    loadTableView("");
                } else {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(feedsComment.this);
                    alertDialogBuilder.setMessage(R.string.Fail_in_deleting).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {


                        }
                    }).setTitle(R.string.FAIL_Deleting).create();
                    alertDialogBuilder.setCancelable(false);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }



            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                nonetwork();

                if (!(dialog == null)) {
                    dialog.dismiss();
                }

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (!(dialog == null)) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Detects the keyboard opening and closing by comparing the visible window height across
     * layout passes of the decor view.
     */
    private void initKeyBoardListener() {
        // 整个view的根布局（整个layout，framlayout等等）
        final View contentView = getWindow().getDecorView();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The rect is reused on every layout pass, and the last height persists in the
            // listener between calls.
            final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                contentView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleHeight = windowVisibleDisplayFrame.height();
                // a change of more than 150px in visible height means the keyboard opened or closed
                if (lastVisibleDecorViewHeight != 0) {
                    // The first pass only records the height, since lastVisibleDecorViewHeight
                    // starts at 0. Going from 1800 to 1000 visible pixels satisfies 1800 > 1150
                    // and reports Show; going back from 1000 to 1800 satisfies 1150 < 1800 and
                    // reports Hide.
                    if (lastVisibleDecorViewHeight > visibleHeight + 150) {
                        keyBoardShowAction(findViewById(R.id.constraintLayout8),"Show");
                    } else if (lastVisibleDecorViewHeight + 150 < visibleHeight) {
                        keyBoardShowAction(findViewById(R.id.constraintLayout8),"Hide");
                    }
                }
                // Stored after every pass, small changes included, so each comparison is against
                // the previous layout and not against the height at the last Show or Hide.
                lastVisibleDecorViewHeight = visibleHeight;
            }
        });
    }

    /**
     * Animates the bottom margin of the given view over 500 ms: from 0 to 300 dp for "Show", and
     * back to 0 for any other type. With density 2.0 that is 0 to 600 pixels.
     */
    private void keyBoardShowAction(final View view, String type) {
        final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)view.getLayoutParams();
        if (Objects.equals(type, "Show")) {
            // PropertyValuesHolder names the animated int "botMargin", and the listener reads it
            // back by that name; it is not a property of any view.
            ValueAnimator translationY = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofInt("botMargin", (int) (0 * getResources().getDisplayMetrics().density),(int) (300 * getResources().getDisplayMetrics().density)));
            translationY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The layout params are read again on each frame and passed to
                    // updateViewLayout on topView, which requires the view to be a direct child of
                    // that ConstraintLayout.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)view.getLayoutParams();
                    int bottomMargin = (Integer) animation.getAnimatedValue("botMargin");
                    layoutParams.bottomMargin = bottomMargin;
                    ((ConstraintLayout) findViewById(R.id.topView)).updateViewLayout(view, layoutParams);
                }

            });

            translationY.setDuration(500);
            translationY.start();
        } else {
            // Runs the same animation in reverse, from 300 dp back to 0, when the keyboard hides.
            ValueAnimator translationY = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofInt("botMargin", (int) (300 * getResources().getDisplayMetrics().density), (int) (0 * getResources().getDisplayMetrics().density)));
            translationY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)view.getLayoutParams();
                    int bottomMargin = (Integer) animation.getAnimatedValue("botMargin");
                    layoutParams.bottomMargin = bottomMargin;
                    ((ConstraintLayout) findViewById(R.id.topView)).updateViewLayout(view, layoutParams);
                }

            });

            translationY.setDuration(500);
            translationY.start();
        }

    }

}
