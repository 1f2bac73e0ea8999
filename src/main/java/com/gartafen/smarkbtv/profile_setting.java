/*
 * Shows a member's profile answers fetched from a server and lets the user switch the app
 * language, edit and submit those answers, log in or out, and replace the head-icon photo.
 * onCreate reads the "Login" SharedPreferences (language, saved name and password, server base
 * link) to set the language markers and the login button label, then loadTableView posts the
 * credentials and fills the list from the first response object. A row edit reported by the
 * adapter reveals the update button, and updatebuttonclink reads the row EditTexts back and posts
 * them. memberID, set once a profile loads, names both the downloaded and the uploaded icon file,
 * so the photo upload depends on an earlier successful load. The dialog field is shared:
 * loadTableView, updatebuttonclink and logoutAction each replace it with a new spinner, and the
 * network handlers dismiss whichever one is current.
 */
package com.gartafen.smarkbtv;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so processFinish can receive results tagged with a mode string, and the
 * adapter's button listener so row edits reach onButtonClickListner.
 */
public class profile_setting extends AppCompatActivity  implements AsyncResponse, profile_setting_Adapter.customButtonListener {
    /**
     * The four extra keys below all hold the same string value, so any of them reads and writes
     * the same intent extra.
     */
    public static final String EXTRA_picture = "com.newthinktank.myfristapp.message";
    private static final String TAG ="profile setting" ;
    public static final String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name2 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    ImageButton langEng,langChi,langChiSim;
    ListView list;
    TextView topic,headText1,headText2, langLBChiSim;
    ProgressDialog dialog,progressDialog;
    Button goButton;
    ImageView headIcon;
    private BottomNavigationView bottomNavigationView;
    /**
     * Raw pixel size of the default display, filled in onCreate.
     */
    float height,width;
    private profile_setting_Adapter adapter;
    Array selectedStaff;
    String selectedStaffID,memberID;
    ArrayList<News> newsList;
    Button LoginButton;
    Button updatebutton;
    //variables for shopping cart
    TextView textCartItemCount;
    int joinCount=0;
    int mCartItemCount=0;
    int pageNum =1;
    RelativeLayout searchOptionView;
    SearchView user_search;
    MenuItem searchItem;
    /**
     * Read and written by ImageProcessClass.bufferedWriterDataFN: while true, the next pair is
     * written without a leading '&'; it becomes false after the first pair.
     */
    boolean check = true;
    String ImageName = "";
    String ImagePath = "";
    /**
     * Request code passed to startActivityForResult when opening the image picker.
     */
    public static final int GALLERY_REQUES = 101;
    String unm,pass;
    /**
     * Whole profile response from the last successful load; updatebuttonclink only sends when it
     * has at least one element.
     */
    JSONArray jArray;
    /**
     * The "otherinfoarray" rows of the loaded profile; its length sets how many list rows
     * updatebuttonclink reads back.
     */
    JSONArray jsonInfo;
    String ServerUploadPath ="" ;
    Button SelectImageGallery, UploadImageServer;
    EditText imageName;
    ImageView imageView;
    Bitmap bitmap;
    String GetImageNameEditText;
    String comeInString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        // heightPixels and widthPixels are in raw pixels, not density-independent units.
        height= outMetrics.heightPixels ;
        width= outMetrics.widthPixels;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);
        langEng = findViewById(R.id.imageButton5);
        langChi= findViewById(R.id.imageButton6);
        headIcon = findViewById(R.id.headiconimage);
        updatebutton = findViewById(R.id.updatebuton);
         LoginButton = findViewById(R.id.button4);
         // Hidden until a row edit reaches onButtonClickListner, so a submit is offered only after
         // something changed.
         updatebutton.setVisibility(View.GONE);
        list =  findViewById(R.id.profileList);
        langLBChiSim = findViewById(R.id.textView35);
        langChiSim = findViewById(R.id.imageButton18);
        // The simplified-Chinese option starts hidden and is shown only when the stored
        // "showSimChiBtn" value parses as a JSON object with at least one key.
        langLBChiSim.setVisibility(View.GONE); langChiSim.setVisibility(View.GONE);
        SharedPreferences settings = getSharedPreferences("Login" , Context.MODE_PRIVATE);
        try {
            // A missing key gives "", and new JSONObject("") throws JSONException, which is caught
            // below, so the option stays hidden.
            JSONObject jObject = new JSONObject(settings.getString ("showSimChiBtn", ""));
            if(jObject.length()>0) {langLBChiSim.setVisibility(View.VISIBLE); langChiSim.setVisibility(View.VISIBLE);}

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // cirle_gray_2 marks the selected language and cirle_gray_1 the others; "zh" selects
        // langChi, "zh_cn" selects langChiSim, and any other value, including an empty one,
        // selects English.
        if(settings.getString("lang","").equals("zh")){
            langEng.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_1));
            langChi.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_2));
            langChiSim.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_1));
        }else if(settings.getString("lang","").equals("zh_cn")){
            langEng.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_1));
            langChi.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_1));
            langChiSim.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_2));
        }else{
            langEng.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_2));
            langChi.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_1));
            langChiSim.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_1));
        }

        SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
         // These locals shadow the fields of the same names; the button reads "login" when either
         // value is empty and "logout" otherwise.
         String unm = prefs.getString("Unm", "");
         String pass = prefs.getString("Psw", "");
         if(unm.length()== 0||pass.length()==0){
             LoginButton.setText(getString(R.string.profile_login));
         }else{
             LoginButton.setText(getString(R.string.profile_logout));
         }
        // requireNonNull throws if the theme gives this activity no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        // Starts the asynchronous profile fetch; the list stays empty until its response is
        // parsed.
        loadTableView("");
    }

    @Override
    public void processFinish(StringBuilder output,String mode){
        dialog.dismiss();
        if ( output ==null ){
            nonetwork();
        }else  if(mode.equals("1")){
            try {
                // Expects a JSON array whose first object holds "otherinfoarray" and "memberId";
                // an empty array makes getJSONObject(0) throw, and the catch below leaves the list
                // unchanged.
                jArray = new JSONArray(output.toString());
                JSONObject jobject = jArray.getJSONObject(0);

                jsonInfo = new JSONArray();
                jsonInfo = jobject.getJSONArray("otherinfoarray");
                newsList = new ArrayList<News>();
                for(int i =0; i<jsonInfo.length() ; i+=1){
                    News newsData = new News();
                    JSONObject childJSONObject = jsonInfo.getJSONObject(i);
                    // Only a stored "zh" picks the Chinese fields; "zh_cn" and every other value
                    // read the English ones, so a stored "zh_cn" shows nameEng.
                    String  langkey ="stringChi" ;
                    if(getSharedPreferences("Login", Context.MODE_PRIVATE).getString("lang","").equals("zh")){
                        langkey ="stringChi";
                    }else{
                        langkey ="stringEng" ;
                    }
                    if(langkey.equals("stringChi")){
                        newsData.setItemDetail1(childJSONObject.getString("nameChi"));
                    }else{
                        newsData.setItemDetail1(childJSONObject.getString("nameEng"));
                    }
                    newsData.setItemDetail2(childJSONObject.getString("infoAns"));
                    String type = "",Ansdetail1= "",Ansdetail2= "",price1="",price2="";
                    // Each getString throws if its key is missing, and values assigned before the
                    // throw are kept. For example, if only mLIVar2Eng is missing, type and price1
                    // are filled while price2 and both answers stay "".
                    try{
                        type = childJSONObject.getJSONObject("questionDetail").getString("mLItype");
                        // Both prices are always read from the English keys, whatever the
                        // language.
                        price1 = childJSONObject.getJSONObject("questionDetail").getString("mLIVar1Eng");
                        price2 = childJSONObject.getJSONObject("questionDetail").getString("mLIVar2Eng");
                        if(langkey.equals("stringChi")){
                            Ansdetail1 = childJSONObject.getJSONObject("questionDetail").getString("mLIVar1Chi");
                            Ansdetail2 = childJSONObject.getJSONObject("questionDetail").getString("mLIVar2Chi");
                        }else{
                            Ansdetail1 = childJSONObject.getJSONObject("questionDetail").getString("mLIVar1Eng");
                            Ansdetail2 = childJSONObject.getJSONObject("questionDetail").getString("mLIVar2Eng");
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    newsData.setItemDetail13(type);
                    newsData.setItemDetail22(Ansdetail1);
                    newsData.setItemDetail23(Ansdetail2);
                    newsData.setItemPrice1(price1);
                    newsData.setItemPrice2( price2);
                    newsList.add(newsData);
                }
                // A new adapter is built on every load and re-registered as listener, so edits in
                // the new rows still reveal the update button.
                adapter  = new profile_setting_Adapter(getApplicationContext(),R.layout.row_profile, newsList);
                adapter.setCustomButtonListner( this);
                list.setAdapter(adapter);


                memberID= jobject.getString("memberId");
                String serverLink2 = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink","");
                // Icon URL is severLink + "image/" + appID + "_memicon_" + memberId + ".png"; for
                // memberId "42" the path ends in "_memicon_42.png". ImageUploadToServerFunction
                // uploads under this same name.
                String url1 = String.format(serverLink2+"image/"+getString(R.string.appID)+"_memicon_" + jobject.getString("memberId") +".png");

                new LoadPhoto(headIcon).execute(url1);
             } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(mode.equals("2")){
            // replaceAll removes only runs of two spaces, so "  done" becomes "done" and matches,
            // while " done" with a single space does not.
            if (output.toString().replaceAll("  ","").equals("done")){
                AlertDialog.Builder builder2 = new AlertDialog.Builder( this);
                builder2.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // homeViewType "2" opens homeView2; any other value, including a missing
                        // one, opens homeView.
                        if( Objects.equals(getSharedPreferences("Login", Context.MODE_PRIVATE).getString("homeViewType", ""), "2")) {
                            Intent i2 = new Intent( profile_setting.this, homeView2.class);
                            startActivity(i2);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                        }else{
                            Intent i2 = new Intent( profile_setting.this, homeView.class);
                            startActivity(i2);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                        dialog.dismiss();
                    }
                })
                        .setTitle(R.string.Profile_Updated)
                        .create();
                builder2.show();
            }else{
                AlertDialog.Builder builder2 = new AlertDialog.Builder( this);
                builder2.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                        .setTitle(R.string.Profile_cannot_update)
                        .create();
                builder2.show();
            }
        }else if(mode.equals("3")){
            if (output.toString().replaceAll("  ","").equals("done")){
                // Credentials are cleared before member_Join starts, so later reads of Unm and Psw
                // see a logged-out user.
                Intent i2 = new Intent( profile_setting.this, member_Join.class);
                SharedPreferences settings = getSharedPreferences("Login" , Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("Unm", "");
                editor.putString("Psw", "");
                editor.commit();
                startActivity(i2);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }else{
                AlertDialog.Builder builder2 = new AlertDialog.Builder( this);
                builder2.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                        .setTitle(R.string.FAIL)
                        .setMessage(R.string.Fail_in_logout)
                        .create();
                builder2.show();
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this new intent instead of the one the
        // activity started with.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    /**
     * Posts memberName and loginPW as form fields to severLink + "getProfile.php" behind a spinner
     * that cannot be dismissed by tapping outside it. The response is parsed the same way as mode
     * "1" in processFinish.
     */
    public void loadTableView(String msg) { //get profile data from server
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String unm = prefs.getString("Unm", "");
        String pass = prefs.getString("Psw", "");
        String urlResult = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink","")+"getProfile.php";
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(urlResult, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }
            // Called only for a success status; the body is decoded as UTF-8 before JSON parsing.
            @Override public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if(dialog != null){
                    dialog.dismiss();
                }
                // called when response HTTP status is "200 OK"
                String str = new String(response, StandardCharsets.UTF_8);

                try {
                     // A body that is not a JSON array, or an empty array, throws here; the
                     // spinner is already gone, so the screen stays as it was.
                     jArray = new JSONArray(str);
                    JSONObject jobject = jArray.getJSONObject(0);
                    jsonInfo = new JSONArray();
                    jsonInfo = jobject.getJSONArray("otherinfoarray");
                    newsList = new ArrayList<News>();
                    for(int i =0; i<jsonInfo.length() ; i+=1){
                        News newsData = new News();
                        JSONObject childJSONObject = jsonInfo.getJSONObject(i);
                        String  langkey ="stringChi" ;
                        if(getSharedPreferences("Login", Context.MODE_PRIVATE).getString("lang","").equals("zh")){
                            langkey ="stringChi";
                        }else{
                            langkey ="stringEng" ;
                        }
                        if(langkey.equals("stringChi")){
                            newsData.setItemDetail1(childJSONObject.getString("nameChi"));
                        }else{
                            newsData.setItemDetail1(childJSONObject.getString("nameEng"));
                        }
                        newsData.setItemDetail2(childJSONObject.getString("infoAns"));
                        String type = "",Ansdetail1= "",Ansdetail2= "",price1="",price2="";
                        try{
                            type = childJSONObject.getJSONObject("questionDetail").getString("mLItype");
                            price1 = childJSONObject.getJSONObject("questionDetail").getString("mLIVar1Eng");
                            price2 = childJSONObject.getJSONObject("questionDetail").getString("mLIVar2Eng");
                            if(langkey.equals("stringChi")){
                                Ansdetail1 = childJSONObject.getJSONObject("questionDetail").getString("mLIVar1Chi");
                                Ansdetail2 = childJSONObject.getJSONObject("questionDetail").getString("mLIVar2Chi");
                            }else{
                                Ansdetail1 = childJSONObject.getJSONObject("questionDetail").getString("mLIVar1Eng");
                                Ansdetail2 = childJSONObject.getJSONObject("questionDetail").getString("mLIVar2Eng");
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                        newsData.setItemDetail13(type);
                        newsData.setItemDetail22(Ansdetail1);
                        newsData.setItemDetail23(Ansdetail2);
                        newsData.setItemPrice1(price1);
                        newsData.setItemPrice2( price2);
                        newsList.add(newsData);
                    }
                    adapter  = new profile_setting_Adapter(getApplicationContext(),R.layout.row_profile, newsList);
                    // profile_setting.this is needed here because a bare this would be the
                    // response handler.
                    adapter.setCustomButtonListner( profile_setting.this);
                    list.setAdapter(adapter);

                    memberID= jobject.getString("memberId");
                    String serverLink2 = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink","");
                    String url1 = String.format(serverLink2+"image/"+getString(R.string.appID)+"_memicon_" + jobject.getString("memberId") +".png");

                    new LoadPhoto(headIcon).execute(url1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // The spinner is dismissed on the first retry even though the request is still
            // running.
            @Override public void onRetry(int retryNo) {
                // called when request is retried
                if(dialog != null){
                    dialog.dismiss();
                }
            }
            // The no-network alert is shown for any failure, including an error status from a
            // reachable server.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                nonetwork();
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the closing activity uses these slide animations.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
    public boolean onClose() { return false; }
    public void nonetwork(){
        AlertDialog.Builder builder = new AlertDialog.Builder( this);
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
    public void englishClick(View v) {
        // Each language handler gives haptic feedback and passes a fixed code to changelang: "en",
        // "zh" or "zh_cn".
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        String languageToLoad = "en";

        changelang(languageToLoad);
    }
    public void chineseClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        String languageToLoad = "zh";
        changelang(languageToLoad);
    }
    public void chineseSiClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        String languageToLoad = "zh_cn";
        changelang(languageToLoad);
    }
    /**
     * Moves the selected marker and calls setLocale; any code other than "zh_cn" or "zh" is
     * treated as English.
     */
    private void changelang(String languageToLoad){
        if(languageToLoad.equals("zh_cn")) { // simp chi
            langChi.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_1));
            langEng.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_1));
            langChiSim.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_2));
            setLocale("zh","cn");
        }else if(languageToLoad.equals("zh")){
            langChi.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_2));
            langEng.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_1));
            langChiSim.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_1));
            setLocale("zh","");
        } else { // en
            langEng.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_2));
            langChi.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_1));
            langChiSim.setImageDrawable(getResources().getDrawable (R.drawable.cirle_gray_1));
            setLocale("en","");
        }

    }
    /**
     * Stores "lang" as lang alone or lang + "_" + co, so ("zh","cn") saves "zh_cn" and ("zh","")
     * saves "zh", the values onCreate and changelang compare against.
     */
    public void setLocale(String lang,String co) {
        String localeval = "";
        // An empty country string means a language-only locale.
        if(!co.equals("")){localeval=lang+"_"+co;} else {localeval=lang;}
        SharedPreferences settings = getSharedPreferences("Login" , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lang", localeval);
        editor.commit();
        Locale locale;
        if(co.equals("")){
            locale= new Locale(lang);
        }else{
            locale= new Locale(lang, co);
        }
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = locale;
        // Changes this app's Resources configuration; text already set on views stays as it was,
        // and only resources looked up afterwards use the new locale.
        resources.updateConfiguration(conf, dm);
        AlertDialog.Builder builder2 = new AlertDialog.Builder( this);
        builder2.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // homeViewType "2" opens homeView2, "3" opens homeView3_Map, and any other value
                // opens homeView.
                if( Objects.equals(getSharedPreferences("Login", Context.MODE_PRIVATE).getString("homeViewType", ""), "2")) {
                    Intent i2 = new Intent(profile_setting.this, homeView2.class);
                    startActivity(i2);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }else if( Objects.equals(getSharedPreferences("Login", Context.MODE_PRIVATE).getString("homeViewType", ""), "3")) {
                    Intent i2 = new Intent(profile_setting.this, homeView3_Map.class);
                    startActivity(i2);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }else{
                    Intent i2 = new Intent(profile_setting.this, homeView.class);
                    startActivity(i2);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                dialog.dismiss();
            }
        })
                .setTitle(R.string.Language_Updated)
                .create();
        builder2.show();
    }

    /**
     * Sends only when MainActivity.checklogIn(this) reports true and a profile has been loaded
     * into jArray. The returned Boolean is unboxed for the comparison.
     */
    public void updatebuttonclink(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        Boolean checklogin = MainActivity.checklogIn(this) ;
        if( checklogin == true) if(jArray.length()>0)
        {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading. Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
            String unm = prefs.getString("Unm", "");
            String pass = prefs.getString("Psw", "");
            // Row 0's shipInput is sent as var1, and rows 4 and up are joined with "*^^*" into
            // otherInfo; rows 1 to 3 are not sent. With six rows holding a to f, var1 is "a" and
            // other is "e*^^*f".
            View view = profile_setting.this.getViewByPosition(0, list);
            EditText alert_name = view.findViewById(R.id.shipInput);
            String var1 = String.valueOf( alert_name.getText());
            String other="";
            for (int i=4; i<jsonInfo.length(); i+=1){
                // For rows scrolled off screen, getViewByPosition builds a new row view from the
                // adapter, so the text read comes from what the adapter puts in that view, not
                // from a view on screen.
                EditText shipInput = profile_setting.this.getViewByPosition(i, list).findViewById(R.id.shipInput);
                String s = String.valueOf(shipInput.getText());
                if (other.length()==0){
                    other= s;
                }else{
                    other=other+"*^^*"+s;
                }
            }
            // typed values are encoded so '&', '#' or '%' in them neither cut the query nor break the URL
            String urlResult = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink","")+"changeProfile.php?var1="+Uri.encode(var1)+"&otherInfo="+Uri.encode(other);
            AsyncHttpClient client = new AsyncHttpClient();
            // Turns off the library's own URL encoding, leaving the query string exactly as built
            // above.
            client.setURLEncodingEnabled(false);
            client.post(urlResult, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                }
                @Override public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    // called when response HTTP status is "200 OK"
                    String str = new String(response, StandardCharsets.UTF_8);
                    // Any body that contains "done" counts as success, whereas processFinish needs
                    // the whole body to equal "done" after removing double spaces.
                    if (str.contains("done")){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder( profile_setting.this);
                        builder2.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if( Objects.equals(getSharedPreferences("Login", Context.MODE_PRIVATE).getString("homeViewType", ""), "2")) {
                                    Intent i2 = new Intent( profile_setting.this, homeView2.class);
                                    startActivity(i2);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }else if( Objects.equals(getSharedPreferences("Login", Context.MODE_PRIVATE).getString("homeViewType", ""), "3")) {
                                    Intent i2 = new Intent(profile_setting.this, homeView3_Map.class);
                                    startActivity(i2);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }else{
                                    Intent i2 = new Intent( profile_setting.this, homeView.class);
                                    startActivity(i2);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                                dialog.dismiss();
                            }
                        })
                                .setTitle(R.string.Profile_Updated)
                                .create();
                        builder2.show();
                    }else{
                        AlertDialog.Builder builder2 = new AlertDialog.Builder( profile_setting.this);
                        builder2.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                                .setTitle(R.string.Profile_cannot_update)
                                .create();
                        builder2.show();
                    }
                }
                @Override public void onRetry(int retryNo) {
                    // called when request is retried
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    nonetwork();
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
            });

        }
    }

    /**
     * Visible positions return the live child view; others ask the adapter for a new view with no
     * view to reuse. With first visible position 3 and five children, positions 3 to 7 are live,
     * so pos 5 maps to child index 2, while pos 9 goes to adapter.getView.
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
     * With an empty saved name or password, opens member_Join with "loginOrOpen" set to "login";
     * otherwise asks the user to confirm signing out.
     */
    public void loginClick(View v) {
        SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String unm = prefs.getString("Unm", "");
        String pass = prefs.getString("Psw", "");
        if(unm.length()== 0||pass.length()==0){
            Intent intent = new Intent(this, member_Join.class);
            intent.putExtra("loginOrOpen","login");
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }else{
            AlertDialog.Builder builder2 = new AlertDialog.Builder( this);
            // No is the positive button and Yes the negative one, so it is the negative button
            // that runs logoutAction.
            builder2.setPositiveButton(R.string.No, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            })
                    .setNegativeButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            logoutAction();
                        }
                    })
                    .setTitle(getString(R.string.Confirm_to_sign_out))
                    .create();

            builder2.show();

        }
    }
    /**
     * Posts the saved credentials to memLogOut.php with the device's ANDROID_ID in the query; a
     * reply containing "done" clears Unm and Psw and opens member_Join, and any other reply shows
     * a failure alert.
     */
    private void logoutAction(){
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String unm = prefs.getString("Unm", "");
        String pass = prefs.getString("Psw", "");
        String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String urlResult = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink","")+"memLogOut.php?devicePhoneID="+deviceID;
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(urlResult, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }
            @Override public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if(dialog != null){
                    dialog.dismiss();
                }
                // called when response HTTP status is "200 OK"
                String str = new String(response, StandardCharsets.UTF_8);
                if (str.contains("done")){
                    Intent i2 = new Intent( profile_setting.this, member_Join.class);
                    SharedPreferences settings = getSharedPreferences("Login" , Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("Unm", "");
                    editor.putString("Psw", "");
                    editor.commit();
                    startActivity(i2);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }else{
                    AlertDialog.Builder builder2 = new AlertDialog.Builder( profile_setting.this);
                    builder2.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                            .setTitle(R.string.FAIL)
                            .setMessage(R.string.Fail_in_logout)
                            .create();
                    builder2.show();
                }
            }
            @Override public void onRetry(int retryNo) {
                // called when request is retried
                if(dialog != null){
                    dialog.dismiss();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                nonetwork();
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Opens the system image picker for any image type, only when MainActivity.checklogIn reports
     * a logged-in user; the result arrives in onActivityResult.
     */
    public void addHeadBtnClick(View v) {  // pick photo from photo libery to show in screen
        Boolean checklogin = MainActivity.checklogIn(this) ;
        if (checklogin == true) {
            Intent choosePictureIntent = new Intent(Intent.ACTION_PICK);
            choosePictureIntent.setType("image/*");
            startActivityForResult(choosePictureIntent, GALLERY_REQUES);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            try {
                Uri imageUri = intent.getData();
                // The picked image is decoded twice: once from a stream for the on-screen preview,
                // and once through MediaStore into the bitmap field that the upload compresses.
                InputStream imageStream = getContentResolver().openInputStream(imageUri);
                Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                headIcon.setImageBitmap(selectedImage);

                Uri FilePathUri = intent.getData();

                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), FilePathUri);

                // The upload names the file with memberID, so a profile must have loaded before
                // this point for the name to match the icon URL.
                ImageUploadToServerFunction();

            } catch (FileNotFoundException e) {
                // FileNotFoundException shows a toast, while other IOExceptions are only logged,
                // so the preview may already have changed without an upload.
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.profile_photo_fail), Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            Toast.makeText(this, getString(R.string.profile_photo_no_image), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Posts a URL-encoded form over HttpURLConnection. Being an inner class, it shares the
     * activity's check flag.
     */
    public class ImageProcessClass{

        /**
         * Returns the response body as one string only for HTTP 200; other codes return "", and an
         * exception returns whatever had been read before it.
         */
        public String ImageHttpRequest(String requestURL,HashMap<String, String> PData) {

            StringBuilder stringBuilder = new StringBuilder();

            try {

                URL url;
                HttpURLConnection httpURLConnectionObject ;
                OutputStream OutPutStream;
                BufferedWriter bufferedWriterObject ;
                BufferedReader bufferedReaderObject ;
                int RC ;

                url = new URL(requestURL);

                httpURLConnectionObject = (HttpURLConnection) url.openConnection();

                // Both the read and connect timeouts are 19 seconds.
                httpURLConnectionObject.setReadTimeout(19000);

                httpURLConnectionObject.setConnectTimeout(19000);

                httpURLConnectionObject.setRequestMethod("POST");

                httpURLConnectionObject.setDoInput(true);

                httpURLConnectionObject.setDoOutput(true);

                OutPutStream = httpURLConnectionObject.getOutputStream();

                bufferedWriterObject = new BufferedWriter(new OutputStreamWriter(OutPutStream, "UTF-8"));

                bufferedWriterObject.write(bufferedWriterDataFN(PData));

                bufferedWriterObject.flush();

                // The request body must be fully written and closed before getResponseCode sends
                // it and waits for the reply.
                bufferedWriterObject.close();

                OutPutStream.close();

                RC = httpURLConnectionObject.getResponseCode();

                if (RC == HttpURLConnection.HTTP_OK) {

                    bufferedReaderObject = new BufferedReader(new InputStreamReader(httpURLConnectionObject.getInputStream()));

                    stringBuilder = new StringBuilder();

                    String RC2;

                    // readLine drops line breaks, so a body "a\nb" comes back as "ab".
                    while ((RC2 = bufferedReaderObject.readLine()) != null){

                        stringBuilder.append(RC2);
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            return stringBuilder.toString();
        }

        /**
         * Builds key=value pairs, each side URL-encoded as UTF-8 and joined by '&'; their order
         * follows HashMap iteration, which is not defined.
         */
        private String bufferedWriterDataFN(HashMap<String, String> HashMapParams) throws UnsupportedEncodingException {

            StringBuilder stringBuilderObject;

            stringBuilderObject = new StringBuilder();

            for (Map.Entry<String, String> KEY : HashMapParams.entrySet()) {

                // Uses the activity's check field to decide whether a '&' goes before this pair.
                if (check)

                    check = false;
                else
                    stringBuilderObject.append("&");

                stringBuilderObject.append(URLEncoder.encode(KEY.getKey(), "UTF-8"));

                stringBuilderObject.append("=");

                stringBuilderObject.append(URLEncoder.encode(KEY.getValue(), "UTF-8"));
            }

            return stringBuilderObject.toString();
        }

    }
    /**
     * Compresses the field bitmap to JPEG at quality 100, Base64-encodes it with DEFAULT flags
     * (which wrap lines), and posts it with its file name to severLink + "uploadImgaeAndroid.php".
     */
    public void ImageUploadToServerFunction(){

        ByteArrayOutputStream byteArrayOutputStreamObject ;

        byteArrayOutputStreamObject = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStreamObject);

        byte[] byteArrayVar = byteArrayOutputStreamObject.toByteArray();

        final String ConvertImage = Base64.encodeToString(byteArrayVar, Base64.DEFAULT);

        ImageProcessClass imageProcessClass = new ImageProcessClass();

        HashMap<String,String> HashMapParams = new HashMap<String,String>();
        String serverLink = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink","");
        ServerUploadPath = String.format(serverLink+"uploadImgaeAndroid.php");

        // appID + "_memicon_" + memberID matches the name in the icon URL built after a profile
        // load, so the failure handler below can reload the server copy from the same path.
        GetImageNameEditText =  getString(R.string.appID)+"_memicon_"+memberID;


        HashMapParams.put("image_name", GetImageNameEditText);
        HashMapParams.put("image_path", ConvertImage);

        RequestParams requestParams = new RequestParams();
        requestParams.put("image_name", GetImageNameEditText);
        requestParams.put("image_path", ConvertImage);

        AsyncHttpClient client = new AsyncHttpClient();

        client.post(ServerUploadPath, requestParams, new AsyncHttpResponseHandler() {
          @Override
            public void onStart() {
              // called before request is started
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if(dialog != null){
                    dialog.dismiss();
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                headIcon.setImageDrawable(null);
                new LoadPhoto(headIcon).execute(serverLink+"image/"+GetImageNameEditText+".png");
                nonetwork();
            }
            @Override public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
    @Override
    public void onButtonClickListner(int position, String name, String value,View e) {
        updatebutton.setVisibility(View.VISIBLE);
    }

    /**
     * Opens profile_TermsView with the forward slide animation.
     */
    public void goTocClick(View v) {
        Intent intent = new Intent(this, profile_TermsView.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }
}
