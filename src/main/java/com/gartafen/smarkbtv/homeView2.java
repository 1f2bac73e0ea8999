/*
 * Runs a home screen that loads one JSON array from the server, turns its sections into typed rows
 * for a list adapter, fills a slide-in side menu, and sends taps from rows, menu items, the top
 * buttons and an ad panel to other screens. getSchedule, and processFinish on the AsyncResponse
 * path, parse the response into shared fields that makeHome2List, makeMenu and the tap handlers
 * read later. Row taps index back into jArrayMidInfor with position-1 because row 0 is a header.
 * Colors and icon style come from the Login preferences and must be applied before onCreate picks
 * icons. menuOpen tracks the drawer, which is kept off-screen by translation plus padding.
 */
package com.gartafen.smarkbtv;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results arrive through processFinish as an AsyncResponse, and cell taps arrive through
 * onButtonClickListner because the activity registers itself as the adapter's button listener.
 * onTouch returns true for every event, so it consumes all events of any view it is attached to.
 */
public class homeView2 extends AppCompatActivity implements AsyncResponse, homeView2Adapter.customButtonListener, View.OnTouchListener{

    private static final String TAG = "home2List";
    public final static String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    /**
     * Whole server response. Index 2 (bookings) and index 6 (reminders) are read again after
     * parsing, by loopToRegLocalNotic and goBkReminderAction.
     */
    JSONArray jArray;
    ProgressDialog dialog;
    /**
     * Home sections from response index 4. The field is static, so every instance of this activity
     * shares it, and each load replaces it. Row i of the home list maps to element i-1.
     */
    static JSONArray jArrayMidInfor;
    ListView list;
    /**
     * Side-menu entries from response index 1. A tap at list position p reads element p, so the
     * menu adapter must keep the same order.
     */
    JSONArray jArrayMenu;
    JSONArray jArrayPhoto;
    ArrayList<News> newsList;
    ListView home2List;
    ArrayList<News> homeList;
    /**
     * First object of response index 0. The member card row, the showqrview branch and the menu
     * header texts read it.
     */
    JSONObject jArrayMemberInfo;
    homeView2Adapter customAdapter;
    ImageView headIcon;
    TextView headText1,headText2;
    /**
     * joinCount, pageNum and mCartItemCount start at fixed values and are not changed anywhere in
     * the methods here.
     */
    ConstraintLayout menuView;int joinCount = 0;
    ImageButton menuButton,scanQrButton;ImageView naviBackfround;
    /**
     * Contact object from response index 3. It supplies the header topic fields and the footer row
     * data, plus the phone, email and WhatsApp details used by footer actions.
     */
    JSONObject jsonContact;ConstraintLayout motherView;
    Button goButton;TextView textCartItemCount;  int mCartItemCount = 0;
    String unm, pass;TextView topic;ImageView menuheadIcon;
    TextView menuheadText1,menuheadText2;int pageNum = 1;
    /**
     * naviOpen records whether the top bar background is faded in, so the scroll listener animates
     * only on a change. haveShop switches the right top button from QR scan to shopping cart once
     * a shop section is built. menuOpen stops menuShow from running while the menu is already out.
     */
    boolean menuOpen = false,naviOpen = false, haveShop = false;
    MenuItem searchItem;SearchView user_search;Boolean openWhatsapp;
    RelativeLayout searchOptionView;String comeInString,selectedStaffID;
    /**
     * Ad object from response index 5. ads_seedetail reads it again when the ad is tapped.
     */
    float height,width; JSONObject jsonHomeAds;ImageView adsImage;
    ConstraintLayout adsParentView,bkReminderParent;TextView bkReminderLB1;
    /**
     * Icon theme: 1 selects gray top icons and any other value selects white. makeAppVeraible sets
     * it from a resource, then overrides it with the stored home2style setting when one exists.
     */
    TextView bkReminderLB2;int style;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields get empty JSON values before any load, so readers such as the showqrview
        // branch have an object before the first response arrives.
        jArrayPhoto = new JSONArray();
        jArrayMemberInfo = new JSONObject();
        jArrayMidInfor = new JSONArray();
        jsonContact = new JSONObject();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        // Screen size in pixels. width is the distance used to translate and pad the side menu
        // off-screen.
        height = outMetrics.heightPixels;
        width  = outMetrics.widthPixels;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2_view);
        bkReminderParent = findViewById(R.id.bkReminderParent);
        bkReminderLB1 = findViewById(R.id.textView20);
        bkReminderLB2 =  findViewById(R.id.textView21);
        // The booking reminder banner stays hidden until getSchedule finds a non-empty reminder
        // list at response index 6.
        bkReminderParent.setVisibility(View.GONE);
        menuheadIcon = findViewById(R.id.headiconimage);
        menuheadText1 = findViewById(R.id.tvmenu1);menuheadText2 = findViewById(R.id.tvmenu2);
        menuView = findViewById(R.id.menuView);
        menuButton = findViewById(R.id.imageButton2);
        scanQrButton = findViewById(R.id.imageButton13); naviBackfround = findViewById(R.id.imageView58);
        motherView = findViewById(R.id.motherView);
        adsParentView=findViewById(R.id.adsParentView1);
        adsParentView.setVisibility(View.GONE);adsImage= findViewById(R.id.imageView82);
        home2List = findViewById(R.id.infoListView);
        // This must run after the views above are looked up, because it colors them, and before
        // the style check below, because it sets style.
        makeAppVeraible();
        if(style ==1){
            menuButton.setImageDrawable(getResources().getDrawable(R.drawable.home_munu_300_gray));
            scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.home_scanicon_300_gray));
        }else{
            menuButton.setImageDrawable(getResources().getDrawable(R.drawable.home_munu_300_white));
            scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.home_scanicon_300_white));
        }
        home2List.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // While the banner is visible, it fades out when the user starts dragging the list
                // and fades back in once scrolling stops. setFillAfter holds the banner at the
                // final alpha between the two animations.
                if(bkReminderParent.getVisibility() ==View.VISIBLE){
                    if(i==SCROLL_STATE_TOUCH_SCROLL){
                        AlphaAnimation animation = new AlphaAnimation(1, 0);
                        animation.setDuration(500);animation.setFillAfter(true);
                        bkReminderParent.startAnimation(animation);
                    }
                    if(i==SCROLL_STATE_IDLE){
                        AlphaAnimation animation = new AlphaAnimation(0, 1);
                        animation.setDuration(500);animation.setFillAfter(true);
                        bkReminderParent.startAnimation(animation);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                // When the header row scrolls away and row 1 becomes first, the top bar background
                // fades in and both icons switch to gray whatever the style is. The right icon
                // becomes the cart when haveShop is set. naviOpen keeps this from restarting on
                // every scroll callback.
                if(firstVisibleItem==1){
                    if (naviOpen == false){
                        naviBackfround.setAlpha(1f);naviOpen = true;
                        AlphaAnimation animation = new AlphaAnimation(0, 1);animation.setDuration(500);
                        animation.setFillAfter(true);
                        naviBackfround.startAnimation(animation);
                        menuButton.setImageDrawable(getResources().getDrawable(R.drawable.home_munu_300_gray));
                        if (haveShop == true){
                            scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.shopcart_home_gary));
                        }else{
                            scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.home_scanicon_300_gray));
                        }
                    }
                }
                // Back at the top, the bar fades out and the icons return to the colors chosen by
                // style, still showing the cart instead of the scan icon when haveShop is set.
                if(firstVisibleItem==0){
                    if (naviOpen == true){
                        naviOpen = false;
                        AlphaAnimation animation = new AlphaAnimation(1, 0);animation.setDuration(500);
                        animation.setFillAfter(true); naviBackfround.startAnimation(animation);
                        if(style ==1){
                            menuButton.setImageDrawable(getResources().getDrawable(R.drawable.home_munu_300_gray));
                            if (haveShop == true){
                                scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.shopcart_home_gary));
                            }else{
                                scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.home_scanicon_300_gray));
                            }
                        }else{
                            menuButton.setImageDrawable(getResources().getDrawable(R.drawable.home_munu_300_white));
                            if (haveShop == true){
                                scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.shopcart_home_white));
                            }else{
                                scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.home_scanicon_300_white));
                            }
                        }
                    }
                }
            }
        });
        // Starts the network load. The list, menu, header texts and alarms are filled in its
        // success callback, not during onCreate.
        getSchedule(null);
        setProgressBarIndeterminateVisibility(true);getSupportActionBar().hide();
        list = findViewById(R.id.menuList);list.setClickable(true);
        // For the tapped position this reads menuType. For shop or feed entries it first stores
        // menuVar1 as the shopSubType or blogSubType preference, then dispatches through goclass
        // with an empty argument. A position beyond the menu array does nothing.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                String tag = "";
                if(jArrayMenu.length()>position){
                    try {
                        tag = jArrayMenu.getJSONObject(position).getString("menuType");
                        if (tag.equals("shopview")||tag.equals("shopviewsmall")){
                            try {
                                saveSubSHop(jArrayMenu.getJSONObject(position).getString("menuVar1"));
                            } catch (NumberFormatException nfe){}
                        }
                        if (tag.equals("newfeedview")){
                            try {  saveSubBlog(jArrayMenu.getJSONObject(position).getString("menuVar1"));
                            } catch (NumberFormatException nfe){ }
                        }
                    } catch (JSONException e) {e.printStackTrace();}
                    // goclass runs even after a JSON error, using tag as far as it was read. An
                    // empty tag matches no branch in goclass and opens nothing.
                    goclass(tag, "");
                }
            }});
        // Pushes the side menu off-screen instantly, before the user sees it.
        menuHide(menuView);
        // askStoreFile holds the yyyyMMdd text of the last time the user accepted the storage
        // prompt. The default "0" means the prompt was never accepted.
        SharedPreferences setting = getSharedPreferences("Login",MODE_PRIVATE);
        String askStoreDate = setting.getString("askStoreFile","0");
        String datetime = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        int askInt=0,doInt=0;
        try {askInt = Integer.parseInt(askStoreDate);} catch(NumberFormatException e){}
        try {doInt = Integer.parseInt(datetime);} catch(NumberFormatException e){}
        // Both values are compared as plain yyyyMMdd integers, so the prompt comes back once
        // today's number exceeds the stored one by more than 30. It always shows when nothing
        // usable was stored, because a non-numeric value also parses to 0.
        if( doInt >  askInt + 30 || askInt == 0){
            // The prompt appears only when both the write and the read external storage
            // permissions are missing. Having either one granted skips it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                AlertDialog dialog;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(R.string.storeimage_ask_title);
                builder.setMessage(R.string.storeimage_ask_title_detail);
                // Only the positive button records today's date and requests both permissions with
                // request code 999. Dismissing the cancelable dialog stores nothing, so a later
                // launch asks again.
                builder.setPositiveButton(R.string.storeimage_ask_title_next_step,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences setting = getSharedPreferences("Login",MODE_PRIVATE);
                                SharedPreferences.Editor editor = setting.edit();
                                String datetime = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                                editor.putString("askStoreFile", datetime);editor.commit();
                                ActivityCompat.requestPermissions(homeView2.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 999);
                            }
                        });
                dialog = builder.create();
                dialog.show();

            }}}
    /**
     * Turns each menu entry's menuName into a News item for menuAdapter, in array order, so click
     * positions map back to jArrayMenu. A missing menuName leaves that item blank instead of
     * dropping it, which keeps positions aligned. With an empty menu array the previous newsList
     * is passed again.
     */
    private void makeMenu(){
        if (jArrayMenu.length()>0){newsList = new ArrayList<News>();}
        for (int i = 0; i < jArrayMenu.length(); i++) {
            News news = new News();
            try {news.setItemDetail1(jArrayMenu.getJSONObject(i).getString("menuName"));
            } catch (JSONException e) {e.printStackTrace();}
            newsList.add(news);
        }
        menuAdapter adapter = new menuAdapter(getApplicationContext(), R.layout.row_homemenu,  newsList );
        list.setAdapter(adapter);
    }
    /**
     * Builds length+2 rows: row 0 is a header, rows 1 to n mirror sections 0 to n-1, and the last
     * row is a contact footer. For example, three sections give five rows with the footer at index
     * 4. Each section row carries a type number for the adapter's layout choice, its item array as
     * JSON text, its title and its own row index. Nothing is rebuilt when the section array is
     * empty.
     */
    private void makeHome2List() {
        if (jArrayMidInfor.length()>0){
            try {
                homeList = new ArrayList<News>();
                for (int i =0; i< jArrayMidInfor.length()+2;i++){
                    News news = new News();
                    // The header starts as a topic card (type 0) built from home2topic, home2text
                    // and home2image in the contact object. It becomes a member card (type 10)
                    // only when the stored homeShowMemberCard setting has varVar1 equal to yes.
                    if (i==0){news.setTypeNum(0);
                        news.setItemDetail1(jsonContact.getString("home2topic"));news.setItemDetail2(jsonContact.getString("home2text"));news.setItemDetail13(jsonContact.getString("home2image"));
                        SharedPreferences setting = getSharedPreferences("Login",MODE_PRIVATE);
                        // An empty or missing setting makes the JSONObject constructor throw, and
                        // the inner catch absorbs that, so the topic card stays.
                        try{JSONObject setJson = new JSONObject(setting.getString("homeShowMemberCard",""));
                            if (setJson.length() > 0){
                                if (setJson.getString("varVar1").equals("yes")){
                                    news.setItemDetail1(jArrayMemberInfo.getString("memberNickName"));
                                    news.setItemDetail2(jArrayMemberInfo.getString("memTitle"));
                                    // Points that are zero, negative or not a number show as a
                                    // dash. Otherwise the point text is followed by the unit
                                    // string, so 120 shows as 120 plus the unit.
                                    int intpoint=0;String point = jArrayMemberInfo.getString("memRemPoint");
                                    try { intpoint = Integer.parseInt(point);
                                    } catch (NumberFormatException nfe){}
                                    if (intpoint <= 0){
                                        news.setItemDetail13("- ");
                                    }else{news.setItemDetail13( point+ getString(R.string.profile_mem_point_unit));}
                                    int memberId = 0;
                                    try {memberId = Integer.parseInt(jArrayMemberInfo.getString("memberId"));} catch ( NumberFormatException nfe) {}
                                    // The member id is zero-padded to eight digits, so 42 becomes
                                    // 00000042, and a non-numeric id prints 00000000.
                                    news.setItemDetail12(String.format("%08d", memberId));news.setItemDetail22(jArrayMemberInfo.getString("memCardID"));
                                    news.setTypeNum(10);}
                            }
                        }catch (JSONException e) {e.printStackTrace();}
                    }else if (i == jArrayMidInfor.length()+1){news.setTypeNum(5);news.setItemDetail2(jsonContact.toString());
                    } else{
                        // Section types map to row types: shop 1, shopsmall 8, book 2, booksmall
                        // 9, event 11, eventsmall 12, blog 3, coupon 4, stamp 6, cirle 7. Any
                        // other type gets 0 and no item data. Either shop variant also sets
                        // haveShop and swaps the right top icon to the cart in the current style
                        // color.
                        if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "shop")||Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "shopsmall")){
                            if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "shop")){news.setTypeNum(1);}
                            haveShop = true;if (style == 1) {scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.shopcart_home_gary));}else{
                                scanQrButton.setImageDrawable(getResources().getDrawable(R.drawable.shopcart_home_white));
                            }
                            if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "shopsmall")){news.setTypeNum(8);}
                            news.setItemDetail1(jArrayMidInfor.getJSONObject(i-1).getJSONArray("array").toString());
                            news.setItemDetail2(jArrayMidInfor.getJSONObject(i-1).getString("title"));
                            news.setPositionNum(i);
                        }else if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "book")||Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "booksmall")){
                            if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "book")){news.setTypeNum(2);}
                            if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "booksmall")){news.setTypeNum(9);}
                            news.setItemDetail1(jArrayMidInfor.getJSONObject(i-1).getJSONArray("array").toString());
                            news.setItemDetail2(jArrayMidInfor.getJSONObject(i-1).getString("title"));
                            news.setPositionNum(i);
                        }else if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "event")||Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "eventsmall")){
                            if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "event")){news.setTypeNum(11);}
                            if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "eventsmall")){news.setTypeNum(12);}
                            news.setItemDetail1(jArrayMidInfor.getJSONObject(i-1).getJSONArray("array").toString());
                            news.setItemDetail2(jArrayMidInfor.getJSONObject(i-1).getString("title"));
                            news.setPositionNum(i);
                        }else if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "blog")){news.setTypeNum(3);
                            news.setItemDetail1(jArrayMidInfor.getJSONObject(i-1).getJSONArray("array").toString());
                            news.setItemDetail2(jArrayMidInfor.getJSONObject(i-1).getString("title"));
                            news.setPositionNum(i);
                        }else if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "coupon")){news.setTypeNum(4);
                            news.setItemDetail1(jArrayMidInfor.getJSONObject(i-1).getJSONArray("array").toString());
                            news.setItemDetail2(jArrayMidInfor.getJSONObject(i-1).getString("title"));
                            news.setPositionNum(i); }else if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "stamp")){
                            news.setTypeNum(6);
                            news.setItemDetail1(jArrayMidInfor.getJSONObject(i-1).getJSONArray("array").toString());
                            news.setItemDetail2(jArrayMidInfor.getJSONObject(i-1).getString("title"));
                            news.setPositionNum(i);
                        }else if(Objects.equals(jArrayMidInfor.getJSONObject(i-1).getString("type"), "cirle")){
                            news.setTypeNum(7);
                            news.setItemDetail1(jArrayMidInfor.getJSONObject(i-1).getJSONArray("array").toString());
                            news.setItemDetail2(jArrayMidInfor.getJSONObject(i-1).getString("title"));
                            news.setPositionNum(i);
                        } else{news.setTypeNum(0);}}
                    homeList.add(news);
                }
            } catch (JSONException e) {e.printStackTrace();}
            // The activity registers as the button listener, so cell taps come back to
            // onButtonClickListner with the row index as position.
            customAdapter = new homeView2Adapter(this, R.id.text, homeList);  customAdapter.setCustomButtonListner(this);  home2List.setAdapter(customAdapter);}
    }
    // Schedules a reminder one hour before each upcoming booking.
    private void loopToRegLocalNotic() throws JSONException {
        Intent localIntent = new Intent(this, AlarmReceiver.class);
        // Bookings at response index 2 form an object keyed by yyyyMMdd date codes. Each value is
        // an array whose first element is the start time written as digits with no colon.
        JSONObject jsonBooking = jArray.getJSONObject(2); JSONArray jsonArray1 = jsonBooking.names();
        if (jsonArray1 != null && jsonArray1.length() > 0){
            for (int j= 0 ;j<jsonArray1.length();j++){
                String dateCode = jsonArray1.getString(j); JSONArray jsonBkList = jsonBooking.getJSONArray(dateCode);
                String BKtime = jsonBkList.getString(0);
                SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd H:mm");
                SimpleDateFormat fmt1 = new SimpleDateFormat("Hmm");
                // Puts a colon before the last two digits so the time fits the H:mm pattern. 930
                // becomes 9:30 and 1430 becomes 14:30, and the result is joined to the date code
                // with a space.
                String lastHtmp = BKtime.substring(BKtime.length() - 2); BKtime = BKtime.substring(0,BKtime.length() - 2)+":"+lastHtmp;
                String BKDateTime = dateCode + " "+BKtime;
                Date bkDate = null;
                try { bkDate = fmt.parse(BKDateTime);} catch (ParseException e) {e.printStackTrace();}
                Calendar cal = Calendar.getInstance();
                // The alarm is set one hour before the start, so a 14:30 booking alarms at 13:30.
                // Bookings whose alarm time has already passed are skipped.
                cal.setTime(bkDate);cal.add(Calendar.MINUTE,-60);
                Calendar calNow = Calendar.getInstance();
                if( cal.getTimeInMillis() > calNow.getTimeInMillis()){
                    String notiWord = getString(R.string.Your_booking_will_be_started)+" 1 "+ getString(R.string.hour_later_Look_forward_to_serving_you);
                    localIntent.putExtra("topic",getString(R.string.Reminder)); localIntent.putExtra("msg",notiWord);
                    // The loop index j is both the id extra and the PendingIntent request code, so
                    // each booking in one pass gets its own alarm. FLAG_UPDATE_CURRENT replaces
                    // the extras of an earlier alarm that used the same index.
                    localIntent.putExtra("id",Integer.toString(j));
                    PendingIntent mAlarmSender = PendingIntent.getBroadcast(this,j,localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
                    am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), mAlarmSender);
                    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), mAlarmSender);
                }}}
    }
    /**
     * Maps a view name to a screen. Names that take an argument in comeTo start their own intent
     * with an extra. The others set goToClass, which is launched once at the end with the shared
     * enter and exit animation. A name with no match opens nothing. Callers pass null for comeTo
     * only with aboutusview, whose branch never reads comeTo.
     */
    private void goclass(String vname,String comeTo) {
        // homeview only slides the side menu away and opens no screen.
        if (Objects.equals(vname, "homeview")){ menuBack(menuView,500);}
        Class goToClass = null;
        if (Objects.equals(vname, "newfeedview")){
            // An empty comeTo opens the feed list plainly, and a blog id opens it with
            // comeInBlogID.
            if (comeTo.length()<=0){
                goToClass = feedsList.class;
            }else{
                Intent i = new Intent(this, feedsList.class);
                i.putExtra("comeInBlogID",comeTo);
                startActivity(i);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }}
        if (Objects.equals(vname, "shopview")||Objects.equals(vname, "shopviewsmall")){
            goToClass = marketList.class;
        }
        // A booking id opens the schedule directly with selectedIndex2ID. Without one, the staff
        // list opens so the user can choose.
        if (Objects.equals(vname, "bookingview")||Objects.equals(vname, "bookingviewsmall")){
            if (comeTo.length()>0){
                Intent i = new Intent(this, scheduleList.class);
                i.putExtra("selectedIndex2ID",comeTo);
                startActivity(i);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }else{
                goToClass = staffList.class;
            }
        }
        // With a stored user name this opens the member-card QR screen with the member info JSON.
        // Otherwise it opens the login screen.
        if (Objects.equals(vname, "showqrview")){
            SharedPreferences setting = getSharedPreferences("Login",MODE_PRIVATE);
            String Unm = setting.getString("Unm","");
            if (Unm.length()>0){Intent i = new Intent(this, qr_code_gen_memcard.class);
                i.putExtra("memberinfo",jArrayMemberInfo.toString());
                startActivity(i);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }else{ Intent i = new Intent(this, member_Join.class);i.putExtra("loginOrOpen","login");
                startActivity(i);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
        if (Objects.equals(vname, "scanqrview")) {goToClass = qr_code_scan.class;}
        if (Objects.equals(vname, "profileview")) {goToClass = profile_setting.class;}
        if (Objects.equals(vname, "aboutusview")) {goToClass = about_us.class;}
        if (Objects.equals(vname, "aboutusview")) {goToClass = about_us.class;}
        if (Objects.equals(vname, "depositview")) {goToClass = marketPayment_customAmount.class;}
        if (Objects.equals(vname, "paymentsub")) {goToClass = marketPayment_subList.class;}
        if (Objects.equals(vname, "shoprecordview")) {goToClass = marketRecordList.class;}
        // shopproductview and shoplist_withcat open something only when comeTo is non-empty.
        if (Objects.equals(vname, "shopproductview")) {
            if (comeTo.length()>0){
                Intent i = new Intent(this, marketItemDetail.class);
                i.putExtra("name1",comeTo);
                startActivity(i);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
        if (Objects.equals(vname, "shoplist_withcat")) {
            if (comeTo.length()>0){
                Intent i = new Intent(this, marketList.class);
                i.putExtra("comeInCat",comeTo);
                startActivity(i);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
        if (Objects.equals(vname, "mcquestionview")) {goToClass = mcQuestionList.class;}
        if (Objects.equals(vname, "couponview")) {
            // A coupon id opens the coupon list with comeInCouponID and no transition override. An
            // empty id goes through the shared launch below.
            if (comeTo.length()>0){
                Intent i = new Intent(this, couponList.class);
                i.putExtra("comeInCouponID",comeTo);
                startActivity(i);
            }else{
                goToClass = couponList.class;
            }
        }
        // home2view starts another instance of this same activity on top of the current one.
        if (Objects.equals(vname, "home2view")){ goToClass = homeView2.class;}
        if (Objects.equals(vname, "restart")){ goToClass = member_Join.class;}
        if (Objects.equals(vname, "referview")){ goToClass = memberReferList.class;}
        if (goToClass != null) { startActivity(new Intent(this, goToClass));
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }  }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are read, but no branch acts on them. Returning true consumes each
        // event.
        float x,y; x = event.getRawX();  y = event.getRawY();
        if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP){
        }else if (event.getAction() == MotionEvent.ACTION_MOVE){}
        return true;
    }
    /**
     * Opens a WhatsApp conversation directly by component name. The jid is the number with
     * separators stripped, plus the WhatsApp user domain. If the package is not installed, the
     * about-us screen opens instead.
     */
    private void sendWhatapp(String wpnumber) {
        if (whatsappInstalledOrNot("com.whatsapp")){
            Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
            whatsappIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            whatsappIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(wpnumber)+"@s.whatsapp.net");
            startActivity(whatsappIntent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }else{
            goclass("aboutusview",null);
        }    }
    /**
     * A package counts as installed when PackageManager returns its info. NameNotFoundException
     * means it is absent.
     */
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES); app_installed = true; }
        catch (PackageManager.NameNotFoundException e) {app_installed = false;}
        return app_installed;   }
    /**
     * Places a call directly with ACTION_CALL, which needs CALL_PHONE. Without that permission the
     * about-us screen opens instead, and no permission is requested here.
     */
    private void phonecall(String phoneNumber) {
        Intent CallIntent = new Intent(Intent.ACTION_CALL);
        CallIntent.setData(Uri.parse("tel:" + phoneNumber));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            goclass("aboutusview",null); return;
        }
        startActivity(CallIntent);    }
    /**
     * A mailto SENDTO intent matches only email apps. Subject and body are pre-filled, and a
     * chooser is always shown.
     */
    private void sendEmail(String email2, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",email2, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(intent, "Choose an Email client :"));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {return true;}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_MENU:
                if (menuOpen == false){menuShow(menuView,500);} return true;
            default: return super.onKeyDown(keyCode, event);     }}
    /**
     * Hides the menu instantly with a zero-length translation to -width and fillAfter. When it
     * ends, the menu gets padding of width on the left and -width on the right. Hardware layering
     * is on only while the animation runs.
     */
    private void menuHide(final ConstraintLayout view) {
        TranslateAnimation animation = new TranslateAnimation(-width, -width, 0.0f, 0.0f);
        animation.setDuration(0);animation.setFillAfter(true);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {@Override public void onAnimationStart(Animation animation) {view.setLayerType(View.LAYER_TYPE_HARDWARE, null);}
            @Override public void onAnimationEnd(Animation animation) {view.setLayerType(View.LAYER_TYPE_NONE, null);view.setPadding(Math.round(width), 0, Math.round(-width), 0);}
            @Override public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(animation);
    }
    public void showmenubutton(View v){
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if (menuOpen == false){menuShow(menuView,500);}
    }
    /**
     * Slides the menu in from -width to 0 over spendTime milliseconds and clears the padding set
     * by menuHide or menuBack. Each update of the ValueAnimator just sets all padding to 0; its
     * animated values are not applied. menuOpen is set first, so repeated taps or key presses do
     * not start a second slide.
     */
    private void menuShow(final ConstraintLayout view,final int spendTime) {
        menuOpen = true;
        ValueAnimator va = ValueAnimator.ofInt(view.getPaddingRight(), 0);
        final int duration = spendTime;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setPadding(0, 0, 0, 0);}
        });
        va.setDuration(duration);va.start();
        TranslateAnimation animation = new TranslateAnimation(-width, 0.0f, 0.0f, 0.0f);
        animation.setDuration(duration);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {@Override
        public void onAnimationStart(Animation animation) {view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
            @Override public void onAnimationEnd(Animation animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);  }
            @Override public void onAnimationRepeat(Animation animation) {}
        });view.startAnimation(animation);
    }
    /**
     * Slides the menu from 0 to -width. When done, it pads the menu by -width left and width
     * right, so the menu stays off-screen after the translation, which has no fillAfter, ends.
     * menuOpen is cleared at once, so the menu can reopen while this slide is still running.
     */
    private void menuBack(final ConstraintLayout view,final int spendTime) {
        menuOpen = false;
        TranslateAnimation animation = new TranslateAnimation(0.0f, -width, 0.0f, 0.0f);
        animation.setDuration(spendTime);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {view.setPadding((int) -width, 0, (int) width, 0);}
            @Override public void onAnimationRepeat(Animation animation) { }
        });view.startAnimation(animation);    }
    /**
     * Handles a result on the AsyncResponse path. A null output shows the no-network dialog.
     * Request tag 1 parses the same layout as getSchedule, and tag 2 does nothing. On this path
     * member info is assigned only after makeHome2List, so the member card row uses whatever
     * member info the field held before. The reminder list at index 6 is not read here.
     */
    @Override
    public void processFinish(final StringBuilder output, final String toWhat) {
        // dialog has to exist already, which holds after getSchedule runs in onCreate.
        dialog.dismiss();
        if (output==null){nonetwork();
        }else if (toWhat.equals("1")){
            try {
                jArray = new JSONArray(output.toString());jArrayMidInfor = new JSONArray();
                jsonContact = jArray.getJSONObject(3);
                jArrayMidInfor = jArray.getJSONArray(4);
                makeHome2List();
                // The ad object at index 5 is optional. Its own try lets the menu and header still
                // load when it is missing.
                try {jsonHomeAds = jArray.getJSONObject(5);showHomeAds();
                }catch (JSONException e) {e.printStackTrace(); }
                jArrayMenu = new JSONArray();
                jArrayMenu = jArray.getJSONArray(1);
                makeMenu();
                jArrayMemberInfo = jArray.getJSONArray(0).getJSONObject(0);
                SharedPreferences setting = getSharedPreferences("Login",MODE_PRIVATE);
                // The avatar URL is the stored server link, then image/, the app ID string,
                // _memicon_, the member id and .png.
                String severLink = setting.getString("severLink","");String icon_url = severLink+ "image/"+getString(R.string.appID) + "_memicon_"+ jArrayMemberInfo.getString("memberId")+".png";
                icon_url = String.format(icon_url);new LoadPhoto(menuheadIcon).execute(icon_url);
                String memName = jArrayMemberInfo.getString("memberNickName");
                if (memName.length()>0){menuheadText1.setText(memName);}
                else{menuheadText1.setText(getString(R.string.profile_login));}
                String point = jArrayMemberInfo.getString("memRemPoint");int intpoint=0;
                try { intpoint = Integer.parseInt(point);
                } catch (NumberFormatException nfe){} if (intpoint <= 0){
                    menuheadText2.setText(getString(R.string.profile_no_point));
                }else{menuheadText2.setText("("+ point + getString(R.string.profile_mem_point_unit)+")");}
                // Booking alarms are registered last, so a JSON error in them leaves the list,
                // menu and header already filled.
                loopToRegLocalNotic();
            } catch (JSONException e) { e.printStackTrace();   }
        }else if (toWhat.equals("2")) {

        }}
    @Override
    protected void onNewIntent(Intent intent) {this.setIntent(intent);handleIntent(intent); }
    private void handleIntent(Intent intent) {
        // Only ACTION_SEARCH intents are examined, and their query extra is read into a local.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {String query = intent.getStringExtra(SearchManager.QUERY);}}
    /**
     * Shows a blocking spinner and posts the stored user name and password as form fields to
     * getHomeType2.php under the stored server link. On success it parses the response and
     * refreshes the list, menu, header and alarms. The layout it reads: index 0 holds an array
     * whose first object is member info, then 1 menu, 2 bookings, 3 contact, 4 sections, 5 an
     * optional ad and 6 optional reminders.
     */
    public void getSchedule(final String weekFirst) {
        dialog = new ProgressDialog(this);dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");dialog.setIndeterminate(true);    dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences setting = getSharedPreferences("Login",MODE_PRIVATE);
        String Unm = setting.getString("Unm","");String Psw = setting.getString("Psw","");
        String languge = setting.getString("lang","");String nowlanguge ="stringEng";
        // The language parameter is stringChi only when the stored lang is exactly zh. Any other
        // or missing value requests stringEng.
        if (languge.equals("zh")){nowlanguge = "stringChi";}
        String subShop = setting.getString("shopSubType","");
        String severLink = setting.getString("severLink","");
        // The stored shopSubType, written by saveSubSHop, is passed as the subShop query
        // parameter.
        String json_url = severLink+ "getHomeType2.php?languge="+nowlanguge+"&subShop="+subShop;

        // Clearing reloadHome here means onResume reloads again only after other code stores yes.
        SharedPreferences.Editor editor1 = getSharedPreferences("Login",MODE_PRIVATE).edit();
        editor1.putString("reloadHome","");editor1.commit();
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(json_url, new RequestParams("memberName", Unm, "loginPW", Psw), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {}
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                dialog.dismiss();
                // The raw body is decoded as UTF-8 before JSON parsing.
                String res = new String(response, StandardCharsets.UTF_8);

                try {
                    jArray = new JSONArray(res);jArrayMidInfor = new JSONArray();
                    // Member info is set before makeHome2List because the member card header reads
                    // it.
                    jArrayMemberInfo = jArray.getJSONArray(0).getJSONObject(0);
                    jsonContact = jArray.getJSONObject(3);
                    jArrayMidInfor = jArray.getJSONArray(4);
                    makeHome2List();
                    try {jsonHomeAds = jArray.getJSONObject(5);showHomeAds();
                    }catch (JSONException e) {e.printStackTrace(); }
                    jArrayMenu = new JSONArray();
                    jArrayMenu = jArray.getJSONArray(1);
                    makeMenu();
                    SharedPreferences setting = getSharedPreferences("Login",MODE_PRIVATE);
                    String severLink = setting.getString("severLink","");String icon_url = severLink+ "image/"+getString(R.string.appID) + "_memicon_"+ jArrayMemberInfo.getString("memberId")+".png";
                    icon_url = String.format(icon_url);
                    // The avatar loads asynchronously into the menu header image after the texts
                    // below are set.
                    new LoadPhoto(menuheadIcon).execute(icon_url);
                    String memName = jArrayMemberInfo.getString("memberNickName");
                    if (memName.length()>0){menuheadText1.setText(memName);}
                    else{menuheadText1.setText(getString(R.string.profile_login));}
                    String point = jArrayMemberInfo.getString("memRemPoint");
                    int intpoint=0;
                    try { intpoint = Integer.parseInt(point);} catch (NumberFormatException nfe){}
                    if (intpoint <= 0){
                        menuheadText2.setText(getString(R.string.profile_no_point));
                    }else{menuheadText2.setText("("+ point + getString(R.string.profile_mem_point_unit)+")");}
                    loopToRegLocalNotic();

                    // The reminder list at index 6 is optional. When it has entries, the banner
                    // shows with the first entry's bookService text, and goBkReminderAction later
                    // reads that same first entry.
                    try  {
                        JSONArray jsaReminder = jArray.getJSONArray(6);
                        if (jsaReminder.length()>0){
                            bkReminderParent.setVisibility(View.VISIBLE);bkReminderLB1.setText(jsaReminder.getJSONObject(0).getString("bookService"));
                        }
                    } catch (JSONException e) {e.printStackTrace(); }
                } catch (JSONException e) {e.printStackTrace(); }
            }
            @Override
            public void onRetry(int retryNo) { dialog.dismiss();}
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) { nonetwork(); dialog.dismiss();                }
        });
    }
    @Override
    public void onBackPressed() {
        menuBack(menuView,500);
    }
    /**
     * Shows a dismissible alert built from the no-network title and message strings. Callers
     * dismiss their own spinner.
     */
    public void nonetwork(){    final AlertDialog alert;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { dialog.dismiss();} })
                .setTitle(R.string.nonetwork_title);
        alert = builder.create(); alert.show();    }
    /**
     * Both a stored user name and a stored password are required. If either is empty, the login
     * screen opens instead of the profile.
     */
    public void goProfile(View v){
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        SharedPreferences setting = getSharedPreferences("Login",MODE_PRIVATE);
        String Unm = setting.getString("Unm","");String Psw = setting.getString("Psw","");
        if (Unm.length() == 0 || Psw.length() == 0){
            Intent i = new Intent(this, member_Join.class);i.putExtra("loginOrOpen","login");
            startActivity(i);overridePendingTransition(R.anim.enter, R.anim.exit);
        }else{
            goclass("profileview","");
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // The local broadcast receiver is registered here and removed in onPause, so messages show
        // only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,   new IntentFilter("myFunction"));
        SharedPreferences setting = getSharedPreferences("Login",MODE_PRIVATE);
        // A stored reloadHome of yes triggers a fresh load when the user returns here. getSchedule
        // clears the flag again.
        String reloadHome = setting.getString("reloadHome","");if ("yes".equals(reloadHome)){getSchedule(null);}
    }
    @Override
    public void onPause(){super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);    }
    /**
     * Each myFunction local broadcast becomes an alert whose title is the value1 extra, with a
     * close button.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bMessage = intent.getStringExtra("value1");
            AlertDialog.Builder builder = new AlertDialog.Builder(homeView2.this);
            builder.setPositiveButton(R.string.Close,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) { dialog.dismiss();} })
                    .setTitle(bMessage).create();
            builder.show();    }
    };
    @Override
    public void onButtonClickListner(int position,String text,String typeText, View v, int cellposition) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if (typeText.length() == 0 ){
            try {
                String tag = jArrayMidInfor.getJSONObject(position-1).getString("type");
                // Circle items carry their own cirleType. Shop items open the shop list filtered
                // by catName, and book items open the staff list with bkIndexID. An empty value in
                // either case opens nothing.
                if (Objects.equals(tag, "cirle")) {
                    String cirleType = jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(cellposition).getString("cirleType");
                    if (cirleType.equals("shop")){
                        String catname = jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(cellposition).getString("catName");
                        if (catname.length() > 0){
                            goclass("shoplist_withcat",catname);
                        }
                    }
                    if (cirleType.equals("book")){
                        String selectedIndex2ID = jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(cellposition).getString("bkIndexID");

                        if (selectedIndex2ID.length() > 0){
                            Intent i = new Intent(this, staffList.class);
                            i.putExtra("comeInToIndex2ID",selectedIndex2ID);
                            startActivity(i);
                        }
                    }
                }
                if (Objects.equals(tag, "shop")||Objects.equals(tag, "shopsmall")) {

                    // Shop cells open product detail through goclass, using itemID. An empty
                    // itemID opens nothing.
                    String itemID = jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(cellposition).getString("itemID");
                    if (itemID.length() > 0){
                        goclass("shopproductview",itemID);
                    }
                }
                if (Objects.equals(tag, "book")||Objects.equals(tag, "booksmall")) {

                    // Book cells open the staff list preselected by bkIndexID, without the shared
                    // transition animation.
                    String selectedIndex2ID = jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(cellposition).getString("bkIndexID");
                    if (selectedIndex2ID.length() > 0){
                        Intent i = new Intent(this, staffList.class);
                        i.putExtra("comeInToIndex2ID",selectedIndex2ID);
                        startActivity(i);
                    }
                }
                if (Objects.equals(tag, "event")||Objects.equals(tag, "eventsmall")) {

                    // Event cells read bkItemID and pass it under the comeInToIndex2ID key to the
                    // event list.
                    String eventID = jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(cellposition).getString("bkItemID");
                    if (eventID.length() > 0){
                        Intent i = new Intent(this, eventList.class);
                        i.putExtra("comeInToIndex2ID",eventID);
                        startActivity(i);
                    }
                }
                if (Objects.equals(tag, "blog")) {

                    String blogID = jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(cellposition).getString("blogID");
                    String videoLink = jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(cellposition).getString("blogVideoLink");
                    // A blog cell with a video link opens the YouTube screen with that link as
                    // videoID. Otherwise its blogGoSubNum is stored as the blog sub-type before
                    // the feed opens at blogID. An empty blogID opens nothing.
                    if (blogID.length() > 0 && videoLink.length() > 0){
                        Intent intent = new Intent(this, feedsYoutube.class);intent.putExtra("videoID", videoLink);
                        startActivity(intent);overridePendingTransition(R.anim.enter, R.anim.exit);
                    }else if (blogID.length() > 0){
                        saveSubBlog(jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(cellposition).getString("blogGoSubNum"));
                        goclass("newfeedview",blogID);
                    }
                }
                if (Objects.equals(tag, "coupon")) {

                    // Coupon cells open the coupon list at cpID through goclass.
                    String cpID = jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(cellposition).getString("cpID");
                    if (cpID.length() > 0){
                        goclass("couponview",cpID);
                    }
                }
                // A stamp card counts as complete when no entry's get field equals no, which
                // includes a card with no entries. A complete card opens a QR screen whose text is
                // a one-element JSON array holding the app ID, the action getallstamp, the stored
                // user name and the stampID. An incomplete card opens the QR scanner.
                if (Objects.equals(tag, "stamp")) {
                    JSONArray jsStamps = jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(cellposition).getJSONArray("stampWording");
                    boolean allyes = true;
                    for (int i = 0;i<jsStamps.length();i++){
                        if (jsStamps.getJSONObject(i).getString("get").equals("no")){allyes = false;}
                    }
                    if(allyes==true){
                        JSONObject jsonObj = new JSONObject();

                        try {String stampID = jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(cellposition).getString("stampID");
                            String memID = getSharedPreferences("Login",MODE_PRIVATE).getString("Unm","");
                            jsonObj.put("var2", "getallstamp");
                            jsonObj.put("var3", memID);jsonObj.put("var4", stampID); jsonObj.put("var1", getResources().getString(R.string.appID));
                        } catch (JSONException e) {e.printStackTrace();}
                        JSONArray jArray = new JSONArray();
                        jArray.put(jsonObj);String qrText = jArray.toString();

                        Intent i = new Intent(this, qr_code_gen.class);

                        i.putExtra("qrcodeword",qrText);i.putExtra("topic",jArrayMidInfor.getJSONObject(position-1).getJSONArray("array").getJSONObject(cellposition).getString("stampDetail1"));
                        startActivity(i);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }else{
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        goclass("scanqrview","");
                    }

                }

            } catch (JSONException e) {e.printStackTrace();  }
        }else{
            // cardclickqr goes through goclass, which falls back to login when no user name is
            // stored. cardclicklogin always opens login.
            if (Objects.equals(typeText, "cardclickqr")) {
                goclass("showqrview","");
            }
            if (Objects.equals(typeText, "cardclicklogin")) {
                Intent i = new Intent(this, member_Join.class);i.putExtra("loginOrOpen","login");
                startActivity(i);overridePendingTransition(R.anim.enter, R.anim.exit);
            }
            if (Objects.equals(typeText, "shop")) {
                // A shop section button stores the section's var1 as the sub-shop preference
                // before the shop list opens, so the preference is already set when that screen
                // starts.
                try { saveSubSHop(jArrayMidInfor.getJSONObject(position-1).getString("var1"));} catch (JSONException e) { e.printStackTrace();  } goclass("shopview","");
            }
            if (Objects.equals(typeText, "book")) {
                goclass("bookingview","");
            }
            if (Objects.equals(typeText, "blog")) {
                // A blog section button stores the section's var1 as the blog sub-type before
                // opening the feed list.
                try {saveSubBlog(jArrayMidInfor.getJSONObject(position-1).getString("var1"));} catch (JSONException e) {e.printStackTrace(); }
                goclass("newfeedview","");
            }
            if (Objects.equals(typeText, "coupon")) {
                goclass("couponview","");
            }
            if (Objects.equals(typeText, "end")) {

                // For footer actions, text picks the action. Phone, email and WhatsApp details
                // come from the contact object at response index 3.
                String innerTag = text;
                if (Objects.equals(innerTag, "goqr")) {
                    goclass("showqrview","");
                }
                if (Objects.equals(innerTag, "morefunction")) {
                    if (menuOpen == false){menuShow(menuView,500);}
                }
                if (Objects.equals(innerTag, "phone")) {
                    try { String phoneNumber = jsonContact.getString("phoneNumber"); phonecall(phoneNumber); } catch (JSONException e) {e.printStackTrace();}
                }
                if (Objects.equals(innerTag, "email")) {
                    try { sendEmail(jsonContact.getString("emailAddress"), jsonContact.getString("emailTopic"), jsonContact.getString("emailText"));
                    } catch (JSONException e) {e.printStackTrace();}
                }
                if (Objects.equals(innerTag, "whatsapp")) {
                    try {String wappNumber = jsonContact.getString("whatsappNumber"); sendWhatapp( wappNumber);
                    } catch (JSONException e) {e.printStackTrace();}
                }
            }}}
    /**
     * The right top button means scan when no shop section was built and cart otherwise. The cart
     * opens only when MainActivity.checklogIn returns true; otherwise this method does nothing
     * more.
     */
    public void goScenQrCodeAction(View v){
        if (haveShop==false){
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            goclass("scanqrview","");
        }else{

            if (MainActivity.checklogIn(this) == true){
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                startActivity(new Intent(this, marketCart.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
    }
    /**
     * Stores a shop sub-type for the subShop parameter of getSchedule. The value is parsed as an
     * int: 0 or a non-number clears the setting, a positive value stores the original string, and
     * a negative value leaves it unchanged. For example, 7 stores 7 and abc clears it. When the
     * appID string resource equals 018, nothing is written.
     */
    public void saveSubSHop(String subid){
        int noFlag= 0;
        try { noFlag =Integer.parseInt(subid);} catch (NumberFormatException nfe){}
        if (!getString(R.string.appID).equals("018")){
            if ( noFlag == 0){
                SharedPreferences.Editor editor = getSharedPreferences("Login",MODE_PRIVATE).edit();
                editor.putString("shopSubType", "");editor.commit(); }else if (noFlag > 0){
                SharedPreferences.Editor editor = getSharedPreferences("Login",MODE_PRIVATE).edit();
                editor.putString("shopSubType", subid);editor.commit();
            }}
    }
    /**
     * Follows the same rule for blogSubType, without the app ID exception. 3 stores 3, empty or
     * non-numeric input clears the setting, and a negative value leaves the stored one as it was.
     */
    public void saveSubBlog(String subid){
        int noFlag= 0;
        try { noFlag =Integer.parseInt(subid);} catch (NumberFormatException nfe){}
        if ( noFlag == 0){SharedPreferences.Editor editor = getSharedPreferences("Login",MODE_PRIVATE).edit();
            editor.putString("blogSubType", "");editor.commit(); }else if (noFlag > 0){
            SharedPreferences.Editor editor = getSharedPreferences("Login",MODE_PRIVATE).edit();
            editor.putString("blogSubType", subid);editor.commit();
        }
    } private void showHomeAds() {
        // Shows the ad panel when the ad object has any fields. The image URL is the server link,
        // then image/, the app ID, _blog_, the blogID and _1.png. A missing blogID throws before
        // the panel is made visible, so it stays hidden.
        if (jsonHomeAds.length()>0){
            try {
                SharedPreferences setting = getSharedPreferences("Login",MODE_PRIVATE);
                String severLink = setting.getString("severLink","");
                String icon_url = severLink+ "image/"+getString(R.string.appID) + "_blog_"+jsonHomeAds.getString("blogID")+"_1.png";
                icon_url = String.format(icon_url);
                if (icon_url != null){new LoadPhoto(adsImage).execute(icon_url);adsParentView.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {e.printStackTrace();}
        }}
    /**
     * Hides the ad panel. Only a later showHomeAds call shows it again.
     */
    public void ads_close(View v){
        adsParentView.setVisibility(View.GONE);
    }
    /**
     * Acts on the ad's blogGoViewName, with blogGoViewVar as its argument. It covers fewer names
     * than goclass: homeview, scanqrview and depositview do nothing, goWebsite opens blogGoViewVar
     * as a URI with ACTION_VIEW, and the feed and shop entries save the sub-type first. The ad
     * panel stays visible after navigation.
     */
    public void ads_seedetail(View v){
        try {
            String varName = jsonHomeAds.getString("blogGoViewName");
            String varVar = jsonHomeAds.getString("blogGoViewVar");
            Class goToClass=null;
            if (Objects.equals(varName, "homeview")){}
            if (Objects.equals(varName, "newfeedview")){
                try {  saveSubBlog(varVar);
                } catch (NumberFormatException nfe){ } goToClass = feedsList.class;
            }
            if (Objects.equals(varName, "shopview")){
                try {  saveSubSHop(varVar);
                } catch (NumberFormatException nfe){ }
                goToClass = marketList.class;
            }
            if (Objects.equals(varName, "bookingview")){
                if (varVar.length()>0){
                    Intent i = new Intent(this, scheduleList.class);
                    i.putExtra("selectedIndex2ID",varVar);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }else{
                    goToClass = staffList.class;
                }
            }
            if (Objects.equals(varName, "showqrview")){
                SharedPreferences setting = getSharedPreferences("Login",MODE_PRIVATE);
                String Unm = setting.getString("Unm","");
                if (Unm.length()>0){Intent i = new Intent(this, qr_code_gen_memcard.class);
                    i.putExtra("memberinfo",jArrayMemberInfo.toString());
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }else{
                    Intent i = new Intent(this, member_Join.class);i.putExtra("loginOrOpen","login");
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }            }
            if (Objects.equals(varName, "scanqrview")) {} if (Objects.equals(varName, "profileview")) {goToClass = profile_setting.class;        }
            if (Objects.equals(varName, "aboutusview")) {goToClass = about_us.class;        }
            if (Objects.equals(varName, "depositview")) {}
            if (Objects.equals(varName, "shopproductview")) {
                if (varVar.length()>0){
                    Intent i = new Intent(this, marketItemDetail.class);
                    i.putExtra("name1",varVar);
                    startActivity(i);overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
            if (Objects.equals(varName, "goWebsite")) {if (varVar.length()>0){
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse(varVar));startActivity(viewIntent);
            }}
            if (goToClass!= null){startActivity(new Intent(this, goToClass));overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        } catch (JSONException e) {e.printStackTrace();}
    }
    /**
     * Applies stored colors from the Login preferences. Each setting is a JSON object whose
     * varVar1, varVar2 and varVar3 are red, green and blue, so 255, 128 and 0 give orange. Each
     * block has its own try, so an empty or missing setting, which makes the JSONObject
     * constructor throw, skips only that color.
     */
    private void makeAppVeraible(){
        SharedPreferences setting = getSharedPreferences("Login",MODE_PRIVATE);
        try {
            JSONObject setJson = new JSONObject(setting.getString("home2backcolor",""));
            if (setJson.length() > 0){
                int r=Integer.parseInt(setJson.getString("varVar1"));
                int g=Integer.parseInt(setJson.getString("varVar2"));
                int b=Integer.parseInt(setJson.getString("varVar3"));
                home2List.setBackgroundColor(Color.rgb(r, g, b));
            }
        }catch (JSONException e) {e.printStackTrace();}
        try {
            JSONObject setJson = new JSONObject(setting.getString("topNaviColor",""));
            if (setJson.length() > 0){
                int r=Integer.parseInt(setJson.getString("varVar1"));
                int g=Integer.parseInt(setJson.getString("varVar2"));
                int b=Integer.parseInt(setJson.getString("varVar3"));
                naviBackfround.setBackgroundColor(Color.rgb(r, g, b));
            }
        }catch (JSONException e) {e.printStackTrace();}
        try {
            JSONObject setJson = new JSONObject(setting.getString("home2menucolor2",""));
            if (setJson.length() > 0){
                int r=Integer.parseInt(setJson.getString("varVar1"));
                int g=Integer.parseInt(setJson.getString("varVar2"));
                int b=Integer.parseInt(setJson.getString("varVar3"));
                final CircleImageView ivPropic = findViewById(R.id.headicon3);
                ivPropic.setBorderColor(Color.rgb(r, g, b));
            }
        }catch (JSONException e) {e.printStackTrace();}
        try {
            JSONObject setJson = new JSONObject(setting.getString("home2menucolor1",""));
            if (setJson.length() > 0){
                int r=Integer.parseInt(setJson.getString("varVar1"));
                int g=Integer.parseInt(setJson.getString("varVar2"));
                int b=Integer.parseInt(setJson.getString("varVar3"));
                final ConstraintLayout meunP = findViewById(R.id.menuparent);
                meunP.setBackgroundColor(Color.rgb(r, g, b));
            }
        }catch (JSONException e) {e.printStackTrace();}
        try {
            JSONObject setJson = new JSONObject(setting.getString("home2menucolor3",""));
            if (setJson.length() > 0){
                int r=Integer.parseInt(setJson.getString("varVar1"));
                int g=Integer.parseInt(setJson.getString("varVar2"));
                int b=Integer.parseInt(setJson.getString("varVar3"));
                ImageView imagParent = findViewById(R.id.imageView12);
                imagParent.setBackgroundColor(Color.rgb(r, g, b));
            }
        }catch (JSONException e) {e.printStackTrace();}
        try {
            JSONObject setJson = new JSONObject(setting.getString("home2menutextcolor1",""));
            if (setJson.length() > 0){
                int r=Integer.parseInt(setJson.getString("varVar1"));
                int g=Integer.parseInt(setJson.getString("varVar2"));
                int b=Integer.parseInt(setJson.getString("varVar3"));
                menuheadText1.setTextColor(Color.rgb(r, g, b));
                menuheadText2.setTextColor(Color.rgb(r, g, b));
            }
        }catch (JSONException e) {e.printStackTrace();}
        // style starts from the home2TextColoe string resource. It is replaced by home2style's
        // varVar1 only when that setting parses, so a missing setting keeps the resource value.
        try {style = Integer.parseInt(getResources().getString(R.string.home2TextColoe));
            JSONObject setJson = new JSONObject(setting.getString("home2style",""));
            if (setJson.length() > 0){
                style = Integer.parseInt(setJson.getString("varVar1"));
            }
        }catch (JSONException e) {e.printStackTrace();}
    }
    /**
     * Opens the schedule for the first reminder at response index 6, passing its staffID as
     * selectedIndex2ID and the whole entry as JSON under comeInOpenTakeAttend. It is reached from
     * the banner, which getSchedule shows only when that list has entries.
     */
    public void goBkReminderAction(View v){
        try {
            Intent i = new Intent(this, scheduleList.class);
            i.putExtra("selectedIndex2ID",jArray.getJSONArray(6).getJSONObject(0).getString("staffID"));
            i.putExtra("comeInOpenTakeAttend",jArray.getJSONArray(6).getJSONObject(0).toString());
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } catch (JSONException e) {e.printStackTrace(); }
    }}
