/*
 * Shows a list of booking indexes fetched from the server, lets the user pick one, and then opens
 * serviceList for it. onCreate wires the views and calls loadTableView. That method POSTs the
 * stored login to a language-specific getSchedule2.php URL. Its success handler, and processFinish
 * for AsyncResponse results, parse the reply into jArray and News rows for staffAdapter. Picking a
 * row, or arriving with a matching comeInToIndex2ID extra, fills the header from jArray and sets
 * selectedStaffID, which goButton needs before it navigates. The go button starts shifted to the
 * right and slides in on the first pick.
 */
package com.gartafen.smarkbtv;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the SearchView query listener and marketAdapter.customButtonListener so the search
 * box and row buttons call back into this activity.
 */
public class staffList extends AppCompatActivity implements AsyncResponse, SearchView.OnQueryTextListener, marketAdapter.customButtonListener
{
    private static final String TAG = "stafftList";
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name2 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_picture = "com.newthinktank.myfristapp.message";
    private BottomNavigationView bottomNavigationView;
    int joinCount=0;
    TextView textCartItemCount;
    int mCartItemCount = 0;
    /**
     * Rebuilt on each parsed reply, with one entry per element of jArray's first array in the same
     * order, so a list position indexes straight into jArray.getJSONArray(0).
     */
    ArrayList<News> newsList;
    ListView list;
    ProgressDialog dialog;
    /**
     * Whole server reply: a JSON array whose element 0 is the array of index objects read by the
     * keys bkIndexName, bkIndexDetail, bookedCountInIndex1 and bkIndexID; it is also forwarded as
     * text to serviceList.
     */
    JSONArray jArray;
    String unm;
    String pass;
    android.widget.SearchView user_search;
    int pageNum=1;
    float height = 0;
    float width = 0;
    MenuItem searchItem;
    TextView topic;
    RelativeLayout searchOptionView;
    ImageView headIcon;
    TextView headText1,headText2;
    Array selectedStaff;
    Button goButton;
    /**
     * selectedStaffID stays null until a row is picked or the comeInToIndex2ID target is found;
     * that null check both gates goButton and decides when the button first slides in.
     * comeInToIndex2ID is emptied after its one redirect.
     */
    String selectedStaffID,comeInString,comeInToIndex2ID;
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        //長寬
        Display display = getWindowManager().getDefaultDisplay();
        // Screen size is read before super.onCreate; width is the offset the go-button slide
        // animations use.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        height          = outMetrics.heightPixels;
        width           = outMetrics.widthPixels;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_list);
        // Credentials come from the Login preferences; loadTableView reads them again itself.
        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
        unm = prefs.getString("Unm", "");
        pass = prefs.getString("Psw", "");
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();

        Intent intent = getIntent();
        // Optional target id; when it is present and matches a loaded bkIndexID, the reply handler
        // jumps straight to serviceList.
        comeInToIndex2ID = intent.getStringExtra("comeInToIndex2ID");
        headIcon    = findViewById(R.id.blogheadicon);
        headText1   = findViewById(R.id.headText1);
        headText2   = findViewById(R.id.headText2);
        goButton    = findViewById(R.id.goButton);
        goButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Nothing happens until an entry is selected; the full reply is sent along as a
                // string so serviceList works from the same data.
                if(selectedStaffID!=null){
                    Intent intent = new Intent(staffList.this, serviceList.class);
                    intent.putExtra("staffID",selectedStaffID);
                    intent.putExtra("name1",headText1.getText());
                    intent.putExtra("name2",headText2.getText());
                    intent.putExtra("wholeJson", String.valueOf(jArray));
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter,R.anim.exit);
                }
            }
        });

        list = this.findViewById(R.id.staffList);
        list.setClickable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Only the first selection slides the go button into view; later picks leave it in
                // place.
                if(selectedStaffID==null){
                    buttomUpAndDown();
                }

                ImageView imageView = view.findViewById(R.id.ivImage);
                // Reuses the drawable already shown in the tapped row for the header instead of
                // loading the image again.
                headIcon.setImageDrawable(imageView.getDrawable());

                try {
                    //Json object
                    JSONObject json_data = jArray.getJSONArray(0).getJSONObject(position);
                    headText1.setText(json_data.getString("bkIndexName"));
                    headText2.setText(json_data.getString("bkIndexDetail"));
                    selectedStaffID = json_data.getString("bkIndexID");
                    headIcon.setVisibility(View.VISIBLE);
                    headText1.setVisibility(View.VISIBLE);
                    headText2.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // The request is asynchronous, so the hide and invisibility steps below run before any
        // reply arrives.
        loadTableView("");

        Hidebuttom();
        headIcon.setVisibility(View.INVISIBLE);
        headText1.setVisibility(View.INVISIBLE);
        headText2.setVisibility(View.INVISIBLE);
    }

    private void Hidebuttom() {
        // fromX and toX are both width/2 and the duration is 0, so with fillAfter the button is
        // just drawn half a screen to the right; on a 1080-pixel-wide screen that is 540 pixels.
        TranslateAnimation animation = new TranslateAnimation(width/2,width/2,0,0);
        animation.setDuration(0);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        goButton.startAnimation(animation);
    }

    private void buttomUpAndDown() {
        // Moves from width/2 back to offset 0 over 500 ms; fillAfter keeps the button at its
        // layout position afterwards.
        TranslateAnimation animation = new TranslateAnimation(width/2,0,0,0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        goButton.startAnimation(animation);
    }

    @Override
    public void onButtonClickListner(int position,String value,String take,View v) {
        // The row button callback only shows a toast with the button's value.
        Toast.makeText(this, "Button click "+value, Toast.LENGTH_SHORT).show();
    }

    private void setupBadge() {

        // Does nothing until the badge view has been assigned.
        if (textCartItemCount != null) {
            if (mCartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                // Shows the count capped at 99, so 150 shows as 99; a zero count hides the badge
                // instead.
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_cart) {
            Toast.makeText(getApplicationContext(), "Settings option selected", Toast.LENGTH_LONG).show();
            return true;
        } else if (id == R.id.search_id) {

            Toast.makeText(getApplicationContext(), "Search option selected", Toast.LENGTH_LONG).show();
            // The action view is cast to the framework SearchView, which setupSearchView then
            // configures and registers.
            user_search = (android.widget.SearchView) item.getActionView();
            setupSearchView(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupSearchView(MenuItem searchMenuItem)
    {
        // isAlwaysExpanded returns false here, so the else branch runs unless a subclass overrides
        // it.
        if (isAlwaysExpanded())
        {
            user_search.setIconifiedByDefault(false);
        }
        else
        {
            searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            searchOptionView.setVisibility(View.VISIBLE);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (searchManager != null) {
            // Links the search box to this activity's searchable configuration when the system
            // search service is available.
            SearchableInfo info = searchManager.getSearchableInfo(this.getComponentName());
            user_search.setSearchableInfo(info);
        }

        // Registering this activity routes a submitted query to onQueryTextSubmit.
        user_search.setOnQueryTextListener(this);
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }

    public boolean onQueryTextSubmit(String query)
    {
        afterSearchPicked(query);
        // Returning false lets the SearchView also run its default submit handling after the
        // reload starts.
        return false;
    }

    public boolean onQueryTextChange(String newText) {
        return false;
    }

    public boolean onClose()
    {
        return false;
    }

    /**
     * Alternate result path. Status "1" carries the same JSON as loadTableView's success handler
     * and is parsed the same way; status "2" and any other value only dismiss the dialog. A null
     * result shows the no-network alert.
     */
    public void processFinish(StringBuilder result,String status) {

        // Assumes loadTableView has already created dialog.
        dialog.dismiss();

        if(result==null){
            nonetwork();
        }
        else if(status.equals("1")){
            try {
                newsList = new ArrayList<News>();
                jArray = new JSONArray(result.toString());
                JSONArray jsonArray1 = jArray.getJSONArray(0);
                for (int count = 0; count < jsonArray1.length(); count++) {
                    //Json object
                    News newsData = new News();
                    JSONObject json_data = jsonArray1.getJSONObject(count);
                    newsData.setItemDetail1(json_data.getString("bkIndexName"));
                    newsData.setItemDetail2(json_data.getString("bookedCountInIndex1"));
                    // The image URL is built from the stored server link; for example, id 7 gives
                    // severLink + "image/" + appID + "_bk_index_7.png".
                    String setlink = String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "")+"image/"+getString(R.string.appID)+"_bk_index_"+json_data.getString("bkIndexID")+".png");
                    newsData.setItemImage1(setlink);
                    newsList.add(newsData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            staffAdapter adapter1 = new staffAdapter(getApplicationContext(), R.layout.rowstaff, newsList);
            list.setAdapter(adapter1);

            //直接進去index2了
            if (comeInToIndex2ID!=null&&comeInToIndex2ID.length()>0) {
                try {
                    JSONArray jsonArray2 = jArray.getJSONArray(0);
                    for (int ii = 0; ii < jsonArray2.length(); ii++)
                    {
                        JSONObject json_data = jsonArray2.getJSONObject(ii);
                        if (Objects.equals(comeInToIndex2ID, json_data.getString("bkIndexID"))) {

                            if (selectedStaffID == null) {
                                buttomUpAndDown();
                            }

                            // maxMemory is in bytes, and dividing by 1048576 gives MiB. A 256 MiB
                            // heap passes the 30 check and the header image loads; smaller heaps
                            // keep the placeholder.
                            long currentVm = Runtime.getRuntime().maxMemory()/1048576;
                            headIcon.setImageDrawable(getResources().getDrawable(R.drawable.placeholderimage));
                            String imageUrl;
                            imageUrl = String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "image/" +getResources().getString(R.string.appID) + "_bk_index_" + comeInToIndex2ID + ".png");
                            if (currentVm > 30) { // 預載圖片僅大於30M才執行
                                new LoadPhoto(headIcon).execute(imageUrl);
                            }

                            //Json object
                            json_data = jArray.getJSONArray(0).getJSONObject(ii);
                            headText1.setText(json_data.getString("bkIndexName"));
                            headText2.setText(json_data.getString("bkIndexDetail"));
                            selectedStaffID = json_data.getString("bkIndexID");
                            headIcon.setVisibility(View.VISIBLE);
                            headText1.setVisibility(View.VISIBLE);
                            headText2.setVisibility(View.VISIBLE);

                            //alow selected
                            selectedStaffID = comeInToIndex2ID;
                            // Clearing the target after use stops a later reload from redirecting
                            // again.
                            comeInToIndex2ID = "";

                            //進入service view
                            Intent intent = new Intent(this, serviceList.class);
                            intent.putExtra("staffID",selectedStaffID);
                            intent.putExtra("name1",headText1.getText());
                            intent.putExtra("name2",headText2.getText());
                            intent.putExtra("wholeJson", String.valueOf(jArray));
                            startActivity(intent);
                            overridePendingTransition(R.anim.enter,R.anim.exit);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(jArray.length()>0){

            }


        }
        else if(status.equals("2")){

        }

    }

    //-----------------------搜尋條件---------------------

    private void afterSearchPicked(String s) {

        // Puts the query into the title and collapses the search UI before reloading.
        getSupportActionBar().setTitle(String.format("貨架("+s+")"));
        searchOptionView.setVisibility(View.GONE);

        user_search.clearFocus();
        searchItem.collapseActionView();
        loadTableView(s);
    }

    public void loadTableView(String searchTerm) {

        // Each call creates a new spinner dialog and replaces the field. Touches outside it don't
        // close it, so it stays until a reply, failure or retry.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
        String jurl;
        String unm = prefs.getString("Unm", "");
        String pass = prefs.getString("Psw", "");
        // A language pref of "zh" picks the stringChi query value; any other value, including
        // unset, picks stringEng.
        jurl = getSharedPreferences("Login", MODE_PRIVATE).getString("lang","").equals("zh") ?
                getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "")+"getSchedule2.php?languge=stringChi" :
                getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "")+"getSchedule2.php?languge=stringEng";

        AsyncHttpClient client = new AsyncHttpClient();
        // Credentials are sent as the POST form fields memberName and loginPW.
        client.post(jurl, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                 if(dialog!=null) {
                    dialog.dismiss();
                }
                 // The reply bytes are decoded as UTF-8 before JSON parsing.
                 String s = new String(response, StandardCharsets.UTF_8);

                try {
                    // newsList is replaced before parsing, so a parse error leaves only the rows
                    // read before the failing item.
                    newsList = new ArrayList<News>();

                    jArray = new JSONArray(s);
                    JSONArray jsonArray1 = jArray.getJSONArray(0);
                    for (int count = 0; count < jsonArray1.length(); count++) {
                        //Json object
                        News newsData = new News();
                        JSONObject json_data = jsonArray1.getJSONObject(count);
                        newsData.setItemDetail1(json_data.getString("bkIndexName"));
                        newsData.setItemDetail2(json_data.getString("bookedCountInIndex1"));
                        String setlink = String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "")+"image/"+getString(R.string.appID)+"_bk_index_"+json_data.getString("bkIndexID")+".png");
                        newsData.setItemImage1(setlink);
                        newsList.add(newsData);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    nonetwork();
                    // Stops only if jArray was never set; otherwise the list is rebuilt from the
                    // rows read so far, using whatever jArray now holds.
                    if (jArray == null) {
                        return;
                    }
                }

                staffAdapter adapter1 = new staffAdapter(getApplicationContext(), R.layout.rowstaff, newsList);
                list.setAdapter(adapter1);

                //直接進去index2了
                if (comeInToIndex2ID!=null&&comeInToIndex2ID.length()>0) {
                    try {
                        JSONArray jsonArray2 = jArray.getJSONArray(0);
                        for (int ii = 0; ii < jsonArray2.length(); ii++)
                        {
                            JSONObject json_data = jsonArray2.getJSONObject(ii);
                            if (Objects.equals(comeInToIndex2ID, json_data.getString("bkIndexID"))) {

                                if (selectedStaffID == null) {
                                    buttomUpAndDown();
                                }

                                long currentVm = Runtime.getRuntime().maxMemory()/1048576;
                                headIcon.setImageDrawable(getResources().getDrawable(R.drawable.placeholderimage));
                                String imageUrl;
                                imageUrl = String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "image/" +getResources().getString(R.string.appID) + "_bk_index_" + comeInToIndex2ID + ".png");
                                // Same heap check as above: the header image only loads when the
                                // maximum heap exceeds 30 MiB.
                                if (currentVm > 30) { // 預載圖片僅大於30M才執行
                                    new LoadPhoto(headIcon).execute(imageUrl);
                                }

                                //Json object
                                json_data = jArray.getJSONArray(0).getJSONObject(ii);
                                headText1.setText(json_data.getString("bkIndexName"));
                                headText2.setText(json_data.getString("bkIndexDetail"));
                                selectedStaffID = json_data.getString("bkIndexID");
                                headIcon.setVisibility(View.VISIBLE);
                                headText1.setVisibility(View.VISIBLE);
                                headText2.setVisibility(View.VISIBLE);

                                //alow selected
                                selectedStaffID = comeInToIndex2ID;
                                // Emptying the target keeps later reloads, such as after a search,
                                // from opening serviceList again.
                                comeInToIndex2ID = "";

                                //進入service view
                                Intent intent = new Intent(staffList.this, serviceList.class);
                                intent.putExtra("staffID",selectedStaffID);
                                intent.putExtra("name1",headText1.getText());
                                intent.putExtra("name2",headText2.getText());
                                intent.putExtra("wholeJson", String.valueOf(jArray));
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter,R.anim.exit);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(jArray.length()==0){

                    if(pageNum<=3){

                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
            {
                // called when the request fails
                nonetwork();
                if(dialog!=null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo)
            {
                // called when request is retried
                if(dialog!=null) {
                    // A retry closes the spinner even though the request continues.
                    dialog.dismiss();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide when leaving.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public void nonetwork()
    {
        // Skips the alert while the activity is finishing, when a dialog can no longer be attached
        // to its window.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.nonetwork_title);
        builder.create();
        builder.show();
    }

}
