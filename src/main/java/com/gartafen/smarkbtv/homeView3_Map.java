/*
 * Shows a map of user reports in five categories and lets the user filter them by category and by
 * age, open one to view and confirm it, or file a new one with a location, a note and an optional
 * photo. getSchedule, or processFinish with checkpoint "1", loads a JSON array from the server.
 * Its element 4 holds the reports, element 1 the side-menu rows, element 0 the member profile and
 * element 2 the bookings that become reminder alarms. makeServerPoint redraws the main map from
 * that data and puts each report's array index in its marker, so onMarkerClick can open that
 * report again. A slide-up panel with its own map has two modes, kept apart by tickShowIndex and
 * markerDetailShowIndex, and onMapReady reads those flags to tell which map fragment called back.
 * Posting a report returns a server id, which ImageUploadToServerFunction then uses to name the
 * uploaded photo.
 */
package com.gartafen.smarkbtv;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class homeView3_Map extends AppCompatActivity implements GoogleMap.OnMapClickListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, AsyncResponse, View.OnTouchListener, GoogleMap.OnMarkerClickListener {
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    /**
     * jArray keeps the whole last server response, which loopToRegLocalNotic reads again for
     * element 2. jArrayMenu is element 1, one object per side-menu row in list order.
     */
    JSONArray jArray, jArrayMenu, jArrayPhoto;
    JSONObject jArrayMemberInfo, jsonContact;
    /**
     * Element 4 of the server response, one object per report with mappID, mappType, mappTime,
     * mappX, mappY and the text fields read by showMarkerDetailAction. Being static, it is shared
     * by every instance of this activity, and onResume reads its length, so onCreate must set it
     * before the first resume.
     */
    static JSONArray jArrayMidInfor;

    /**
     * _MapView is fragment map3, which shows all reports; _MapView2 is the panel's fragment map4.
     * Only onMapReady assigns them, so each stays null until its fragment has reported ready.
     */
    private GoogleMap _MapView, _MapView2;
    GoogleApiClient mGoogleApiClient;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    int joinCount = 0;
    int mCartItemCount = 0;
    int pageNum = 1;
    Button backToMap;
    String pass, comeInString, selectedStaffID;
    TextView topic, headText2, headText1, hourLB;
    String unm;
    ProgressDialog dialog;
    ImageButton menuButton, scanQrButton;
    /**
     * menuOpen is true from menuShow until menuBack, which stops a second menuShow while the menu
     * is already out.
     */
    boolean menuOpen = false, naviOpen = false;
    /**
     * tickParentView is the report panel that scheduleMove slides; its children are switched
     * between input and read-only views by the two panel modes.
     */
    ConstraintLayout motherView, tickParentView, tickWhiteView, tickSegmentParent, tickLocation_TF_Parent, tickLocation_LB_Parent;
    ConstraintLayout tickOtherText_TF_Parent, tickOtherText_LB_Parent, mem_post_view_p, tickTop;
    TextView locationame_LB, otherTextTF_LB, mem_post_name_LB, tickTopLB;
    TextView menuheadText1, menuheadText2;
    /**
     * imageReadtToUploadView previews the pending photo in new-report mode and shows the stored
     * photo of the report in detail mode.
     */
    ImageView headIcon, naviBackfround, menuheadIcon, mem_post_icon, imageReadtToUploadView, tick_photoBackGround, tick_addIconImage;
    Button tick_addPhotoBtn;
    ConstraintLayout menuView;
    ArrayList<News> homeList, newsList;

    Button postToMap;

    SearchView user_search;
    MenuItem searchItem;
    RelativeLayout searchOptionView;

    /**
     * Screen size in pixels from onCreate: width is how far the side menu slides and height how
     * far the report panel slides.
     */
    float height, width;
    /**
     * Category code "0" to "4" chosen in the panel's picker, or "" while none is chosen. It
     * becomes var1 in the post URL and picks the icon of the pending marker.
     */
    String selectedTypeToAdd = "";
    /**
     * Map icons for categories "0" to "4". onMapReady builds them once from b1 to b5, because
     * BitmapDescriptorFactory needs the map library to be initialised first.
     */
    BitmapDescriptor type1image = null, type2image = null, type3image = null, type4image = null, type5image = null;
    Bitmap b1, b2, b3, b4, b5;
    ListView list;

    /**
     * tickShowIndex means the panel is open for a new report, markerDetailShowIndex that it shows
     * an existing one. showTickBtnAction and showMarkerDetailAction only set a flag when both are
     * false, so at most one of them is true at a time.
     */
    private boolean tickShowIndex = false, markerDetailShowIndex = false;
    TextView textCartItemCount;
    /**
     * locationame holds the address for a new report, filled by geocoding and editable by the
     * user; postActionBtn refuses to post while it is empty.
     */
    EditText locationame, otherTextTF;
    Button goButton;

    /**
     * Latitude and longitude of the report being written, with 0.0 meaning no point yet. Every
     * check uses > 0, so a point only counts when both values are positive.
     */
    double pointReadyToPostX = 0.0 ,pointReadyToPostY = 0.0;
    /**
     * True when otherTextTF was the last field touched and false for locationame;
     * keyBoardShowAction only moves the panel for otherTextTF.
     */
    private boolean whichTFupKeyboard = false;
    Button typeFliterBtn1, typeFliterBtn2, typeFliterBtn3, typeFliterBtn4, typeFliterBtn5;

    /**
     * Photo picked in onActivityResult for the next report, or null for none. It is cleared each
     * time the panel opens for a new report, and the post handlers upload it only when it is
     * non-null.
     */
    Bitmap imageReadtToUpload;
    /**
     * mappID holds the server id of the report just posted, between the post reply and the upload
     * task, which builds the image name from it and then empties it.
     */
    String GetImageNameEditText, mappID;
    String ImageName = "",
            ImagePath = "",
            ServerUploadPath = "";
    /**
     * While this is true, bufferedWriterDataFN writes no "&" before a pair; it sets the flag false
     * after the first pair.
     */
    boolean check = true;

    SeekBar seekbar1;

    Button typeFliterBtn2_1, typeFliterBtn2_2, typeFliterBtn2_3, typeFliterBtn2_4, typeFliterBtn2_5;
    /**
     * Category codes the main map currently shows. The filter buttons add or remove codes, and
     * makeServerPoint draws only reports whose mappType is in the list.
     */
    ArrayList selectedItemsArray;


    private static final String TAG = "home3Map";
    /**
     * Coordinates of the report open in detail mode. showMarkerDetailAction sets them and
     * onMapReady draws them on the panel map; 0.0 means not known.
     */
    double pointOfMarkerX = 0.0 ,pointOfMarkerY = 0.0;

    /**
     * Category code of the report open in detail mode, which onMapReady uses to pick its icon.
     */
    String pointOfMarkerType = "";
    /**
     * Category labels; the list index matches the code, so label 0 goes with code "0".
     */
    ArrayList typeName;

    Boolean openWhatsapp;
    /**
     * Server mappID of the report open in detail mode; postActionBtn sends a confirmation only
     * when it is above 0.
     */
    int showingMarkerID = 0;

    /**
     * Builds the category data, binds the views and starts the main map and the location client.
     * It then sets up the filters and the age bar and starts the first data load. The side menu
     * and the report panel are moved off screen without animation before the user sees them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Labels go in code order, "0" first. makeSegementLayout and makeSegementLayout2 read
        // indexes 0 to 4 from this list, so it must be filled before they run.
        typeName = new ArrayList<String>();
        typeName.add("抄牌");
        typeName.add("塞車");
        typeName.add("快相");
        typeName.add("路障");
        typeName.add("意外");

        jArrayPhoto = new JSONArray();
        jArrayMemberInfo = new JSONObject();

        // jArrayMidInfor starts as an empty array, so onResume and makeServerPoint can read its
        // length before the first response arrives.
        jArrayMidInfor = new JSONArray();
        jsonContact = new JSONObject();

        selectedItemsArray = new ArrayList();

        // Screen size is read here, ahead of setContentView, so width and height are ready for the
        // off-screen placement at the end of this method.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home3_view_map);

        menuheadIcon = findViewById(R.id.headiconimage);
        menuheadText1 = findViewById(R.id.tvmenu1);
        menuheadText2 = findViewById(R.id.tvmenu2);
        menuView = findViewById(R.id.menuView);
        menuButton = findViewById(R.id.imageButton2);
        scanQrButton = findViewById(R.id.imageButton13);
        naviBackfround = findViewById(R.id.imageView58);
        motherView = findViewById(R.id.motherView);
        tickParentView = findViewById(R.id.tick_View);
        locationame = findViewById(R.id.locationame);
        otherTextTF = findViewById(R.id.othertextTF);

        // Both text fields start non-focusable, which keeps the keyboard down until one of them is
        // touched; the touch listeners below make the touched field focusable.
        locationame.setFocusable(false);
        otherTextTF.setFocusable(false);

        imageReadtToUploadView = findViewById(R.id.tickImageReadyToUpdate);
        tickWhiteView = findViewById(R.id.tickWhiteView);
        tickTopLB = findViewById(R.id.tickTopLB);
        tickSegmentParent = findViewById(R.id.tickSegmentParent);
        tickLocation_TF_Parent = findViewById(R.id.locationTF_P);
        tickLocation_LB_Parent = findViewById(R.id.locationLB_P);
        tickOtherText_TF_Parent = findViewById(R.id.otherTextTF_P);
        tickOtherText_LB_Parent = findViewById(R.id.otherTextLB_P);
        mem_post_view_p = findViewById(R.id.mem_post_view_p);
        locationame_LB = findViewById(R.id.textView5);
        otherTextTF_LB = findViewById(R.id.textView6);
        mem_post_name_LB = findViewById(R.id.mem_post_name_LB);
        mem_post_icon = findViewById(R.id.mem_post_image);
        tick_addPhotoBtn = findViewById(R.id.button27);
        tick_photoBackGround = findViewById(R.id.imageView63);
        tick_addIconImage = findViewById(R.id.imageView64);

        locationame.setOnTouchListener(new View.OnTouchListener() {
            // Records that the location field was touched and makes it focusable. Returning false
            // lets normal touch handling still run, so the field takes focus and the keyboard
            // opens.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                whichTFupKeyboard = false;
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        otherTextTF.setOnTouchListener(new View.OnTouchListener() {
            // Same as for locationame, except that it sets whichTFupKeyboard so the keyboard
            // listener lifts the panel for this lower field.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                whichTFupKeyboard = true;
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });


        tickTop = findViewById(R.id.tickTop);
        postToMap = findViewById(R.id.postToMap);

        // Both panel flags are still false here, so when this map reports ready, onMapReady stores
        // it as _MapView and attaches the marker click listener.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map3);
        mapFragment.getMapAsync(this);

        // The location client is built once. onStart connects it, onStop disconnects it, and
        // onConnected draws the user's position once a connection is up.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // Category icons scaled to 100 by 100 pixels; onMapReady turns them into map icons.
        b1 = resizeBitmap(R.drawable.type1icon, 100, 100, R.color.mapColor1Red);
        b2 = resizeBitmap(R.drawable.type2icon, 100, 100, R.color.mapColor1Blue);
        b3 = resizeBitmap(R.drawable.type3icon, 100, 100, R.color.mapColor1Org);
        b4 = resizeBitmap(R.drawable.type4icon, 100, 100, R.color.mapColor1Green);
        b5 = resizeBitmap(R.drawable.type5icon, 100, 100, R.color.mapColor1Pur);

        // Starts with all five codes, to match the selected look that makeSegementLayout gives
        // every filter button, so every category is drawn at first.
        selectedItemsArray = new ArrayList();
        selectedItemsArray.add("0");
        selectedItemsArray.add("1");
        selectedItemsArray.add("2");
        selectedItemsArray.add("3");
        selectedItemsArray.add("4");

        makeSegementLayout();

        makeSegementLayout2();

        seekbar1 = findViewById(R.id.seekBar1);
        hourLB = findViewById(R.id.textView4);
        // Age limit in hours, from 0 to 72, starting at 72. makeServerPoint compares a report's
        // age in minutes with progress * 60, so at 3 a report must be under 180 minutes old to
        // show.
        seekbar1.setMax(72);
        seekbar1.setProgress(seekbar1.getMax());
        // The label shows the hour limit followed by a fixed suffix and is rewritten on every
        // change of the bar.
        hourLB.setText(seekbar1.getMax()+ "小時內");

        seekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            // Redraws the main map on every step of the bar, including steps made in code, because
            // fromUser is not checked.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                hourLB.setText(progress + "小時內");
                makeServerPoint();


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // First load of reports, menu and profile; the reply is handled in the response handler
        // inside getSchedule.
        getSchedule(null);
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();

        list = findViewById(R.id.menuList);
        list.setClickable(true);
        // Each row position matches the same index in jArrayMenu, because makeMenu builds the rows
        // in that order. The length check skips positions outside it, and the row's menuType picks
        // the destination in goclass.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                String msg = "";
                if (jArrayMenu.length() > position) {

                    try {
                        msg = jArrayMenu.getJSONObject(position).getString("menuType");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If menuType is missing, msg stays "", no branch in goclass matches it, and
                    // nothing opens.
                    goclass(msg, "");
                }
            }
        });
        // menuHide and the "hide" move both run with zero duration, placing the menu left of the
        // screen and the panel below it before the first frame.
        menuHide(menuView);

        tickShowIndex = false;
        scheduleMove("hide",tickParentView,0,height);
        initKeyBoardListener();
    }

    /**
     * Connects each time the screen becomes visible; onConnected follows each successful connect
     * and draws the user's position.
     */
    @Override
    protected void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }

    /**
     * Disconnects when the screen is no longer visible, pairing with the connect in onStart.
     */
    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Turns each menuName in jArrayMenu into a News row for menuAdapter. A missing name leaves
     * that row's text unset instead of dropping the row, so rows stay aligned with jArrayMenu
     * indexes. jArrayMenu must be set first, as both response handlers do.
     */
    private void makeMenu() {
        if (jArrayMenu.length() > 0) {
            newsList = new ArrayList<News>();
        }
        for (int i = 0; i < jArrayMenu.length(); i++) {
            News currentBlog = new News();
            try {
                currentBlog.setItemDetail1(jArrayMenu.getJSONObject(i).getString("menuName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            newsList.add(currentBlog);
        }
        menuAdapter adapter = new menuAdapter(getApplicationContext(), R.layout.row_homemenu, newsList);
        list.setAdapter(adapter);
    }

    /**
     * Applies a language, or a language plus a country when country is non-empty, to this
     * activity's resources. Text already on screen is not rewritten by this call.
     */
    public void setLocale(String lang, String country) {
        Locale locale = country.equals("") ? new Locale(lang) : new Locale(lang, country);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Sets a reminder alarm one hour before each future booking in element 2 of jArray. That
     * element is an object keyed by dates in yyyyMMdd form, and each value is an array whose first
     * string is the time as hours followed by two minute digits. A bad entry throws JSONException
     * to the caller and stops the loop there.
     */
    private void loopToRegLocalNotic() throws JSONException {
        Intent intent = new Intent(this, AlarmReceiver.class);
        JSONObject jArrayBooking = jArray.getJSONObject(2);
        if (jArrayBooking.names() != null && jArrayBooking.names().length() > 0) {
            for (int i = 0; i < jArrayBooking.names().length(); i++) {
                String bookedDate = "", bookedTime = "";
                String dateToCheck = jArrayBooking.names().getString(i);
                bookedDate = dateToCheck;
                // Only the first time in each date's array is used, so a second booking on the
                // same date gets no alarm.
                bookedTime = jArrayBooking.getJSONArray(bookedDate).getString(0);
                Date sDate = null;
                SimpleDateFormat dformat = new SimpleDateFormat("yyyyMMdd H:mm");
                SimpleDateFormat localDateFormat = new SimpleDateFormat("Hmm");
                // The last two characters are the minutes and the rest the hours: "930" becomes
                // "9:30" and "1430" becomes "14:30", which dformat reads with its "H:mm" part.
                String mins = bookedTime.substring(bookedTime.length() - (2));
                String hrs = bookedTime.substring(0, bookedTime.length() - 2);
                String bookStartDateString = bookedDate + " " + hrs + ":" + mins;
                try {
                    sDate = dformat.parse(bookStartDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(sDate);
                // Moves the time back 60 minutes, so a booking at 14:30 gives an alarm at 13:30
                // that day. Only alarms still in the future are set.
                cal.add(Calendar.MINUTE, -60);
                Calendar c = Calendar.getInstance();
                if (cal.getTimeInMillis() > c.getTimeInMillis()) {
                    String msg = getString(R.string.Your_booking_will_be_started) + " 1 "+ getString(R.string.hour_later_Look_forward_to_serving_you);
                    intent.putExtra("topic", getString(R.string.Reminder));
                    intent.putExtra("msg", msg);
                    // The loop index is both the "id" extra and the request code, so each booking
                    // gets its own PendingIntent. On a repeat run, FLAG_UPDATE_CURRENT refreshes
                    // the extras and the alarm for the same index is replaced rather than added.
                    intent.putExtra("id", Integer.toString(i));
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am =(AlarmManager)getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the time
                    // is reached.
                    am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                }
            }
        }
    }

    /**
     * Maps a menu type to a screen, and goclassItem lets only the first matching branch act.
     * Branches that need sInBlogId start their screen with it as an extra and leave c null; the
     * others set c, which the end of the method starts with the enter/exit transition. The feed,
     * booking, product and coupon branches read sInBlogId's length, so it must not be null there.
     */
    private void goclass(String s, String sInBlogId) {
        Class c = null;
        boolean goclassItem = true;
        if (Objects.equals(s, "homeview")) {
            // "homeview" is this screen, so it only slides the menu away.
            menuBack(menuView, 500);
            goclassItem = false;
        }
        if (Objects.equals(s, "newfeedview") && goclassItem == true) {
            // An empty id opens the full feed list through c; a non-empty one opens the list at
            // that entry through "comeInBlogID".
            if(sInBlogId.length() <= 0){
                c = feedsList.class;
            }
            else {
                Intent intent = new Intent(this, feedsList.class);
                intent.putExtra("comeInBlogID", sInBlogId);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
            goclassItem = false;
        }
        if (Objects.equals(s, "shopview") && goclassItem == true) {
            c = marketList.class;
            goclassItem = false;
        }
        if (Objects.equals(s, "bookingview") && goclassItem == true) {
            // With an id the schedule screen opens for it through "selectedIndex2ID"; without one
            // the staff list opens.
            if(sInBlogId.length() > 0) {
                Intent intent = new Intent(this, scheduleList.class);
                intent.putExtra("selectedIndex2ID", sInBlogId);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
            else {
                c = staffList.class;
            }
            goclassItem = false;
        }
        if (Objects.equals(s, "showqrview") && goclassItem == true) {
            c = qr_code_gen.class;
            goclassItem = false;
        }
        if (Objects.equals(s, "scanqrview") && goclassItem == true) {
            c = qr_code_scan.class;
            goclassItem = false;
        }
        if (Objects.equals(s, "profileview") && goclassItem == true) {
            c = profile_setting.class;
            goclassItem = false;
        }
        if (Objects.equals(s, "aboutusview") && goclassItem == true) {
            c = about_us.class;
            goclassItem = false;
        }
        if (Objects.equals(s, "aboutusview") && goclassItem == true) {
            c = about_us.class;
            goclassItem = false;
        }
        if (Objects.equals(s, "depositview") && goclassItem == true) {
            c = marketPayment_customAmount.class;
            goclassItem = false;
        }
        if (Objects.equals(s, "shoprecordview") && goclassItem == true) {
            c = marketRecordList.class;
            goclassItem = false;
        }
        // With an empty id this branch starts nothing, because c stays null.
        if (Objects.equals(s, "shopproductview") && goclassItem == true) {
            if(sInBlogId.length() > 0) {
                Intent intent = new Intent(this, marketItemDetail.class);
                intent.putExtra("name1", sInBlogId);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
            goclassItem = false;
        }
        if (Objects.equals(s, "mcquestionview") && goclassItem == true) {
            c = mcQuestionList.class;
            goclassItem = false;
        }
        if (Objects.equals(s, "couponview") && goclassItem == true) {
            if(sInBlogId.length() > 0) {
                Intent intent = new Intent(this, couponList.class);
                intent.putExtra("comeInCouponID", sInBlogId);
                startActivity(intent);
            }
            else {
                c = couponList.class;
            }
            goclassItem = false;
        }
        if (Objects.equals(s, "home2view") && goclassItem == true) {
            c = homeView2.class;
            goclassItem = false;
        }
        // c is null when no branch matched or when a branch already started its own intent, and in
        // both cases nothing more is started.
        if (c != null) {
            Intent i = new Intent(this, c);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if(!menuOpen){
                menuShow(menuView,500);
            }
            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Moves the menu to -width at once, and fillAfter keeps it drawn there. The padding set at the
     * end, width on the left and -width on the right, is the offset that menuShow later clears.
     */
    private void menuHide(ConstraintLayout view) {
        TranslateAnimation move;
        move = new TranslateAnimation(-width, -width, 0, 0);
        move.setDuration(0);
        move.setFillAfter(true);
        move.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
                // A hardware layer is used only while the animation runs and is dropped again in
                // onAnimationEnd.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
                view.setPadding(Math.round(width),0,Math.round(-width),0);
            }
        });
        view.startAnimation(move);
    }

    public void showmenubutton(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if (!menuOpen) {
            menuShow(menuView, 500);
        }
    }

    /**
     * Sets menuOpen first. It then clears the padding left by menuHide or menuBack on every
     * animator frame, without reading the animated value, while the view slides in from -width to
     * 0. No fillAfter is needed, because the slide ends at the view's own position.
     */
    private void menuShow(ConstraintLayout view, int durachtion) {

        menuOpen = true;
        ValueAnimator va = ValueAnimator.ofInt(view.getPaddingRight(), 0);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setPadding(0,0,0,0);
            }
        });
        va.setDuration(durachtion);
        va.start();

        TranslateAnimation move = new TranslateAnimation(-width, 0, 0, 0);

        move.setDuration(durachtion);
        move.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        view.startAnimation(move);
    }

    /**
     * Slides the menu out to the left. Without fillAfter the view returns to its place when the
     * animation ends, so the padding set in onAnimationEnd, -width on the left and width on the
     * right, is what keeps its contents off screen.
     */
    private void menuBack(ConstraintLayout view, int durachtion) {
        menuOpen = false;
        TranslateAnimation move = new TranslateAnimation(0, -width, 0, 0);
        move.setDuration(durachtion);
        move.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation anim) {
                view.setPadding((int) -width,0,(int) width,0);
            }
        });
        view.startAnimation(move);
    }

    /**
     * Result handler for AsyncResponse requests, chosen by checkPoint: "1" is the full data load,
     * handled as in getSchedule; "2" is the reply to a new report; "3" is the reply to a
     * confirmation. A null output means the request failed and shows the no-network dialog. dialog
     * is dismissed first, so a progress dialog must already exist.
     */
    @Override
    public void processFinish(StringBuilder output, String checkPoint) {
        dialog.dismiss();
        if (output == null) {
            nonetwork();
        } else {
            if (checkPoint.equals("1")) {
                try {
                    // jArrayMidInfor is replaced before makeServerPoint, which draws from it, and
                    // jArrayMenu before makeMenu. A JSONException at any step skips every later
                    // step, including the reminders.
                    jArray = new JSONArray(output.toString());
                    jArrayMidInfor = new JSONArray();
                    jsonContact = jArray.getJSONObject(3);
                    jArrayMidInfor = jArray.getJSONArray(4);
                    makeServerPoint();
                    jArrayMenu = new JSONArray();
                    jArrayMenu = jArray.getJSONArray(1);
                    makeMenu();
                    // Element 0 is an array, and its first object is the signed-in member.
                    jArrayMemberInfo = jArray.getJSONArray(0).getJSONObject(0);

                    SharedPreferences loginPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
                    // The avatar URL is the server link from the "Login" preferences, then
                    // "image/", the app id, "_memicon_", the member id and ".png".
                    String imageUrl = String.format(loginPreferences.getString("severLink", "") + "image/" + getString(R.string.appID) + "_memicon_"+jArrayMemberInfo.getString("memberId") + ".png");
                    new LoadPhoto(menuheadIcon).execute(imageUrl);

                    String mem_NickName = jArrayMemberInfo.getString("memberNickName");
                    if (mem_NickName.length() > 0) {
                        menuheadText1.setText(mem_NickName);
                    } else {
                        menuheadText1.setText(getString(R.string.profile_login));
                    }
                    // The same variable now holds the points text. A value that does not parse
                    // stays 0 and shows the no-points label; "15" shows "(15", the unit text and
                    // ")".
                    mem_NickName = jArrayMemberInfo.getString("memRemPoint");
                    int mem_point = 0;
                    {
                        try {
                            mem_point = Integer.parseInt(mem_NickName);
                        } catch (NumberFormatException nfe) {

                        }
                        if (mem_point <= 0) {
                            menuheadText2.setText(getString(R.string.profile_no_point));
                        } else {
                            menuheadText2.setText("("+ mem_NickName + getString(R.string.profile_mem_point_unit)+")");
                        }
                    }
                    // Reminders come last, so a bad booking entry cannot block the map, menu and
                    // profile updates above.
                    loopToRegLocalNotic();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (checkPoint.equals("2")) {
                JSONObject jSendBack;
                try {
                    jSendBack = new JSONObject(output.toString());
                    // On "done", the photo, if any, is uploaded under the returned mappID before
                    // the dialog appears. The dialog cannot be cancelled, so its button, which
                    // closes the panel and reloads the data, is the only way out.
                    if (Objects.equals(jSendBack.getString("result"), "done")) {

                        if(imageReadtToUpload != null) {
                            mappID = jSendBack.getString("mappID");
                            ImageUploadToServerFunction(imageReadtToUpload);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setMessage(jSendBack.getString("msg"))
                                .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        tickShowIndex = false;
                                        scheduleMove("back",tickParentView,300,height);
                                        getSchedule(null);
                                    }
                                })
                                .setTitle(jSendBack.getString("topic")).create();

                        builder.setCancelable(false);
                        builder.show();
                    }
                    else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("無法完成報料，請稍後再試！")
                                .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .setTitle("無法報料").create();
                        builder.setCancelable(false);
                        builder.show();
                    }
                } catch (JSONException exception) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("無法完成報料，請稍後再試！")
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setTitle("無法報料").create();
                    builder.setCancelable(false);
                    builder.show();
                }
            }
            else if (checkPoint.equals("3")) {
                JSONObject jSendBack;
                try {
                    jSendBack = new JSONObject(output.toString());
                    if (Objects.equals(jSendBack.getString("result"), "done")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setMessage("多謝您提供消息！")
                                .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // A confirmed report: closing the dialog hides the detail
                                        // panel and reloads, so the main map and the array behind
                                        // it are current.
                                        markerDetailShowIndex = false;
                                        scheduleMove("back",tickParentView,300,height);
                                        getSchedule(null);
                                    }
                                })
                                .setTitle("報料完成").create();

                        builder.setCancelable(false);
                        builder.show();
                    }
                    else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("無法完成報料，請稍後再試！")
                                .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .setTitle("無法報料").create();
                        builder.setCancelable(false);
                        builder.show();
                    }
                } catch (JSONException exception) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("無法完成報料，請稍後再試！")
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setTitle("無法報料").create();
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    /**
     * Loads reports, menu, profile and bookings. It shows a spinner kept in the dialog field, so
     * any handler can dismiss it, and posts the saved user name and password to getHomeTypeMap.php
     * with a language parameter. On success it applies the JSON array in the same steps as
     * processFinish does for checkpoint "1".
     */
    public void getSchedule(String searchText) {

        dialog = new ProgressDialog(homeView3_Map.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        // The spinner cannot be dismissed by a touch outside it, so it stays until a response
        // handler closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences loginPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String unm = loginPreferences.getString("Unm", "");
        String psw = loginPreferences.getString("Psw", "");
        // The language parameter is "stringChi" only when the saved "lang" is "zh", and
        // "stringEng" otherwise, including when no language is saved.
        String languge = "stringEng";
        String localLang = loginPreferences.getString("lang", "");
        if(localLang.equals("zh")) {
            languge = "stringChi";
        }

        String url = getSharedPreferences("Login",Context.MODE_PRIVATE).getString("severLink","") + "getHomeTypeMap.php?languge=" + languge;
        AsyncHttpClient client = new AsyncHttpClient();

        // Credentials travel as form fields in the body; only the language is in the query string.
        client.post(url, new RequestParams("memberName", unm, "loginPW", psw), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            // The response bytes are read as UTF-8 text. loopj delivers these callbacks on the
            // thread that sent the request, here the main thread, so they can update views
            // directly.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // called when response HTTP status is "200 OK"

                String jString = new String(response, StandardCharsets.UTF_8);
                {
                    try {
                        jArray = new JSONArray(jString);
                        jArrayMidInfor = new JSONArray();
                        jsonContact = jArray.getJSONObject(3);
                        jArrayMidInfor = jArray.getJSONArray(4);
                        makeServerPoint();
                        jArrayMenu = new JSONArray();
                        jArrayMenu = jArray.getJSONArray(1);
                        makeMenu();
                        jArrayMemberInfo = jArray.getJSONArray(0).getJSONObject(0);

                        SharedPreferences loginPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
                        String imageUrl = String.format(loginPreferences.getString("severLink", "") + "image/" + getString(R.string.appID) + "_memicon_"+jArrayMemberInfo.getString("memberId") + ".png");
                        new LoadPhoto(menuheadIcon).execute(imageUrl);

                        String mem_NickName = jArrayMemberInfo.getString("memberNickName");
                        if (mem_NickName.length() > 0) {
                            menuheadText1.setText(mem_NickName);
                        } else {
                            menuheadText1.setText(getString(R.string.profile_login));
                        }
                        mem_NickName = jArrayMemberInfo.getString("memRemPoint");
                        int mem_point = 0;
                        {
                            try {
                                mem_point = Integer.parseInt(mem_NickName);
                            } catch (NumberFormatException nfe) {

                            }
                            if (mem_point <= 0) {
                                menuheadText2.setText(getString(R.string.profile_no_point));
                            } else {
                                menuheadText2.setText("("+ mem_NickName + getString(R.string.profile_mem_point_unit)+")");
                            }
                        }
                        loopToRegLocalNotic();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The spinner is hidden as soon as a retry starts, while the request itself carries
            // on.
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            // Non-success statuses and network errors both end here with the no-network dialog.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * With no panel open, Back slides the side menu away whether or not it is out. With a panel
     * open, it clears that panel's flag and slides the panel down. super is never called, so Back
     * does not leave this screen.
     */
    @Override
    public void onBackPressed() {
        if (!tickShowIndex && !markerDetailShowIndex) {
            menuBack(menuView, 500);
        } else {
            if (tickShowIndex) {
                tickShowIndex = false;
            }
            else if (markerDetailShowIndex) {
                markerDetailShowIndex = false;
            }
            scheduleMove("back",tickParentView,300,height);
        }
    }

    /**
     * Shared dialog for failed requests, shown from each onFailure handler and from processFinish
     * on null output.
     */
    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title).create();
        builder.show();

    }

    /**
     * An empty saved user name or password sends the user to member_Join in login mode; with both
     * present, goclass opens the profile.
     */
    public void goProfile(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        SharedPreferences loginPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String unm = loginPreferences.getString("Unm", "");
        String psw = loginPreferences.getString("Psw", "");

        if (unm.length() == 0 || psw.length() == 0) {
            Intent intent = new Intent(this, member_Join.class);
            intent.putExtra("loginOrOpen", "login");
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else {
            goclass("profileview", "");
        }
    }

    /**
     * Registers for local broadcasts with the action "myFunction", and onPause unregisters, so
     * broadcasts are only shown while the screen is in front. Reports are redrawn when fine
     * location is granted and data has already been loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("myFunction"));


        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if(jArrayMidInfor.length() > 0) {
                makeServerPoint();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }
    }

    /**
     * Shows the broadcast's "value1" extra as the title of a dialog with a single close button.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message1 = intent.getStringExtra("value1");
            AlertDialog.Builder builder = new AlertDialog.Builder(homeView3_Map.this);
            builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).setTitle(message1).create();
            builder.show();
        }
    };

    /**
     * Gives haptic feedback and reloads all data through getSchedule; it does not open a scanner.
     */
    public void goScenQrCodeAction(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        getSchedule(null);
    }

    /**
     * Runs for map3 after onCreate and for map4 after each opening of the panel. The category
     * icons are built on the first call. With no panel open the map is stored as _MapView; with a
     * panel open it is stored as _MapView2, which also gets the click listener. In both cases the
     * camera starts at the same fixed point with zoom 10.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        if (type1image == null) {
            type1image = BitmapDescriptorFactory.fromBitmap(b1);
            type2image = BitmapDescriptorFactory.fromBitmap(b2);
            type3image = BitmapDescriptorFactory.fromBitmap(b3);
            type4image = BitmapDescriptorFactory.fromBitmap(b4);
            type5image = BitmapDescriptorFactory.fromBitmap(b5);
        }

        // The map passed in is identified only by the flags, so a panel flag must be set before
        // that panel's getMapAsync call, as showTickBtnAction and showMarkerDetailAction do.
        if(!tickShowIndex && !markerDetailShowIndex) {
            _MapView = map;

            LatLng myVaule = new LatLng(22.307, 114.172);
            _MapView.moveCamera(CameraUpdateFactory.newLatLng(myVaule));
            _MapView.animateCamera(CameraUpdateFactory.zoomTo(10));

            _MapView.setOnMarkerClickListener(this);
        }
        if(tickShowIndex || markerDetailShowIndex) {
            _MapView2 = map;
            _MapView2.setOnMapClickListener(this);

            LatLng myVaule = new LatLng(22.307, 114.172);
            _MapView2.moveCamera(CameraUpdateFactory.newLatLng(myVaule));
            _MapView2.animateCamera(CameraUpdateFactory.zoomTo(10));

            // New-report mode starts at the user's last known position, which becomes the pending
            // point and gets a default pin at zoom 17, with its address filling the location
            // field. Without either location permission the method returns, leaving the map empty.
            if (tickShowIndex) {
                _MapView2.clear();
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                        mGoogleApiClient);
                // getLastLocation can return null when no fix exists yet; the user then has to tap
                // the map to pick a point.
                if (mLastLocation != null) {
                    pointReadyToPostX = mLastLocation.getLatitude();
                    pointReadyToPostY = mLastLocation.getLongitude();

                    markMarkerToMap(_MapView2,mLastLocation.getLatitude(),mLastLocation.getLongitude(),null,true,17);
                    locationame.setText(getLocationName(mLastLocation.getLatitude(),mLastLocation.getLongitude()));

                }
                else{
                    Toast.makeText(getApplicationContext(), "Your Location Not Found",
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (markerDetailShowIndex) {
                // Detail mode draws the report with its category icon at zoom 17; coordinates at
                // or below 0 leave the map empty.
                if(pointOfMarkerX > 0 && pointOfMarkerY > 0){
                    BitmapDescriptor iconType = null;
                    _MapView2.clear();
                    if (Objects.equals(pointOfMarkerType, "0")) {
                        iconType = type1image;
                    }
                    else if (Objects.equals(pointOfMarkerType, "1")) {
                        iconType = type2image;
                    }
                    else if (Objects.equals(pointOfMarkerType, "2")) {
                        iconType = type3image;
                    }
                    else if (Objects.equals(pointOfMarkerType, "3")) {
                        iconType = type4image;
                    }
                    else if (Objects.equals(pointOfMarkerType, "4")) {
                        iconType = type5image;
                    }
                    markMarkerToMap(_MapView2,pointOfMarkerX,pointOfMarkerY,iconType,true,17);

                }
            }
        }
    }

    /**
     * Redraws the main map. It clears the map, adds the user's last position when known, then adds
     * one marker per report whose category is selected and whose age is under the bar's limit. It
     * does nothing until _MapView exists. Each report marker's snippet is its index in
     * jArrayMidInfor, which onMarkerClick reads back; the user's own marker has no snippet.
     */
    private void makeServerPoint() {
        if (_MapView != null) {
            _MapView.clear();
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
            if (mLastLocation != null) {
                // The user's own marker uses the default pin and leaves the camera where it is.
                markMarkerToMap(_MapView,mLastLocation.getLatitude(),mLastLocation.getLongitude(),null,false,0);
            }

            for (int i = 0; i < jArrayMidInfor.length(); i++) {
                try {
                    JSONObject jObject = jArrayMidInfor.getJSONObject(i);
                    String mappTypeString = jObject.getString("mappType");
                    // Reports whose category code is not in selectedItemsArray are skipped before
                    // their time is read.
                    if(selectedItemsArray.contains(mappTypeString)) {
                        String byTimeString = jObject.getString("mappTime");

                        // mappTime is read as "yyyy-MM-dd H:mm:ss" in the device's default time
                        // zone.
                        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
                        Date byTime = null;
                    try {
                        byTime = dformat.parse(jObject.getString("mappTime"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar byTimeCCalendar = Calendar.getInstance();
                    byTimeCCalendar.setTime(byTime);

                    Calendar nowCalendar = Calendar.getInstance();
                        // Age in whole minutes, found by converting both times to minutes since
                        // the epoch and subtracting. With the bar at 2 the limit is 120, so a
                        // report 119 minutes old shows and one 120 minutes old does not. A report
                        // dated in the future has a negative age and always shows.
                        long diff = TimeUnit.MILLISECONDS.toMinutes(nowCalendar.getTimeInMillis()) - TimeUnit.MILLISECONDS.toMinutes(byTimeCCalendar.getTimeInMillis());
                        if (diff < seekbar1.getProgress() * 60) {

                            double mapCentralX = 0.0, mapCentralY = 0.0;
                            BitmapDescriptor iconType = null;
                            // Codes "0" to "4" pick type1image to type5image, and any other code
                            // leaves the icon null.
                            if (Objects.equals(mappTypeString, "0")) {
                                iconType = type1image;
                            }
                            else if (Objects.equals(mappTypeString, "1")) {
                                iconType = type2image;
                            }
                            else if (Objects.equals(mappTypeString, "2")) {
                                iconType = type3image;
                            }
                            else if (Objects.equals(mappTypeString, "3")) {
                                iconType = type4image;
                            }
                            else if (Objects.equals(mappTypeString, "4")) {
                                iconType = type5image;
                            }
                            try {
                                mapCentralX = Float.parseFloat(jObject.getString("mappX"));
                                mapCentralY = Float.parseFloat(jObject.getString("mappY"));
                            } catch (NumberFormatException nfe) {

                            }
                            LatLng myLocation = new LatLng(mapCentralX, mapCentralY);

                            // The snippet holds the index i, not mappID, so it is only valid for
                            // the current jArrayMidInfor; every reload calls this method again
                            // with the new array.
                            _MapView.addMarker(new MarkerOptions().position(myLocation).snippet(String.valueOf(i)).icon(iconType));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds a marker only when both coordinates are above 0. When callBackCamera is true the camera
     * is centered there, and a zoom above 0 is also animated, while 0 keeps the current zoom.
     */
    private void markMarkerToMap(GoogleMap map,double mapCentralX,double mapCentralY,BitmapDescriptor iconType,boolean callBackCamera,float zoom) {
        if(mapCentralX > 0 && mapCentralY > 0) {
            LatLng myLocation = new LatLng(mapCentralX, mapCentralY);
            map.addMarker(new MarkerOptions().position(myLocation).icon(iconType));
            if(iconType != null) {
                map.addMarker(new MarkerOptions().position(myLocation).icon(iconType));
            }
            else{
                // Without an icon, MarkerOptions uses the default pin.
                map.addMarker(new MarkerOptions().position(myLocation));
            }

            if(callBackCamera) {
                map.moveCamera(CameraUpdateFactory.newLatLng(myLocation));
                if (zoom > 0) {
                    map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
                }
            }
        }
    }

    /**
     * Draws the drawable resource into a bitmap and scales it to width by hight pixels without
     * filtering.
     */
    public Bitmap resizeBitmap(int iconDrawableID,int width,int hight, int color) {

        Bitmap b = drawableToBitmap(getResources().getDrawable(iconDrawableID));

        return Bitmap.createScaledBitmap(b, width, hight, false);
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable that has one. Otherwise it
     * draws the drawable into a new ARGB_8888 bitmap of its intrinsic size, or 1 by 1 when it has
     * none, since drawables such as plain colors report -1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds match the canvas, so the drawable fills the whole bitmap whatever its
        // intrinsic size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Sets up the five filter buttons for codes "0" to "4". They start filled with their color,
     * matching the full selectedItemsArray. Each click flips its code in the list, switches the
     * button between an outlined look with colored text and a filled look with white text, and
     * redraws the main map.
     */
    private void makeSegementLayout() {
        typeFliterBtn1 = findViewById(R.id.button17);
        typeFliterBtn2 = findViewById(R.id.button18);
        typeFliterBtn3 = findViewById(R.id.button19);
        typeFliterBtn4 = findViewById(R.id.button20);
        typeFliterBtn5 = findViewById(R.id.button21);

        typeFliterBtn1.setText(typeName.get(0).toString());
        typeFliterBtn1.setBackgroundColor(getResources().getColor(R.color.mapColor1Red));

        typeFliterBtn2.setText(typeName.get(1).toString());
        typeFliterBtn2.setBackgroundColor(getResources().getColor(R.color.mapColor1Blue));

        typeFliterBtn3.setText(typeName.get(2).toString());
        typeFliterBtn3.setBackgroundColor(getResources().getColor(R.color.mapColor1Org));

        typeFliterBtn4.setText(typeName.get(3).toString());
        typeFliterBtn4.setBackgroundColor(getResources().getColor(R.color.mapColor1Green));

        typeFliterBtn5.setText(typeName.get(4).toString());
        typeFliterBtn5.setBackgroundColor(getResources().getColor(R.color.mapColor1Pur));

        typeFliterBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItemsArray.contains("0")){
                    // contains was just checked, so indexOf is at least 0 and remove gets a valid
                    // index.
                    selectedItemsArray.remove(selectedItemsArray.indexOf("0"));
                    typeFliterBtn1.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_left));
                    typeFliterBtn1.setTextColor(getResources().getColor(R.color.mapColor1Red));
                }
                else {
                    selectedItemsArray.add("0");
                    typeFliterBtn1.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_left_selected));
                    typeFliterBtn1.setTextColor(getResources().getColor(R.color.White));
                }
                // Redraws at once so the map matches the new filter set.
                makeServerPoint();
            }
        });
        typeFliterBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedItemsArray.contains("1")){
                    selectedItemsArray.remove(selectedItemsArray.indexOf("1"));
                    typeFliterBtn2.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
                    typeFliterBtn2.setTextColor(getResources().getColor(R.color.mapColor1Blue));
                }
                else {
                    selectedItemsArray.add("1");
                    typeFliterBtn2.setBackgroundColor(getResources().getColor(R.color.mapColor1Blue));
                    typeFliterBtn2.setTextColor(getResources().getColor(R.color.White));
                }
                makeServerPoint();
            }
        });
        typeFliterBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedItemsArray.contains("2")){
                    selectedItemsArray.remove(selectedItemsArray.indexOf("2"));
                    typeFliterBtn3.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
                    typeFliterBtn3.setTextColor(getResources().getColor(R.color.mapColor1Org));
                }
                else {
                    selectedItemsArray.add("2");
                    typeFliterBtn3.setBackgroundColor(getResources().getColor(R.color.mapColor1Org));
                    typeFliterBtn3.setTextColor(getResources().getColor(R.color.White));
                }
                makeServerPoint();
            }
        });
        typeFliterBtn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedItemsArray.contains("3")){
                    selectedItemsArray.remove(selectedItemsArray.indexOf("3"));
                    typeFliterBtn4.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
                    typeFliterBtn4.setTextColor(getResources().getColor(R.color.mapColor1Green));
                }
                else {
                    selectedItemsArray.add("3");
                    typeFliterBtn4.setBackgroundColor(getResources().getColor(R.color.mapColor1Green));
                    typeFliterBtn4.setTextColor(getResources().getColor(R.color.White));
                }

                makeServerPoint();
            }
        });
        typeFliterBtn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedItemsArray.contains("4")){
                    selectedItemsArray.remove(selectedItemsArray.indexOf("4"));
                    typeFliterBtn5.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_right));
                    typeFliterBtn5.setTextColor(getResources().getColor(R.color.mapColor1Pur));
                }
                else {
                    selectedItemsArray.add("4");
                    typeFliterBtn5.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_right_selected));
                    typeFliterBtn5.setTextColor(getResources().getColor(R.color.White));
                }

                makeServerPoint();
            }
        });
    }

    /**
     * Sets up the single-choice category picker in the new-report panel. Picking a code other than
     * the current one stores it in selectedTypeToAdd, marks that button, resets the other four,
     * and tints postToMap and tickTop to match. Picking the current code does nothing.
     */
    private void makeSegementLayout2() {
        typeFliterBtn2_1 = findViewById(R.id.button22);
        typeFliterBtn2_2 = findViewById(R.id.button23);
        typeFliterBtn2_3 = findViewById(R.id.button24);
        typeFliterBtn2_4 = findViewById(R.id.button25);
        typeFliterBtn2_5 = findViewById(R.id.button26);

        typeFliterBtn2_1.setText(typeName.get(0).toString());
        typeFliterBtn2_2.setText(typeName.get(1).toString());
        typeFliterBtn2_3.setText(typeName.get(2).toString());
        typeFliterBtn2_4.setText(typeName.get(3).toString());
        typeFliterBtn2_5.setText(typeName.get(4).toString());

        typeFliterBtn2_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Objects.equals(selectedTypeToAdd, "0")) {
                    selectedTypeToAdd = "0";
                    typeFliterBtn2_1.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_left_selected));
                    typeFliterBtn2_2.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
                    typeFliterBtn2_3.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
                    typeFliterBtn2_4.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
                    typeFliterBtn2_5.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_right));
                    postToMap.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_1));
                    tickTop.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_top_1));
                    // A positive pending point means _MapView2 is already set, because only
                    // onMapReady on the panel map and onMapClick set that point. The pending
                    // marker is redrawn with the new icon, and the camera does not move.
                    if(pointReadyToPostX > 0 && pointReadyToPostY > 0) {
                        _MapView2.clear();
                        markMarkerToMap(_MapView2, pointReadyToPostX, pointReadyToPostY, type1image, false, 0);

                    }
                }
            }
        });
        typeFliterBtn2_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Objects.equals(selectedTypeToAdd, "1")) {
                    selectedTypeToAdd = "1";
                    typeFliterBtn2_1.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_left));
                    typeFliterBtn2_2.setBackgroundColor(getResources().getColor(R.color.mapColor1Blue));
                    typeFliterBtn2_3.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
                    typeFliterBtn2_4.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
                    typeFliterBtn2_5.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_right));
                    postToMap.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_2));
                    tickTop.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_top_2));
                    if(pointReadyToPostX > 0 && pointReadyToPostY > 0) {
                        _MapView2.clear();
                        markMarkerToMap(_MapView2, pointReadyToPostX, pointReadyToPostY, type2image, false, 0);

                    }
                }
                
            }
        });
        typeFliterBtn2_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Objects.equals(selectedTypeToAdd, "2")) {
                    selectedTypeToAdd = "2";
                    typeFliterBtn2_1.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_left));
                    typeFliterBtn2_2.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
                    typeFliterBtn2_3.setBackgroundColor(getResources().getColor(R.color.mapColor1Org));
                    typeFliterBtn2_4.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
                    typeFliterBtn2_5.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_right));
                    postToMap.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_3));
                    tickTop.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_top_3));
                    if(pointReadyToPostX > 0 && pointReadyToPostY > 0) {
                        _MapView2.clear();
                        markMarkerToMap(_MapView2, pointReadyToPostX, pointReadyToPostY, type3image, false, 0);

                    }
                }
                
            }});
        typeFliterBtn2_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Objects.equals(selectedTypeToAdd, "3")) {
                    selectedTypeToAdd = "3";
                    typeFliterBtn2_1.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_left));
                    typeFliterBtn2_2.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
                    typeFliterBtn2_3.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
                    typeFliterBtn2_4.setBackgroundColor(getResources().getColor(R.color.mapColor1Green));
                    typeFliterBtn2_5.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_right));
                    postToMap.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_4));
                    tickTop.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_top_4));
                    if(pointReadyToPostX > 0 && pointReadyToPostY > 0) {
                        _MapView2.clear();
                        markMarkerToMap(_MapView2, pointReadyToPostX, pointReadyToPostY, type4image, false, 0);

                    }
                }
                
            }
        });
        typeFliterBtn2_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Objects.equals(selectedTypeToAdd, "4")) {
                    selectedTypeToAdd = "4";
                    typeFliterBtn2_1.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_left));
                    typeFliterBtn2_2.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
                    typeFliterBtn2_3.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
                    typeFliterBtn2_4.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
                    typeFliterBtn2_5.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_right_selected));
                    postToMap.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_5));
                    tickTop.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_top_5));
                    if(pointReadyToPostX > 0 && pointReadyToPostY > 0) {
                        _MapView2.clear();
                        markMarkerToMap(_MapView2, pointReadyToPostX, pointReadyToPostY, type5image, false, 0);

                    }
                }
                
            }
        });
    }

    /**
     * Runs after each connect. Without fine or coarse location it asks for permission and stops.
     * Otherwise it marks the last position on the main map at zoom 15, or shows a toast when there
     * is no position.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            checkLocationPermission();
            return;
        }
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
        if (mLastLocation != null) {
            // The main map may not be ready yet; in that case makeServerPoint adds the user's
            // marker later.
            if (_MapView != null) {
                markMarkerToMap(_MapView,mLastLocation.getLatitude(),mLastLocation.getLongitude(),null,true,15);
            }

        } else {
            Toast.makeText(getApplicationContext(), "Your Location Not Found",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    return true;
    }

    /**
     * Treats a change of more than 150 pixels in the visible window height between layout passes
     * as the keyboard opening or closing.
     */
    private void initKeyBoardListener() {
        // Минимальное значение клавиатуры. Threshold for minimal keyboard height.
        final int MIN_KEYBOARD_HEIGHT_PX = 150;
        // Окно верхнего уровня view. Top-level window decor view.
        final View decorView = getWindow().getDecorView();
        // Регистрируем глобальный слушатель. Register global layout listener.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Видимый прямоугольник внутри окна. Retrieve visible rectangle inside window.
            private final Rect windowVisibleDisplayFrame = new Rect();
            // Stays 0 until the first layout pass, so that pass only records the height.
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();
                if (lastVisibleDecorViewHeight != 0) {
                    // From 1800 to 1100 pixels, 1800 > 1100 + 150, so the panel moves up by a
                    // third of the screen height. A later return to 1800 passes the second test
                    // and moves it back.
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX) {
                        keyBoardShowAction(tickWhiteView,"show",height/3);

                    } else if (lastVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX < visibleDecorViewHeight) {
                        keyBoardShowAction(tickWhiteView,"back",height/3);
                    }
                }
                // Stored after every pass, so each comparison is against the previous layout, not
                // the first.
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Returns true when fine location is already granted. Otherwise it asks for it, after a
     * rationale dialog when the platform says one is due, and returns false at once; the answer
     * arrives in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_location_permission)
                        .setMessage(R.string.text_location_permission)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(homeView3_Map.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * A granted location request redraws the main map, which now includes the user's position; a
     * denial or cancel leaves the map as it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        makeServerPoint();
                    }
                }
                return;
            }
        }
    }

    /**
     * Moves the report panel along the y axis by backDis. "show" clears the offset padding and
     * slides the panel up from backDis into place. "back" slides it down to backDis and holds it
     * there with fillAfter and padding, and "hide" does the same in zero time. Any other action
     * string does nothing.
     */
    private void scheduleMove(String sAction, ConstraintLayout view,int durachtion,float backDis){
        if (Objects.equals(sAction, "show")) {

            ValueAnimator va = ValueAnimator.ofInt(view.getPaddingRight(), 0);

            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setPadding(0,0,0,0);
                }
            });
            va.setDuration(durachtion);
            va.start();

            // The slide starts backDis below the panel's place and ends at its own position, so no
            // fillAfter is needed.
            TranslateAnimation move = new TranslateAnimation(0,0 , backDis,0);
            move.setDuration(durachtion);
            move.setAnimationListener(new Animation.AnimationListener() {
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
            view.startAnimation(move);
        }
        if(Objects.equals(sAction, "back")){
            TranslateAnimation move = new TranslateAnimation(0, 0 , 0 ,backDis);
            move.setDuration(durachtion);
            move.setFillAfter(true);
            move.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation anim) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation anim) {

                    // Padding of backDis at the top and -backDis at the bottom pushes the contents
                    // down by the same distance, so they stay off screen until the next "show"
                    // clears it.
                    view.setPadding(0,Math.round(backDis),0,Math.round(-backDis));
                }
            });
            view.startAnimation(move);
        }
        if(Objects.equals(sAction, "hide")){
            TranslateAnimation move = new TranslateAnimation(0, 0 , backDis ,backDis);
            move.setDuration(0);
            move.setFillAfter(true);
            move.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation anim) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation anim) {

                    view.setPadding(0,Math.round(backDis),0,Math.round(-backDis));
                }
            });
            view.startAnimation(move);
        }

    }

    /**
     * The panel's main button. In detail mode it sends a confirmation for showingMarkerID to
     * postSawMap.php; in new-report mode it checks the input and posts it to postHomeMap.php. Both
     * paths need MainActivity.checklogIn to return true and send the saved user name and password
     * as form fields. With no panel open it only gives haptic feedback.
     */
    public void postActionBtn(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if(markerDetailShowIndex) {
            if(MainActivity.checklogIn(homeView3_Map.this)) {
                if (showingMarkerID > 0) {
                    SharedPreferences loginPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
                    String unm = loginPreferences.getString("Unm", "");
                    String psw = loginPreferences.getString("Psw", "");
                    // A new spinner replaces the dialog field, and this request's handlers dismiss
                    // it.
                    dialog = new ProgressDialog(homeView3_Map.this);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setMessage("Loading. Please wait...");
                    dialog.setIndeterminate(true);
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.show();
                    // The report id goes in the query string and the credentials in the form body.
                    String url = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "") + "postSawMap.php?mapID=" + showingMarkerID;
                    AsyncHttpClient client = new AsyncHttpClient();

                    client.post(url, new RequestParams("memberName", unm, "loginPW", psw), new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            String jString = new String(response, StandardCharsets.UTF_8);
                            JSONObject jSendBack;
                            try {
                                jSendBack = new JSONObject(jString);
                                if (Objects.equals(jSendBack.getString("result"), "done")) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(homeView3_Map.this);

                                    builder.setMessage("多謝您提供消息！")
                                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Closing the thanks dialog hides the panel and
                                                    // reloads, so the map shows the updated data.
                                                    markerDetailShowIndex = false;
                                                    scheduleMove("back",tickParentView,300,height);
                                                    getSchedule(null);
                                                }
                                            })
                                            .setTitle("報料完成").create();

                                    builder.setCancelable(false);
                                    builder.show();

                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(homeView3_Map.this);
                                    builder.setMessage("無法完成報料，請稍後再試！")
                                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            })
                                            .setTitle("無法報料").create();
                                    builder.setCancelable(false);
                                    builder.show();

                                }
                            } catch (JSONException exception) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(homeView3_Map.this);
                                builder.setMessage("無法完成報料，請稍後再試！")
                                        .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        })
                                        .setTitle("無法報料").create();
                                builder.setCancelable(false);
                                builder.show();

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
                            nonetwork();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    // showingMarkerID is 0 when mappID could not be parsed in
                    // showMarkerDetailAction, so nothing is sent.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setNegativeButton(R.string.Close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                            .setTitle("資料不足")
                            .setMessage("請先選擇 地點 及 種類").create();
                    builder.show();
                }
            }
        }
        else if(tickShowIndex) {
            if(MainActivity.checklogIn(homeView3_Map.this)) {
                // A report needs a non-empty location name, a point with both coordinates above 0,
                // and a category; the note and the photo are optional.
                if (locationame.length() <= 0 || pointReadyToPostX <= 0 || pointReadyToPostY <= 0 || selectedTypeToAdd == "") {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setNegativeButton(R.string.Close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                            .setTitle("資料不足")
                            .setMessage("請先選擇 地點 及 種類").create();
                    builder.show();
                } else {
                    SharedPreferences loginPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
                    String unm = loginPreferences.getString("Unm", "");
                    String psw = loginPreferences.getString("Psw", "");
                    dialog = new ProgressDialog(homeView3_Map.this);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setMessage("Loading. Please wait...");
                    dialog.setIndeterminate(true);
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.show();
                    // The location name and the note pass through Uri.encode. The category code
                    // and the coordinates go in as plain text, e.g. var3=1.5 from the double's
                    // default string form.
                    String url = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "") + "postHomeMap.php?var1=" + selectedTypeToAdd + "&var2=" + Uri.encode(locationame.getText().toString()) + "&var3=" + pointReadyToPostX + "&var4=" + pointReadyToPostY + "&var5=" + Uri.encode(otherTextTF.getText().toString());
                    AsyncHttpClient client = new AsyncHttpClient();

                    client.post(url, new RequestParams("memberName", unm, "loginPW", psw), new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            String jString = new String(response, StandardCharsets.UTF_8);
                            JSONObject jSendBack;
                            try {
                                jSendBack = new JSONObject(jString);
                                if (Objects.equals(jSendBack.getString("result"), "done")) {

                                    // The photo upload starts only after the server has returned
                                    // the new report's mappID, which names the stored image.
                                    if(imageReadtToUpload != null) {
                                        mappID = jSendBack.getString("mappID");
                                        ImageUploadToServerFunction(imageReadtToUpload);
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(homeView3_Map.this);

                                    builder.setMessage(jSendBack.getString("msg"))
                                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // The dialog's button clears new-report mode, slides
                                                    // the panel down and reloads, so the new report
                                                    // appears on the main map.
                                                    tickShowIndex = false;
                                                    scheduleMove("back",tickParentView,300,height);
                                                    getSchedule(null);
                                                }
                                            })
                                            .setTitle(jSendBack.getString("topic")).create();

                                    builder.setCancelable(false);
                                    builder.show();

                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(homeView3_Map.this);
                                    builder.setMessage("無法完成報料，請稍後再試！")
                                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            })
                                            .setTitle("無法報料").create();
                                    builder.setCancelable(false);
                                    builder.show();

                                }
                            } catch (JSONException exception) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(homeView3_Map.this);
                                builder.setMessage("無法完成報料，請稍後再試！")
                                        .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        })
                                        .setTitle("無法報料").create();
                                builder.setCancelable(false);
                                builder.show();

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
                            nonetwork();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }



    }

    /**
     * Closes whichever panel mode is open and slides the panel down; the slide runs even when
     * neither flag was set.
     */
    public void hideTickViewBtn(View view) {
        if(tickShowIndex) {
            tickShowIndex = false;
        }
        else if (markerDetailShowIndex) {
            markerDetailShowIndex = false;
        }
        scheduleMove("back",tickParentView,300,height);
    }

    /**
     * Registered only on the panel map. In new-report mode a tap replaces the pending point and
     * its marker, using the chosen category's icon or the default pin when none is chosen. It
     * centers on the point without changing the zoom and fills the location field from the address
     * lookup. In detail mode taps are ignored.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if(tickShowIndex) {

            // Clearing first keeps only one pending marker on the panel map.
            _MapView2.clear();

            pointReadyToPostX = latLng.latitude;
            pointReadyToPostY = latLng.longitude;

            BitmapDescriptor iconType = null;
            if (Objects.equals(selectedTypeToAdd, "0")) {
                iconType = type1image;
            }
            else if (Objects.equals(selectedTypeToAdd, "1")) {
                iconType = type2image;
            }
            else if (Objects.equals(selectedTypeToAdd, "2")) {
                iconType = type3image;
            }
            else if (Objects.equals(selectedTypeToAdd, "3")) {
                iconType = type4image;
            }
            else if (Objects.equals(selectedTypeToAdd, "4")) {
                iconType = type5image;
            }
            markMarkerToMap(_MapView2, latLng.latitude, latLng.longitude, iconType, true, 0);
            locationame.setText(getLocationName(latLng.latitude,latLng.longitude));

        }
    }
    /**
     * Returns the first address line for the point, or "" when the geocoder finds nothing or
     * throws IOException. The lookup runs on the calling thread, which for both callers is the
     * main thread.
     */
    private String getLocationName(double lat, double lon){
        String cityName = "";
        Geocoder gcd = new Geocoder(this, Locale.getDefault());
        List<Address> addresses;
        try {
            // At most one result is requested, since only the first address line is used.
            addresses = gcd.getFromLocation(lat, lon, 1);
            if (addresses != null && !addresses.isEmpty())
            {
                cityName = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
        }
        return cityName;
    }

    /**
     * Offers gallery or camera. Both use request code 101, and both results reach
     * onActivityResult, which does not check the code.
     */
    public void choosePhotoBtn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(R.string.Gallery, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 101);
            }
        })
                .setPositiveButton(R.string.Camera, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, 101);
                    }
                }).setNeutralButton(R.string.Close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        })
                .setTitle(R.string.Choose_Image).create();
        builder.show();
    }

    /**
     * A gallery pick returns a URI, and the image is loaded at full size. A camera capture started
     * without an output URI returns no URI, so the small bitmap in its "data" extra is used. The
     * bitmap becomes the pending photo and its preview. Any result other than RESULT_OK shows a
     * no-image toast and keeps the previous photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            try {
                Uri imageUri = data.getData();
                Bitmap selectedImage = imageUri == null ? (Bitmap) data.getExtras().get("data") : MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                imageReadtToUpload = selectedImage;
                imageReadtToUploadView.setImageBitmap(selectedImage);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.profile_photo_fail),
                        Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.profile_photo_no_image),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Moves the panel's white area only when the note field was touched. "show" slides it up by
     * backDis and holds it there; "back" animates to an offset of 0, which replaces the earlier
     * shift, then clears the padding. With a 1920-pixel screen, backDis is 640.
     */
    private void keyBoardShowAction(View view, String sAction, float backDis) {
        if (Objects.equals(sAction, "show")) {
            if(whichTFupKeyboard) {
                TranslateAnimation moveKey;
                moveKey = new TranslateAnimation(0, 0, 0, -backDis);
                moveKey.setDuration(300);
                moveKey.setFillAfter(true);
                moveKey.setAnimationListener(new Animation.AnimationListener() {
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
                view.startAnimation(moveKey);
            }
        }
        if (Objects.equals(sAction, "back")) {
            if(whichTFupKeyboard) {
                TranslateAnimation moveKey;
                moveKey = new TranslateAnimation(0, 0, 0, 0);
                moveKey.setDuration(300);
                moveKey.setFillAfter(true);
                moveKey.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setPadding(0, 0, 0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(moveKey);
            }
        }

    }

    /**
     * Compresses the photo to JPEG at quality 100, converts it to Base64 text and posts it on a
     * background thread as image_path. image_name is built from the app id, "_homemap_" and
     * mappID, the same name that showMarkerDetailAction later loads with ".png" added. The task's
     * spinner replaces dialog and is dismissed when the post returns, whatever the reply.
     */
    public void ImageUploadToServerFunction(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        byte[] byteArray = byteArrayOutputStream.toByteArray();

        // Base64.DEFAULT breaks the text into lines every 76 characters, and URLEncoder in
        // bufferedWriterDataFN encodes those line breaks along with everything else.
        final String ConvertImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

        @SuppressLint("StaticFieldLeak") class AsyncTaskUploadClass extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(homeView3_Map.this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage("Loading. Please wait...");
                dialog.setIndeterminate(true);
                dialog.setCanceledOnTouchOutside(false);

                dialog.show();

            }

            @Override
            protected void onPostExecute(String string1) {
                super.onPostExecute(string1);

                // The reply text is not checked; the spinner closes whether or not the upload
                // succeeded.
                dialog.dismiss();
            }

            @Override
            protected String doInBackground(Void... params) {
                ImageProcessClass imageProcessClass = new ImageProcessClass();
                HashMap<String, String> HashMapParams = new HashMap<>();

                ServerUploadPath = String.format(getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "") + "uploadImgaeAndroid.php");

                // mappID is read and emptied here on the background thread, so any further upload
                // needs a new id from another post.
                GetImageNameEditText = getString(R.string.appID) + "_homemap_" + mappID;
                mappID = "";
                HashMapParams.put("image_name", GetImageNameEditText);

                HashMapParams.put("image_path", ConvertImage);

                return imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);
            }
        }
        new AsyncTaskUploadClass().execute();
    }

    /**
     * Builds a form body of URL-encoded key=value pairs joined by "&", in HashMap iteration order,
     * which is unspecified. With image_name "a b" the pair becomes "image_name=a+b".
     */
    private String bufferedWriterDataFN(HashMap<String, String> HashMapParams) throws UnsupportedEncodingException {

        StringBuilder stringBuilder = new StringBuilder();

        for (Map.Entry<String, String> KEY : HashMapParams.entrySet()) {
            if (check)
                check = false;
            else
                stringBuilder.append("&");
            stringBuilder.append(URLEncoder.encode(KEY.getKey(), "UTF-8"));
            stringBuilder.append("=");
            stringBuilder.append(URLEncoder.encode(KEY.getValue(), "UTF-8"));
        }
        return stringBuilder.toString();
    }

    /**
     * An inner class, so ImageHttpRequest can call the activity's bufferedWriterDataFN.
     */
    public class ImageProcessClass {

        /**
         * Sends PData as a form POST with 19-second connect and read timeouts. When the status is
         * 200 it returns the reply lines joined without line breaks. Any other status returns "",
         * and any exception is printed and also gives "". It does network work, so it must run off
         * the main thread, as the upload task does.
         */
        public String ImageHttpRequest(String requestURL, HashMap<String, String> PData) {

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

                httpURLConnectionObject.setReadTimeout(19000);

                httpURLConnectionObject.setConnectTimeout(19000);

                httpURLConnectionObject.setRequestMethod("POST");

                httpURLConnectionObject.setDoInput(true);

                httpURLConnectionObject.setDoOutput(true);

                OutPutStream = httpURLConnectionObject.getOutputStream();

                bufferedWriterObject = new BufferedWriter(

                        new OutputStreamWriter(OutPutStream, "UTF-8"));

                bufferedWriterObject.write(bufferedWriterDataFN(PData));

                bufferedWriterObject.flush();

                bufferedWriterObject.close();

                OutPutStream.close();

                // Reading the response code is the point where the request is completed and sent.
                RC = httpURLConnectionObject.getResponseCode();

                if (RC == HttpURLConnection.HTTP_OK) {
                    bufferedReaderObject = new BufferedReader(new InputStreamReader(httpURLConnectionObject.getInputStream()));
                    stringBuilder = new StringBuilder();
                    String RC2;
                    while ((RC2 = bufferedReaderObject.readLine()) != null){
                        stringBuilder.append(RC2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Opens the detail panel for report markers, whose snippet holds their array index; the user's
     * own marker has no snippet and is skipped. Returning false keeps the map's default click
     * behavior for the marker as well.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if(marker.getSnippet() != null && marker.getSnippet().length() > 0) {
            int markerID = 0;
            try {
                markerID = Integer.parseInt(marker.getSnippet());
                showMarkerDetailAction(markerID);
            } catch (NumberFormatException nfe) {

            }
        }

        return false;
    }

    /**
     * Opens the panel for a new report when neither mode is open. It sets tickShowIndex, clears
     * the category, the fields and the photo, shows the input views, hides the detail views and
     * resets the picker. It then requests the panel map and slides the panel up.
     */
    public void showTickBtnAction(View view) {

        if(!tickShowIndex && !markerDetailShowIndex) {
            tickShowIndex = true;

            tickTopLB.setText("報料");
            postToMap.setText("刊登");
            postToMap.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_0));
            tickTop.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_top_0));
            selectedTypeToAdd = "";
            locationame.setText("");
            otherTextTF.setText("");
            imageReadtToUpload = null;
            imageReadtToUploadView.setImageBitmap(null);
            tickSegmentParent.setVisibility(View.VISIBLE);
            tickLocation_TF_Parent.setVisibility(View.VISIBLE);
            tickLocation_LB_Parent.setVisibility(View.GONE);
            tickOtherText_TF_Parent.setVisibility(View.VISIBLE);
            tickOtherText_LB_Parent.setVisibility(View.GONE);
            mem_post_view_p.setVisibility(View.GONE);
            tick_addPhotoBtn.setVisibility(View.VISIBLE);
            tick_photoBackGround.setBackgroundColor(getResources().getColor(R.color.Gray90));
            tick_addIconImage.setVisibility(View.VISIBLE);
            typeFliterBtn2_1.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_left));
            typeFliterBtn2_2.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
            typeFliterBtn2_3.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
            typeFliterBtn2_4.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_middle));
            typeFliterBtn2_5.setBackground(getResources().getDrawable(R.drawable.layout_bg_segement_right));
            // The flag is already set, so onMapReady treats this map as the panel map and starts
            // it at the user's position.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map4);
            mapFragment.getMapAsync(this);

            scheduleMove("show",tickParentView,300,height);
        }
    }

    /**
     * Fills the panel with report markerIndex from jArrayMidInfor in read-only form: location,
     * note with age, poster's name and icon, photo, category header, and the confirmation count on
     * postToMap. getJSONObject runs before the flag is set, so an index outside the array shows
     * nothing and leaves both modes closed.
     */
    private void showMarkerDetailAction(int markerIndex) {
        if(!tickShowIndex && !markerDetailShowIndex) {
            try {
                JSONObject jObject = jArrayMidInfor.getJSONObject(markerIndex);
                markerDetailShowIndex = true;
                selectedTypeToAdd = "";
                locationame.setText("");

                tickSegmentParent.setVisibility(View.GONE);
                tickLocation_TF_Parent.setVisibility(View.GONE);
                tickLocation_LB_Parent.setVisibility(View.VISIBLE);
                tickOtherText_TF_Parent.setVisibility(View.GONE);
                tickOtherText_LB_Parent.setVisibility(View.VISIBLE);
                mem_post_view_p.setVisibility(View.VISIBLE);
                tick_addPhotoBtn.setVisibility(View.GONE);
                tick_photoBackGround.setBackground(getResources().getDrawable(R.drawable.placeholderimage));
                tick_addIconImage.setVisibility(View.GONE);
                // The coordinates are reset to 0 first, so a value that does not parse leaves 0
                // and onMapReady draws no marker.
                pointOfMarkerX = 0.0;
                pointOfMarkerY = 0.0;
                try{
                    showingMarkerID = Integer.parseInt(jObject.getString("mappID"));
                    pointOfMarkerX = Double.parseDouble(jObject.getString("mappX"));
                    pointOfMarkerY = Double.parseDouble(jObject.getString("mappY"));
                } catch (NumberFormatException nfe) {

                }
                locationame_LB.setText(jObject.getString("mappLocationName"));
                mem_post_name_LB.setText(jObject.getString("mappMemName") + " 報料");
                postToMap.setText("我都見到(" + jObject.getString("mappSawCount")+")");


                SharedPreferences loginPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
                // The poster's icon uses the same URL pattern as the member's own avatar, with
                // mappMemID in place of the member id; LoadPhoto gets the URL and the target view.
                String imageUrl = String.format(loginPreferences.getString("severLink", "") + "image/" + getString(R.string.appID) + "_memicon_" + jObject.getString("mappMemID") + ".png");
                new LoadPhoto(mem_post_icon).execute(imageUrl);
                // The report photo URL is "_homemap_" plus mappID plus ".png", following the image
                // name the upload task sends.
                imageUrl = String.format(loginPreferences.getString("severLink", "") + "image/" + getString(R.string.appID) + "_homemap_" + jObject.getString("mappID") + ".png");
                new LoadPhoto(imageReadtToUploadView).execute(imageUrl);

                String mappTypeInt = jObject.getString("mappType");
                // Stored so onMapReady can pick the same icon for this report on the panel map.
                pointOfMarkerType = mappTypeInt;
                if (Objects.equals(mappTypeInt, "0")) {
                    tickTopLB.setText(typeName.get(0).toString());
                    postToMap.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_1));
                    tickTop.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_top_1));
                }
                else if (Objects.equals(mappTypeInt, "1")) {
                    tickTopLB.setText(typeName.get(1).toString());
                    postToMap.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_2));
                    tickTop.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_top_2));
                }
                else if (Objects.equals(mappTypeInt, "2")) {
                    tickTopLB.setText(typeName.get(2).toString());
                    postToMap.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_3));
                    tickTop.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_top_3));
                }
                else if (Objects.equals(mappTypeInt, "3")) {
                    tickTopLB.setText(typeName.get(3).toString());
                    postToMap.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_4));
                    tickTop.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_top_4));
                }
                else if (Objects.equals(mappTypeInt, "4")) {
                    tickTopLB.setText(typeName.get(4).toString());
                    postToMap.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_5));
                    tickTop.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_top_5));
                }

                SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
                Date byTime = null;
                try {
                    byTime = dformat.parse(jObject.getString("mappTime"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar byTimeCCalendar = Calendar.getInstance();
                byTimeCCalendar.setTime(byTime);

                Calendar nowCalendar = Calendar.getInstance();
                long diff = TimeUnit.MILLISECONDS.toMinutes(nowCalendar.getTimeInMillis()) - TimeUnit.MILLISECONDS.toMinutes(byTimeCCalendar.getTimeInMillis());


                // Under an hour the age is shown in minutes; from 60 minutes on it is shown in
                // whole hours by integer division, so 135 minutes shows 2.
                if (diff < 60)
                {
                    otherTextTF_LB.setText(jObject.getString("mappText") + "\n" + String.valueOf(diff) + "分鐘前");
                }
                else
                {
                    long diffInHrs = diff / 60;
                    otherTextTF_LB.setText(jObject.getString("mappText") + "\n" + String.valueOf(diffInHrs) + "小時前");
                }


                // Same map fragment as for new reports; with markerDetailShowIndex set, onMapReady
                // draws this report at pointOfMarkerX and pointOfMarkerY.
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map4);
                mapFragment.getMapAsync(this);

                scheduleMove("show", tickParentView, 300, height);
            } catch (JSONException exception) {

            }
        }
    }
}
