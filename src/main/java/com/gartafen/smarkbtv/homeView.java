/*
 * Builds a home screen that fetches one JSON array from the server's getHome.php endpoint and
 * spreads its parts over the screen. Slot 0 feeds a swipeable photo carousel, slot 1 the member
 * header in the slide-in menu, slot 2 the menu rows, slot 3 a contact number, and slot 4 booking
 * times that become reminder alarms. getSchedule posts the stored login and parses the reply,
 * processFinish repeats the same parsing for the AsyncResponse path, and later handlers read the
 * JSON fields stored here. Touches on the carousel and the draggable icon go through onTouch,
 * which moves views by rewriting ConstraintLayout margins and hands finished swipes to chained
 * ValueAnimators. Menu rows and the carousel button route through goclass, which maps a type
 * string to the next activity, while the menu panel starts hidden and slides with
 * TranslateAnimations and padding changes.
 */
package com.gartafen.smarkbtv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rd.PageIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Array;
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
 * Serves as the AsyncResponse callback, the marketAdapter button listener and the touch listener
 * for both midView and wingIcon, so a single onTouch method handles two views and branches on
 * which one fired.
 */
public class homeView extends AppCompatActivity implements AsyncResponse,marketAdapter.customButtonListener, View.OnTouchListener  {

    public final static String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public final static String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public final static String EXTRA_picture = "com.newthinktank.myfristapp.message";
    public final static String EXTRA_name2 = "com.newthinktank.myfristapp.message";
    private static final String TAG = "stafftList";
    /**
     * Holds the whole server reply, set in onSuccess or processFinish. sendWhatapp later reads
     * index 3 and loopToRegLocalNotic reads index 4, so both depend on a load that has finished.
     */
    JSONArray jArray ;
    ProgressDialog dialog;
    ListView list;
    ArrayList<News> newsList;
    Array selectedStaff;
    ConstraintLayout menuView,midView,botView;
    String comeInString ;
    ImageView menuheadIcon,homeImage1,homeImage2,homeImage3,headIcon,wingIcon;
    TextView menuheadText1,menuheadText2,homeText1,homeText2,headText1,headText2,topic;
    /**
     * Index 2 of jArray, with one object per menu row: menuName is shown, menuType is sent to
     * goclass, and menuVar1 is used by shop rows.
     */
    JSONArray jArrayMenu ;
    RelativeLayout searchOptionView;
    /**
     * Index 0 of jArray, with one object per carousel page. makeImage reads image1 to image3 plus
     * var1, var2 and var5 from it, and booknowClick reads var6 and var7.
     */
    JSONArray jArrayPhoto;
    ConstraintLayout topView;
    SearchView user_search;
    int joinCount = 0;
    MenuItem searchItem;
    int mCartItemCount = 0;
    int pageNum = 1;
    /**
     * _xDelta and _yDelta both come from the horizontal touch position at ACTION_DOWN, so that
     * ACTION_MOVE can turn a raw X into left and right margins. _xOrg and _yOrg keep the down
     * position for the swipe threshold on ACTION_UP.
     */
    private int _xDelta,_xOrg,_yOrg,_yDelta;
    private BottomNavigationView bottomNavigationView;
    PageIndicatorView pageIndicatorView;
    /**
     * Current carousel page, kept within 0 to jArrayPhoto.length() minus 1 by the wrapping in
     * makeImage.
     */
    int photoIndex = 0;
    ConstraintLayout motherView;
    JSONObject jArrayMemberInfo ;
    /**
     * Screen size in raw pixels, filled in onCreate; width is the distance the menu panel slides.
     */
    float height ,width;
    ImageView back1,backRow1,backRow2 ;
    Button goButton,booknowbuton;
    String StaffNumberToBook = "";
    /**
     * Set true on each ACTION_DOWN and cleared once the icon drag triggers sendWhatapp, so one
     * press opens the chat at most once.
     */
    Boolean openWhatsapp;
    String selectedStaffID;
    TextView textCartItemCount;
    String unm ;
    String pass ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Empty containers let the carousel and header code see zero-length data before the server
        // reply arrives.
        jArrayPhoto = new JSONArray();
        jArrayMemberInfo = new JSONObject();
        // Metrics are read in pixels, so height and width hold raw pixel counts, not dp.
        Display mdisp = getWindowManager().getDefaultDisplay();
        DisplayMetrics mdispMetrics = new DisplayMetrics();
        mdisp.getMetrics(mdispMetrics);
        float density  = getResources().getDisplayMetrics().density;
        height = mdispMetrics.heightPixels;
        width = mdispMetrics.widthPixels;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_view);

        menuheadIcon = findViewById(R.id.headiconimage);
        menuheadText1 = findViewById(R.id.tvmenu1);
        menuheadText2 = findViewById(R.id.tvmenu2);

        menuView = findViewById(R.id.menuView);
        homeImage1 = findViewById(R.id.imageView8);
        homeImage2 = findViewById(R.id.headIcon);
        homeImage3 = findViewById(R.id.imageButton3);
        homeText1 = findViewById(R.id.headText1);
        homeText2 = findViewById(R.id.headText2);
        booknowbuton = findViewById(R.id.button2);
        midView = findViewById(R.id.midView);
        topView = findViewById(R.id.topView);
        botView = findViewById(R.id.botView);
        motherView = findViewById(R.id.motherView);
        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        // The count stays 0 until the reply sets it to the number of photos.
        pageIndicatorView.setCount(0);
        wingIcon = findViewById(R.id.imageView11);
        back1 = findViewById(R.id.imageView27);
        backRow1 = findViewById(R.id.imageView40);
        backRow2 = findViewById(R.id.imageView41);





        // One accent color is applied to the book button, the bottom line and a label.
        int themeColor = Color.rgb(252,57,57) ;
        booknowbuton.setTextColor(themeColor);
        findViewById(R.id.botline).setBackgroundColor(themeColor);
        TextView tv = findViewById(R.id.textView222);
        tv.setTextColor(themeColor);


        // severLink from the Login preferences is the base for every image and request URL in this
        // class. The three background images are named from the app ID resource plus a fixed
        // suffix.
        SharedPreferences GEODATA = getSharedPreferences("Login", MODE_PRIVATE);
        String severLink = GEODATA.getString("severLink", "");
        String imagePath1 = String.format(severLink + "image/"+  getString(R.string.appID)+ "_homemidbackground.png")  ;
        String imagePath2 = String.format(severLink + "image/"+  getString(R.string.appID)+ "_homemidrow_1.png")  ;
        String imagePath3 = String.format(severLink + "image/"+  getString(R.string.appID)+ "_homemidrow_2.png")  ;
        // Each LoadPhoto is bound to its own view, so the three downloads proceed independently.
        new LoadPhoto(back1).execute(imagePath1);
        new LoadPhoto(backRow1).execute(imagePath2);
        new LoadPhoto(backRow2).execute(imagePath3);


        // Starts the home request, which shows a spinner and fills the menu, header and carousel
        // when the reply arrives.
        getSchedule(null);

        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();


        list = findViewById(R.id.menuList);
        list.setClickable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    // Ignores a click on a row index that the current menu array does not hold.
                    if(jArrayMenu.length() > position ) {
                        String menuType = "";
                        try {
                            // If menuType cannot be read it stays empty, goclass matches nothing,
                            // and the click only gives haptic feedback.
                            menuType = jArrayMenu.getJSONObject(position).getString("menuType");
                            if(menuType.equals("shopview"))
                            {
                                try {
                                    // Only shop rows use menuVar1, a sub-type that saveSubSHop
                                    // stores before marketList opens.
                                    saveSubSHop(jArrayMenu.getJSONObject(position).getString("menuVar1"));
                                }
                                catch (NumberFormatException en) { }
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        goclass(menuType, "");
                    }
                }
        });
        // Hides the menu panel off screen right away through a zero-length animation.
        menuHide(menuView);
        // Both views share onTouch, which compares view identity to decide which gesture to run.
        midView.setOnTouchListener(this);
        wingIcon.setOnTouchListener(this);
    }

    private void makeMenu()
    {
        // newsList is rebuilt only when there are rows. With an empty array the field keeps
        // whatever list it held, and that list is bound again.
        if(jArrayMenu.length() > 0 ) {
            newsList = new ArrayList<News>();
        }
        for(int i = 0 ;i < jArrayMenu.length() ; i++)
        {
            News  item = new News();
            try {
                // A row without menuName is still added, with its detail text left unset.
                item.setItemDetail1(jArrayMenu.getJSONObject(i).getString("menuName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            newsList.add(item);
        }

        // A new adapter is created on each call, so a second reply replaces the rows rather than
        // appending to them.
        menuAdapter adapter = new menuAdapter(getApplicationContext(),R.layout.row_homemenu, newsList);
        list.setAdapter(adapter);
    }



    /**
     * Builds a language-only Locale when countryCode is empty, otherwise language plus country,
     * and writes it into the app Resources configuration so later string lookups use it.
     */
    public void setLocale(String lang ,String countryCode ) {
        Locale myLocale ;
        if (countryCode.equals(""))
        {
            myLocale = new Locale(lang);
        }
        else
        {
            myLocale = new Locale(lang, countryCode);
        }
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }


    private void makeImage(int i)
    {
        // Wraps in both directions. With 3 photos, index 2 plus 1 gives 3, which is above 2, so
        // the index becomes 0; index 0 minus 1 gives -1, so it becomes 2. With no photos the index
        // goes to 0 and getJSONObject below throws; the catch leaves the page unchanged.
        photoIndex = photoIndex + i ;
        if  (photoIndex > (jArrayPhoto.length()-1))
        {
            photoIndex = 0 ;
        }
        else if (photoIndex < 0 )
        {
            photoIndex = (jArrayPhoto.length() - 1);
        }

        // The indicator is updated before the JSON read, so it moves even if a field below is
        // missing.
        pageIndicatorView.setSelection(photoIndex);
        try {
            JSONObject photoInfo = jArrayPhoto.getJSONObject(photoIndex);
            SharedPreferences GEODATA = getSharedPreferences("Login", MODE_PRIVATE);
            String severLink = GEODATA.getString("severLink", "");
            // Each page names its own three image files, unlike the fixed background names built
            // in onCreate.
            String imagePath1 =String.format(severLink + "image/"+  photoInfo.getString("image1"));
            String imagePath2 = String.format(severLink + "image/"+ photoInfo.getString("image2"));
            String imagePath3 = String.format(severLink + "image/"+  photoInfo.getString("image3"));

            // var1 and var2 are the headline texts and var5 labels the book button. A missing key
            // throws at that point and skips the rest of the update, including the image loads.
            homeText1.setText(photoInfo.getString("var1"));
            homeText2.setText(photoInfo.getString("var2"));
            booknowbuton.setText(photoInfo.getString("var5"));
            new LoadPhoto(homeImage1).execute(imagePath1);
            new LoadPhoto(homeImage2).execute(imagePath2);
            new LoadPhoto(homeImage3).execute(imagePath3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on the page shown now: var6 is the route string for goclass, and var7 is its argument,
     * passed under the extra that matches that route.
     */
    public void booknowClick(View view)
    {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        try {
            JSONObject photoInfo = jArrayPhoto.getJSONObject(photoIndex);
            goclass(photoInfo.getString("var6"),photoInfo.getString("var7"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 4 of the reply is an object whose keys are yyyyMMdd day strings and whose values are
     * arrays starting with an H or HH plus mm time. Each booking still in the future gets a
     * broadcast to AlarmReceiver one hour ahead, carrying a topic, a message and an id.
     */
    private void loopToRegLocalNotic() throws JSONException {

        Intent myIntent = new Intent(this, AlarmReceiver.class);
        // Throws JSONException out to the caller if index 4 is missing or is not an object; the
        // caller's catch absorbs it.
        JSONObject sendArray = jArray.getJSONObject(4);

        // names() is null when there are no bookings
        if (sendArray.names() != null && sendArray.names().length() > 0) {
            for (int j = 0; j < sendArray.names().length(); j++) {
                String alarmID = sendArray.names().getString(j);
                JSONArray nameTime = sendArray.getJSONArray(alarmID);
                String alarmONName = nameTime.getString(0) ;
                SimpleDateFormat sdf2 = new SimpleDateFormat("Hmm");
                // Splits off the last two digits as minutes, so 930 becomes 9:30 and 1430 becomes
                // 14:30, matching the H:mm pattern below.
                String dayTime1 = alarmONName.substring(alarmONName.length() - 2);
                dayTime1 = alarmONName.substring(0,alarmONName.length() - 2) + ":" + dayTime1;
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd H:mm");
                Date date = null;
                try {
                    // The day key and the rebuilt time are parsed together in the device's default
                    // time zone.
                    date = sdf1.parse(alarmID + " " + dayTime1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar alarmTime = Calendar.getInstance();
                alarmTime.setTime(date);
                // Moves the alarm 60 minutes earlier to match the one-hour wording of the message,
                // so a 9:30 booking gives an 8:30 alarm.
                alarmTime.add(Calendar.MINUTE , - (5*12));
                Calendar calendar1 = Calendar.getInstance();
                // Alarms whose time has already passed are skipped.
                if (alarmTime.getTimeInMillis() > calendar1.getTimeInMillis()) {
                    String message = getString(R.string.Your_booking_will_be_started) + " 1 " + getString(R.string.hour_later_Look_forward_to_serving_you);
                    myIntent.putExtra("topic", getString(R.string.Reminder));
                    myIntent.putExtra("msg", message);
                    // The loop index j also serves as the PendingIntent request code, so each day
                    // key gets its own slot. FLAG_UPDATE_CURRENT lets a reload overwrite that
                    // slot's extras instead of adding another.
                    myIntent.putExtra("id",Integer.toString(j));
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, j, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
                }
            }

        }
    }

    /**
     * Maps a route string to a screen. Branches that use pass start their own Intent with an extra
     * and leave ourClass null; the others pick a class that is started at the end with the shared
     * enter and exit transition. homeview only slides the menu away, and unknown strings start
     * nothing. pass is read only by newfeedview, bookingview, shopproductview and couponview, so
     * callers may pass null for the other routes.
     */
    private void goclass(String javacall,String pass)
    {
        Class ourClass = null;

        if(Objects.equals(javacall, "homeview"))
        {
            menuBack(menuView,500);
        }

        if(Objects.equals(javacall, "newfeedview"))
        {
            // A non-empty pass opens the feed screen for that blog ID; an empty pass falls back to
            // the plain feed list.
            if(pass.length() > 0) {
                Intent intent = new Intent(this, feedsList.class);
                intent.putExtra("comeInBlogID", pass);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
            else
            {
                ourClass = feedsList.class;
            }
        }

        if(Objects.equals(javacall, "shopview"))
        {
            ourClass = marketList.class;
        }

        if(Objects.equals(javacall, "bookingview"))
        {
            // With a pass value the staff list is skipped and the schedule opens for that ID.
            if (pass.length() > 0)
            {
                Intent intent = new Intent(this, scheduleList.class);
                intent.putExtra("selectedIndex2ID", pass);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
            else {
                ourClass = staffList.class;
            }
        }
        if(Objects.equals(javacall, "showqrview"))
        {
            ourClass = qr_code_gen.class;
        }
        if(Objects.equals(javacall, "scanqrview"))
        {
            ourClass = qr_code_scan.class;
        }

        if(Objects.equals(javacall, "profileview"))
        {
            ourClass = profile_setting.class;
        }
        if(Objects.equals(javacall, "aboutusview"))
        {
            ourClass = about_us.class;
        }

        if(Objects.equals(javacall, "aboutusview"))
        {
            ourClass = about_us.class;
        }

        if(Objects.equals(javacall, "depositview"))
        {
            ourClass = marketPayment_customAmount.class;

        }
        if(Objects.equals(javacall, "paymentsub"))
        {
            ourClass = marketPayment_subList.class;
        }

        if(Objects.equals(javacall, "shoprecordview"))
        {
            ourClass = marketRecordList.class;

        }

        if(Objects.equals(javacall, "shopproductview"))
        {
            // This route has no list fallback, so an empty pass opens nothing.
            if (pass.length() > 0)
            {
                Intent intent = new Intent(this, marketItemDetail.class);
                intent.putExtra("name1", pass);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }

        if(Objects.equals(javacall, "mcquestionview"))
        {
            ourClass = mcQuestionList.class;
        }

        if(Objects.equals(javacall, "couponview"))
        {
            // A coupon ID opens the coupon screen focused on it; an empty pass opens the list
            // through the shared start below.
            if(pass.length() > 0) {
                Intent intent = new Intent(this, couponList.class);
                intent.putExtra("comeInCouponID", pass);
                startActivity(intent);
            }
            else
            {
                ourClass = couponList.class;
            }

        }

        if(Objects.equals(javacall, "home2view"))
        {
            ourClass = homeView2.class;
        }
        if(Objects.equals(javacall, "restart"))
        {
            ourClass = member_Join.class;
        }




        // A single activity is started here, using whichever branch last set ourClass.
        if (ourClass != null ) {
            Intent intent = new Intent(this, ourClass);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }

    }

    /**
     * Returns true for every event so this view keeps receiving the MOVE and UP events of the
     * gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams)
                    view.getLayoutParams();
            if(view == wingIcon)
            {
                // Swaps the icon image while it is held; ACTION_UP swaps it back.
                wingIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_5));
            }

            Animation rotate2 = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.rotate2);
            Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.rotate);
            // Any press on either view starts the rotate animations on both background rows, and
            // ACTION_UP clears them one second later.
            backRow1.startAnimation(rotate2);
            backRow2.startAnimation(rotate);
            openWhatsapp = true;
            // For a view with left margin L and right margin R pressed at X0, _xDelta is X0 minus
            // L and _yDelta is X0 plus R. During a move, leftMargin becomes L plus (X minus X0)
            // and rightMargin becomes R minus (X minus X0), so the view follows the finger by the
            // same distance.
            _xDelta = X - lParams.leftMargin;
            _yDelta = X + lParams.rightMargin;
            _xOrg = X ;
            _yOrg = Y;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // A Handler on the main thread delays stopping the row animations by 1000 ms.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    backRow1.clearAnimation();
                    backRow2.clearAnimation();
                }
            }, 1000);
            if(view == midView) {
                // Horizontal travel above 40 px counts as a swipe. Moving right pages back through
                // moveScheduleToNextPage2 and makeImage(-1); moving left pages forward through
                // moveScheduleToNextPage1 and makeImage(1).
                if (Math.abs(X - _xOrg) > 40) {
                    if (X - _xOrg > 40) {
                        moveScheduleToNextPage2(X, view);
                    } else if (X - _xOrg < -40) {
                        moveScheduleToNextPage1(X, view);
                    }
                }
                else {
                    // Shorter drags snap back to the resting position of 400 dp margins on both
                    // sides, which is 800 px each at density 2.
                    ConstraintLayout.LayoutParams layoutParams =
                            (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.leftMargin = (int) (400 * getResources().getDisplayMetrics().density );
                    ;
                    layoutParams.rightMargin = (int) (400 * getResources().getDisplayMetrics().density );
                    view.setLayoutParams(layoutParams);
                }
            }
            if (view == wingIcon) {
                wingIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_3));
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                // A drag released before the 400 px trigger snaps the icon back to a zero right
                // margin. This 400 is raw pixels, unlike midView's dp-scaled margins.
                if (layoutParams.rightMargin < (400))
                {
                    layoutParams.rightMargin = (int) (0 * getResources().getDisplayMetrics().density );
                    ;
                    view.setLayoutParams(layoutParams);
                }
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if(view == midView) {
                ConstraintLayout.LayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) view.getLayoutParams();
                // Applies the same horizontal offset to both margins, computed from the deltas
                // saved on ACTION_DOWN.
                layoutParams.leftMargin = X - _xDelta;

                layoutParams.rightMargin = -X + _yDelta;
                view.setLayoutParams(layoutParams);
            }


            if (view == wingIcon) {
                ConstraintLayout.LayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) view.getLayoutParams();
                // Dragging the icon left grows its right margin. Past 400 px it vibrates for 150
                // ms, opens the chat, and resets the margin; openWhatsapp then stays false and
                // further moves are ignored until the next press.
                if(openWhatsapp) {
                    if (layoutParams.rightMargin > 400) {
                        // VibrationEffect exists from API 26, where amplitude 10 on the 1 to 255
                        // scale gives a light pulse. Older devices use the duration-only call.
                        if (Build.VERSION.SDK_INT >= 26) {
                            ((Vibrator) this.getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(150, 10));
                        } else {
                            ((Vibrator) this.getSystemService(VIBRATOR_SERVICE)).vibrate(150);
                        }
                        openWhatsapp = false;
                        sendWhatapp();
                        layoutParams.rightMargin = 0;
                        view.setLayoutParams(layoutParams);
                    }
                    else
                    {
                        layoutParams.rightMargin = -X + _yDelta;
                        view.setLayoutParams(layoutParams);
                    }
                }
            }

        }

        return true;
    }



    /**
     * Opens a chat with the number from reply slot 3 in the external app that
     * whatsappInstalledOrNot checks for. When that app is absent it opens the about-us screen
     * instead.
     */
    private void sendWhatapp()
    {
        boolean installed  = whatsappInstalledOrNot("com.whatsapp");
        if(installed)
        {
            String whatsappNumber = "";
            try {
                // If the number cannot be read it stays empty, and the chat intent is still sent.
                whatsappNumber = jArray.getJSONObject(3).getString("whatsappNumber");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            // stripSeparators removes spaces, dashes and similar characters, so only the dialable
            // digits go before the fixed suffix.
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(whatsappNumber) + "@s.whatsapp.net");
            startActivity(sendIntent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        else
        {
            // aboutusview does not read pass, so null is accepted here.
            goclass("aboutusview",null);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that is the only
     * path that returns false.
     */
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * First half of a forward swipe. Over 300 ms it animates midView from the margins it was
     * dragged to, recomputed from X the same way onTouch does, to left 0 and right 800 dp, sliding
     * it off to the left. It then advances the carousel by one and runs moveScheduleOneByOne1.
     */
    private void moveScheduleToNextPage1(int X ,final View view)
    {
        PropertyValuesHolder changeLeftMargin = PropertyValuesHolder.ofInt("leftMargin",  X - _xDelta,(int) (0 * getResources().getDisplayMetrics().density ));
        PropertyValuesHolder clearLeftMargin = PropertyValuesHolder.ofInt("rightMargin",  -X + _yDelta,(int) (800 * getResources().getDisplayMetrics().density ));
        // ofPropertyValuesHolder animates plain named values, not view properties, so the update
        // listener reads them back by name and writes them into the layout params.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(changeLeftMargin,clearLeftMargin);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) valueAnimator.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) valueAnimator.getAnimatedValue("rightMargin");
                motherView.updateViewLayout (view, layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation){
                // makeImage runs after the old page is off screen, so the new texts and images are
                // set while hidden.
                makeImage(1);
                moveScheduleOneByOne1(view);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Brings midView in from the right (left 800 to 400 dp, right 0 to 400 dp) while topView
     * slides out left (from 400 and 400 to 0 and 800 dp). A second 300 ms step then brings topView
     * back from the right (from 800 and 0 to 400 and 400), so both views end on the 400 dp resting
     * margins.
     */
    private void moveScheduleOneByOne1(final View view) {
        PropertyValuesHolder changeLeftMarginView = PropertyValuesHolder.ofInt("leftMargin", (int) (800 * getResources().getDisplayMetrics().density ), (int) (400 * getResources().getDisplayMetrics().density ));
        PropertyValuesHolder clearLeftMarginView = PropertyValuesHolder.ofInt("rightMargin", (int) (0 * getResources().getDisplayMetrics().density ), (int) (400 * getResources().getDisplayMetrics().density ));
        // The names ending in 2 keep topView's values apart from midView's inside the same
        // animator.
        PropertyValuesHolder changeLeftMarginParent = PropertyValuesHolder.ofInt("leftMargin2", (int) (400 * getResources().getDisplayMetrics().density ), (int) (0 * getResources().getDisplayMetrics().density ));
        PropertyValuesHolder clearLeftMarginParent = PropertyValuesHolder.ofInt("rightMargin2", (int) (400 * getResources().getDisplayMetrics().density ), (int) (800 * getResources().getDisplayMetrics().density ));
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(changeLeftMarginView, clearLeftMarginView, changeLeftMarginParent,clearLeftMarginParent);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) valueAnimator.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) valueAnimator.getAnimatedValue("rightMargin");
                motherView.updateViewLayout (view, layoutParams);
                ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) topView.getLayoutParams();
                layoutParams2.leftMargin = (int) valueAnimator.getAnimatedValue("leftMargin2");
                layoutParams2.rightMargin = (int) valueAnimator.getAnimatedValue("rightMargin2");
                motherView.updateViewLayout (topView, layoutParams2);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation){

                // Starts at left 800 dp, a jump from the 0 where the first step left topView, so
                // it reappears from the right side.
                PropertyValuesHolder changeLeftMargin = PropertyValuesHolder.ofInt("leftMargin", (int) (800 * getResources().getDisplayMetrics().density ), (int) (400 * getResources().getDisplayMetrics().density ));
                PropertyValuesHolder clearLeftMargin = PropertyValuesHolder.ofInt("rightMargin", (int) (0 * getResources().getDisplayMetrics().density ), (int) (400 * getResources().getDisplayMetrics().density ));

                ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(changeLeftMargin,clearLeftMargin);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) topView.getLayoutParams();
                        layoutParams2.leftMargin = (int) valueAnimator.getAnimatedValue("leftMargin");
                        layoutParams2.rightMargin = (int) valueAnimator.getAnimatedValue("rightMargin");
                        motherView.updateViewLayout (topView, layoutParams2);
                    }
                });
                animator.setDuration(300);
                animator.start();


            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Mirror of moveScheduleToNextPage1 for a rightward swipe. midView slides off to the right
     * (left 800, right 0 dp), the carousel steps back one, and moveScheduleOneByOne2 brings the
     * views in from the left.
     */
    private void moveScheduleToNextPage2(int X ,final View view)
    {



        PropertyValuesHolder changeLeftMargin = PropertyValuesHolder.ofInt("leftMargin",  X - _xDelta,(int) (800 * getResources().getDisplayMetrics().density ));
        PropertyValuesHolder clearLeftMargin = PropertyValuesHolder.ofInt("rightMargin",  -X + _yDelta,(int) (0 * getResources().getDisplayMetrics().density ));
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(changeLeftMargin,clearLeftMargin);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) valueAnimator.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) valueAnimator.getAnimatedValue("rightMargin");
                motherView.updateViewLayout (view, layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation){
                makeImage(-1);
                moveScheduleOneByOne2(view);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Mirror of moveScheduleOneByOne1. midView goes from left 0 and right 800 dp to 400 and 400,
     * and topView slides out right to 800 and 0. topView then comes back from 0 and 800 to the 400
     * dp resting margins.
     */
    private void moveScheduleOneByOne2(final View view) {
        PropertyValuesHolder changeLeftMarginView = PropertyValuesHolder.ofInt("leftMargin", (int) (0 * getResources().getDisplayMetrics().density ), (int) (400 * getResources().getDisplayMetrics().density ));
        PropertyValuesHolder clearLeftMarginView = PropertyValuesHolder.ofInt("rightMargin", (int) (800 * getResources().getDisplayMetrics().density ), (int) (400 * getResources().getDisplayMetrics().density ));
        PropertyValuesHolder changeLeftMarginParent = PropertyValuesHolder.ofInt("leftMargin2", (int) (400 * getResources().getDisplayMetrics().density ), (int) (800 * getResources().getDisplayMetrics().density ));
        PropertyValuesHolder clearLeftMarginParent = PropertyValuesHolder.ofInt("rightMargin2", (int) (400 * getResources().getDisplayMetrics().density ), (int) (0 * getResources().getDisplayMetrics().density ));
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(changeLeftMarginView, clearLeftMarginView, changeLeftMarginParent,clearLeftMarginParent);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) valueAnimator.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) valueAnimator.getAnimatedValue("rightMargin");
                motherView.updateViewLayout (view, layoutParams);
                ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) topView.getLayoutParams();
                layoutParams2.leftMargin = (int) valueAnimator.getAnimatedValue("leftMargin2");
                layoutParams2.rightMargin = (int) valueAnimator.getAnimatedValue("rightMargin2");
                motherView.updateViewLayout (topView, layoutParams2);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation){

                PropertyValuesHolder changeLeftMargin = PropertyValuesHolder.ofInt("leftMargin", (int) (0 * getResources().getDisplayMetrics().density ), (int) (400 * getResources().getDisplayMetrics().density ));
                PropertyValuesHolder clearLeftMargin = PropertyValuesHolder.ofInt("rightMargin", (int) (800 * getResources().getDisplayMetrics().density ), (int) (400 * getResources().getDisplayMetrics().density ));

                ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(changeLeftMargin,clearLeftMargin);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) topView.getLayoutParams();
                        layoutParams2.leftMargin = (int) valueAnimator.getAnimatedValue("leftMargin");
                        layoutParams2.rightMargin = (int) valueAnimator.getAnimatedValue("rightMargin");
                        motherView.updateViewLayout (topView, layoutParams2);
                    }
                });
                animator.setDuration(300);
                animator.start();
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Nothing is added to the options menu; the menu key is handled in onKeyDown instead.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware menu key opens the slide-in panel and consumes the event; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuShow(menuView,500);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves the panel one screen width to the left at once. The zero-duration TranslateAnimation
     * with fillAfter keeps it drawn off screen, and on end the padding is set to width on the left
     * and minus width on the right. The hardware layer is used only while the animation runs.
     */
    private void menuHide(ConstraintLayout cl)
    {
        TranslateAnimation m1oveOut = new TranslateAnimation(-(width),-(width),0 * getResources().getDisplayMetrics().density,0 * getResources().getDisplayMetrics().density);
        m1oveOut.setDuration(0 );
        m1oveOut.setFillAfter(true);

        m1oveOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                cl.setLayerType(View.LAYER_TYPE_NONE, null);
                cl.setPadding(Math.round(width),0,Math.round(-width),0);
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {
                cl.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        });
        cl.startAnimation(m1oveOut);
    }

    /**
     * Layout click handler for the menu button; it gives haptic feedback and then opens the panel.
     */
    public void showmenubutton(View view)
    {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        menuShow(menuView,500);
    }

    /**
     * Slides the panel in from one screen width to the left over duration ms. The ValueAnimator
     * runs for the same time, but its listener clears all padding on every frame, undoing the
     * padding set by menuHide or menuBack. The panel therefore lays out in place while the
     * TranslateAnimation supplies the visible motion.
     */
    private void menuShow(final ConstraintLayout cl, int duration)
    {
        ValueAnimator animator = ValueAnimator.ofInt(cl.getPaddingRight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
               cl.setPadding(0,0,0,0);
            }
        });
        animator.setDuration(duration);
        animator.start();

        TranslateAnimation moveIn = new TranslateAnimation(-(width), 0* getResources().getDisplayMetrics().density ,0* getResources().getDisplayMetrics().density ,0* getResources().getDisplayMetrics().density );
        moveIn.setDuration(duration );

        moveIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) { cl.setLayerType(View.LAYER_TYPE_NONE, null);  }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) { cl.setLayerType(View.LAYER_TYPE_HARDWARE, null); }
        });
        cl.startAnimation(moveIn);
    }

    /**
     * Slides the panel from its place to one width left over duration ms. There is no fillAfter;
     * instead, on end the padding is set to minus width on the left and width on the right.
     */
    private void menuBack(ConstraintLayout cl, int duration)
    {
        TranslateAnimation m1oveOut = new TranslateAnimation(0,-(width),0,0);
        m1oveOut.setDuration(duration);
        m1oveOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {  cl.setPadding((int) -width,0,(int) width,0); }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });
        cl.startAnimation(m1oveOut);

    }

    /**
     * Instantly draws goButton shifted half a screen width to the right, and fillAfter keeps it
     * there.
     */
    private void Hidebuttom()
    {
        TranslateAnimation m1oveOut = new TranslateAnimation(width/2, width/2,0,0);
        m1oveOut.setDuration(0 );
        m1oveOut.setFillAfter(true);

        m1oveOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });
        goButton.startAnimation(m1oveOut);
    }
    /**
     * Slides goButton from half a screen width right back to its place over 500 ms, starting from
     * the same offset that Hidebuttom leaves.
     */
    private void buttomUpAndDown()
    {
        TranslateAnimation m1oveOut = new TranslateAnimation(width/2, 0,0,0 );
        m1oveOut.setDuration(500 );
        m1oveOut.setFillAfter(true);

        m1oveOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });
        goButton.startAnimation(m1oveOut);
    }
    /**
     * Adapter button callback; it shows value1 in a short toast.
     */
    @Override
    public void onButtonClickListner(int position, String value1, String value2,View view) {
        Toast.makeText(this,"Button click " + value1,Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the badge at zero and otherwise shows the count capped at 99, so 150 items show as 99.
     * Visibility changes only when it differs, and nothing happens while textCartItemCount is
     * unset.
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

    /**
     * AsyncResponse entry point. It dismisses the spinner created by getSchedule, so it must
     * follow that call, and shows the no-network dialog on a null result. For id "1" it parses the
     * reply the same way onSuccess does; id "2" and any other id change nothing.
     */
    public void processFinish(StringBuilder output,String id) {
        dialog.dismiss();
        if(output == null)
        {
            nonetwork();
        }
        else {
            if (id.equals("1")) {
                try {
                    jArray = new JSONArray(output.toString());
                    jArrayMenu = new JSONArray();
                    // Replaces the empty array created on the line above with slot 2.
                    jArrayMenu = jArray.getJSONArray(2);
                    makeMenu();

                    // Slot 1 is an array whose first object holds the member fields.
                    jArrayMemberInfo = jArray.getJSONArray(1).getJSONObject(0);

                    SharedPreferences GEODATA = getSharedPreferences("Login", MODE_PRIVATE);
                    String severLink = GEODATA.getString("severLink", "");
                    // The icon file name joins the app ID and memberId.
                    String imagePath1 = String.format(severLink + "image/" + getString(R.string.appID) + "_memicon_" + jArrayMemberInfo.getString("memberId") + ".png");
                    new LoadPhoto(menuheadIcon).execute(imagePath1);
                    String nickName = jArrayMemberInfo.getString("memberNickName");
                    // An empty nickname shows the login prompt instead.
                    if (nickName.length() > 0) {
                        menuheadText1.setText(nickName);
                    } else {
                        menuheadText1.setText(getString(R.string.profile_login));
                    }

                    String st = jArrayMemberInfo.getString("memRemPoint");
                    int memPoint = 0;
                    // A non-numeric point value leaves memPoint at 0, so the no-points text shows.
                    // A value of "12" shows "(12", then the unit string, then ")".
                    try {
                        memPoint = Integer.parseInt(st);
                    } catch (NumberFormatException en) {
                    }

                    if (memPoint <= 0) {
                        menuheadText2.setText(getString(R.string.profile_no_point));
                    } else {
                        menuheadText2.setText("(" + st + getString(R.string.profile_mem_point_unit) + ")");
                    }


                    // Resets to the first page of the new photo set before drawing it, and
                    // schedules the booking reminders last. A JSONException in any earlier step
                    // skips everything after it.
                    jArrayPhoto = jArray.getJSONArray(0);
                    pageIndicatorView.setCount(jArrayPhoto.length());
                    photoIndex = 0;
                    makeImage(0);
                    loopToRegLocalNotic();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (id.equals("2")) {
            }

        }

    }

    /**
     * setIntent makes getIntent return this newest intent.
     */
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
     * Shows a spinner that cannot be dismissed by touching outside, then posts the stored Unm and
     * Psw as memberName and loginPW to getHome.php with a language parameter. The reply is handled
     * in onSuccess on the callback.
     */
    public void getSchedule(String searchText) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        SharedPreferences GEODATA = getSharedPreferences("Login", MODE_PRIVATE);
        String unm = GEODATA.getString("Unm", "");
        String pass = GEODATA.getString("Psw", "");
        String languge = "";
        String languge2 = GEODATA.getString("lang", "");
        // Only a stored "zh" selects the Chinese string set; anything else, including no stored
        // value, selects English.
        if (languge2.equals("zh")) {
            languge = "stringChi";
        } else {
            languge = "stringEng";
        }

        String severLink = GEODATA.getString("severLink", "");
        String ur = severLink + "getHome.php?languge=" + languge;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(ur, new RequestParams("memberName", unm, "loginPW", pass),

                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // called when the request succeeds

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Decodes the body as UTF-8 before JSON parsing. A body that is not a JSON
                        // array throws on the first parse and leaves all views as they were.
                        String br = new String(response, StandardCharsets.UTF_8);

                        try {
                            jArray = new JSONArray(br);
                            jArrayMenu = new JSONArray();
                            jArrayMenu = jArray.getJSONArray(2);
                            makeMenu();

                            jArrayMemberInfo = jArray.getJSONArray(1).getJSONObject(0);

                            SharedPreferences GEODATA = getSharedPreferences("Login", MODE_PRIVATE);
                            String severLink = GEODATA.getString("severLink", "");
                            String imagePath1 = String.format(severLink + "image/" + getString(R.string.appID) + "_memicon_" + jArrayMemberInfo.getString("memberId") + ".png");
                            new LoadPhoto(menuheadIcon).execute(imagePath1);
                            String nickName = jArrayMemberInfo.getString("memberNickName");
                            if (nickName.length() > 0) {
                                menuheadText1.setText(nickName);
                            } else {
                                menuheadText1.setText(getString(R.string.profile_login));
                            }

                            String st = jArrayMemberInfo.getString("memRemPoint");
                            int memPoint = 0;
                            try {
                                memPoint = Integer.parseInt(st);
                            } catch (NumberFormatException en) {
                            }

                            if (memPoint <= 0) {
                                menuheadText2.setText(getString(R.string.profile_no_point));
                            } else {
                                menuheadText2.setText("(" + st + getString(R.string.profile_mem_point_unit) + ")");
                            }


                            // Same carousel reset and reminder scheduling as in processFinish.
                            jArrayPhoto = jArray.getJSONArray(0);
                            pageIndicatorView.setCount(jArrayPhoto.length());
                            photoIndex = 0;
                            makeImage(0);
                            loopToRegLocalNotic();


                        } catch (JSONException e) {
                            e.printStackTrace();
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
                        // Shows the no-network dialog for any failure, including HTTP error
                        // statuses.
                        nonetwork();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }


                });
    }

    /**
     * Back only slides the menu panel away and does not call super, so Back does not finish this
     * activity.
     */
    @Override
    public void onBackPressed() {
            menuBack(menuView,500);
    }

    /**
     * Shows a titled alert whose single button just closes it.
     */
    public void nonetwork()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.nonetwork_title)
                .create();
        builder.show();
    }

    /**
     * With no stored username or password it opens member_Join in login mode; otherwise it goes to
     * the profile screen through goclass.
     */
    public void goProfile(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        SharedPreferences GEODATA = getSharedPreferences("Login", MODE_PRIVATE);
        String unm = GEODATA.getString("Unm", "");
        String pass = GEODATA.getString("Psw", "");
        if (unm.length() == 0 || pass.length() == 0) {
            Intent intent = new Intent(this, member_Join.class);
            intent.putExtra("loginOrOpen", "login");
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else {
            goclass("profileview", "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means "myFunction" broadcasts are
        // shown only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("myFunction"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Shows the value1 extra as the title of an alert with a single close button.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String st = intent.getStringExtra("value1");
            AlertDialog.Builder builder = new AlertDialog.Builder(homeView.this);
            builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) { dialog.dismiss(); }
            }).setTitle(st)
                    .create();
            builder.show();
        }
    };

    /**
     * Stores a positive numeric ShopType as shopSubType. It clears the value for 0 or any
     * non-numeric text, since a parse failure leaves subt at 0, and leaves it unchanged for
     * negatives: "3" is stored, while "x" clears it. When the app ID is 018 nothing is written,
     * and commit writes synchronously.
     */
    public void saveSubSHop(String ShopType)
    {
        int subt = 0 ;
        try {
            subt = Integer.parseInt(ShopType);
        } catch (NumberFormatException en) {
        }

        if(!getString(R.string.appID).equals("018") ) {
            if (subt == 0) {
                SharedPreferences.Editor GEODATA = getSharedPreferences("Login", MODE_PRIVATE).edit();
                GEODATA.putString("shopSubType", "");
                GEODATA.commit();
            } else if (subt > 0) {
                SharedPreferences.Editor GEODATA = getSharedPreferences("Login", MODE_PRIVATE).edit();
                GEODATA.putString("shopSubType", ShopType);
                GEODATA.commit();
            }
        }
    }

}
