/*
 * Shows a member's coupons one at a time on a swipeable card. onCreate reads three intent strings,
 * where the first one selects "view", "shop" or "book" behaviour, and if the user is logged in
 * getSchedule posts the stored credentials to the server; the first nested JSON array of the reply
 * becomes jArray. makeImage draws the coupon at photoIndex, and horizontal drags on topView
 * animate the card out and back while stepping photoIndex with wrap-around. The action button
 * either returns the chosen coupon's JSON to the calling activity or opens a QR code screen for
 * it. processFinish also handles add-to-cart replies, and a local broadcast receiver shows alerts
 * while the screen is resumed.
 */
package com.gartafen.smarkbtv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rd.PageIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * processFinish is the AsyncResponse callback. In this class the coupon list is loaded by
 * getSchedule's own HTTP handler, while processFinish repeats the same parsing for mode "1" and
 * handles cart replies for mode "3".
 */
public class couponMy extends AppCompatActivity implements AsyncResponse, marketAdapter.customButtonListener,View.OnTouchListener {

    /**
     * Spinner created and shown by getSchedule. processFinish and the HTTP callbacks dismiss it,
     * so it must exist before any of them run.
     */
    ProgressDialog dialog;
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name2 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_picture = "com.newthinktank.myfristapp.message";
    private static final String TAG = "stafftList";

    JSONObject jArrayMemberInfo;
    /**
     * Coupons currently loaded, one JSON object each, read through fields such as cpOrgID,
     * cpTopic, cpDetail, cpUseExpTime1, okToUse and cpGetID. The whole array is replaced on each
     * load and indexed by photoIndex.
     */
    JSONArray jArray = new JSONArray();
    /**
     * Values of the intent extras info1 to info3, passed to the server as query parameters and
     * left empty when an extra is absent. comeInString1 also selects behaviour: "view" turns the
     * button into a QR code button, and "shop" or "book" lets a usable coupon be returned to the
     * caller.
     */
    String comeInString1 = "";
    String comeInString2 = "";
    String comeInString3 = "";
    String unm;
    String pass;


    /**
     * When set to "Yes", a successful add-to-cart reply in processFinish opens marketCart straight
     * away instead of asking first; it is reset to "No" once used.
     */
    String buyNowYesOrNot = "No";
    ImageView homeImage1,homeImage2,homeImage3;
    ArrayList jArrayPhoto;
    ArrayList<News> newsList;
    ConstraintLayout botView,topView,midView,motherView,menuView;
    ScrollView scrollerView;
    /**
     * Screen size in pixels, read in onCreate; width is the distance the menu panel is shifted off
     * to the left.
     */
    float width, height;
    ListView list;
    Toolbar toolbar;
    Boolean openWhatsapp;
    String StaffNumberToBook = "";

    /**
     * Shows any local broadcast with action "myFunction" as a one-button alert titled with its
     * value1 extra. It is registered only between onResume and onPause, so messages sent while the
     * screen is paused are not shown.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String menufunction = intent.getStringExtra("value1");

            AlertDialog.Builder builder = new AlertDialog.Builder(couponMy.this);
            builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).setTitle(menufunction).create();
            builder.show();

            }
        };
    /**
     * Cart badge view; setupBadge does nothing while this is null.
     */
    TextView textCartItemCount;
    int joinCount = 0;
    String selectedItemToBuyID = "";
    String selectedItemID;
    /**
     * Cart item count from the last positive numeric add-to-cart reply.
     */
    int mCartItemCount = 0;
    PageIndicatorView pageIndicatorView;
    int pageNum =1;

    /**
     * Reads the launch extras and looks up the coupon views, keeping the image, the button and the
     * empty message hidden until data arrives. The download starts only when
     * MainActivity.checklogIn reports a login; otherwise the card stays empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        jArrayMemberInfo = new JSONObject();

        Intent intent = getIntent();
        String message0 = intent.getStringExtra("info1");
        if (message0 != null) {
            comeInString1 = message0;
        }
        String message1 = intent.getStringExtra("info2");
        if (message1 != null) {
            comeInString2 = message1;
        }
        String message2 = intent.getStringExtra("info3");
        if (message2 != null) {
            comeInString3 = message2;
        }

        // Screen dimensions are in pixels; for example, a 1080 x 2340 screen gives width 1080,
        // which is the offset the menu slide uses.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        final float scale = getResources().getDisplayMetrics().density;
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_my);
        homeImage1 = findViewById(R.id.imageView8);
        homeImage1.setVisibility(View.GONE);

        coupon1TV = findViewById(R.id.couponTopic1);
        coupon2TV = findViewById(R.id.couponTopic2);
        coupon3TV = findViewById(R.id.couponTopic3);
        useThisBtnLB = findViewById(R.id.couponGetButton);
        useThisBtnLB.setVisibility(View.GONE);
        nocoupontextview = findViewById(R.id.nocoupontextview2);
        nocoupontextview.setVisibility(View.GONE);

        topView = findViewById(R.id.topView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        motherView = findViewById(R.id.motherView);

        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        // No dots until a list arrives; the load handlers then set one dot per coupon.
        pageIndicatorView.setCount(0);


        // The request needs the saved user name and password, so it is skipped when the user is
        // not logged in.
        if (MainActivity.checklogIn(this)) {
            getSchedule(null);
        }
        getSupportActionBar().hide();
        setupBadge();

        // All drags on the card go to onTouch, which consumes them.
        topView.setOnTouchListener(this);

        // In view mode the button shows the QR label from the start, and makeImage leaves that
        // label unchanged.
        if(Objects.equals(comeInString1,"view")){ useThisBtnLB.setText(getResources().getString(R.string.coupon_showqr)); }

    }

    /**
     * Builds a language-only Locale when country is empty, otherwise one with both language and
     * country, and writes it into the configuration of the app resources.
     */
    public void setLocale(String lang, String country) {
        Locale locale;
        if (country.equals(""))
            locale = new Locale(lang);
        else
            locale = new Locale(lang, country);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration,displayMetrics);
    }

    /**
     * Index of the coupon on screen within jArray; makeImage wraps it back into range.
     */
    int photoIndex = 0;
    int totalNoOfImage = 0;
    /**
     * Steps photoIndex by k (1 for next, -1 for previous, 0 to redraw) with wrap-around, then
     * fills the card from that coupon. With three coupons, index 2 plus 1 becomes 0 and index 0
     * minus 1 becomes 2. With an empty list the index is set to 0, the image is cleared, and the
     * lookup throws a JSONException that is caught, so the texts keep their contents.
     */
    private void makeImage(int k){
        String serverLink;
        photoIndex = photoIndex + k;
        if(photoIndex > jArray.length()-1){
            photoIndex = 0;
        } else if(photoIndex<0){
            photoIndex = jArray.length() - 1;
        }
        // The indicator dot moves and the old picture is cleared before the new one is requested,
        // so the previous coupon's image does not stay on a new coupon.
        pageIndicatorView.setSelection(photoIndex);
        homeImage1.setImageDrawable(null);
        try {
            serverLink = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");
            // The image name is the app ID, then "_cp_", then cpOrgID, then ".png", under the
            // server's image folder; for cpOrgID 17 the name ends in "_cp_17.png".
            String url = String.format(serverLink + "image/" + getString(R.string.appID) + "_" + "cp" + "_" + jArray.getJSONObject(photoIndex).getString("cpOrgID") + ".png");
            coupon1TV.setText(jArray.getJSONObject(photoIndex).getString("cpTopic"));
            coupon2TV.setText(jArray.getJSONObject(photoIndex).getString("cpDetail"));
            coupon3TV.setText(jArray.getJSONObject(photoIndex).getString("cpUseExpTime1"));
                new LoadPhoto(homeImage1).execute(url);

            // An okToUse value of "Yes" gives the white usable label, and any other value gives
            // the gray unusable label; view mode keeps its QR label.
            String okToUse = jArray.getJSONObject(photoIndex).getString("okToUse");
            if(!Objects.equals(comeInString1,"view")) {
                if (Objects.equals(okToUse, "Yes")) {
                    useThisBtnLB.setText(getString(R.string.coupon_can_use));
                    useThisBtnLB.setTextColor(getResources().getColor(R.color.White));
                } else {
                    useThisBtnLB.setText(getString(R.string.coupon_cannot_use));
                    useThisBtnLB.setTextColor(getResources().getColor(R.color.Gray50));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Touch state from ACTION_DOWN. _xDelta and _yDelta let ACTION_MOVE derive both margins from
     * the raw X, and _xOrg and _yOrg hold the touch-down point used to measure the swipe.
     */
    private int _xDelta;
    private int _yDelta;
    private int _xOrg;
    private int _yOrg;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final ConstraintLayout.LayoutParams layoutParams;
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            openWhatsapp = true;
            layoutParams = (ConstraintLayout.LayoutParams) v.getLayoutParams();
            // With _xDelta = X - leftMargin and _yDelta = X + rightMargin, a move computes
            // leftMargin = X - _xDelta and rightMargin = _yDelta - X, so both margins shift by the
            // finger distance in opposite directions. Example: margins of 1000/1000 px and a touch
            // at X 300 give -700 and 1300; moving to X 350 gives margins 1050/950.
            _xDelta = X - layoutParams.leftMargin;
            _yDelta = X + layoutParams.rightMargin;
            _xOrg = X;
            _yOrg = Y;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v == topView) { // when move the image quickly
                // A release more than 20 px from the touch-down point counts as a swipe. Moving
                // right (for example from 300 to 400 px) goes to the previous coupon through
                // moveScheduleToNextPage2, and moving left goes to the next coupon through
                // moveScheduleToNextPage1. A move of 20 px or less takes the else branch.
                if (Math.abs(X - _xOrg) > 20) {
                    if (X - _xOrg > 20) {
                        moveScheduleToNextPage2(X, v);
                    } else if (X - _xOrg < -20) {
                        moveScheduleToNextPage1(X, v);
                    }
                } else { // when not move enough
                    layoutParams = (ConstraintLayout.LayoutParams) v.getLayoutParams();
                    // Short drags snap both margins to 400 dp, which is 800 px each at density
                    // 2.0.
                    layoutParams.leftMargin = (int) (400 * getResources().getDisplayMetrics().density);
                    layoutParams.rightMargin = (int) (400 * getResources().getDisplayMetrics().density);
                    v.setLayoutParams(layoutParams);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (v == topView) {
                layoutParams = (ConstraintLayout.LayoutParams) v.getLayoutParams();
                layoutParams.leftMargin = X - _xDelta;
                layoutParams.rightMargin = -X + _yDelta;
                v.setLayoutParams(layoutParams);
            }
        }
        return true;
    }

    /**
     * Next-coupon swipe. The card animates over 300 ms from the position where the finger left it
     * to left 100 dp and right 900 dp, so it moves left. When that ends, the next coupon is drawn
     * and moveScheduleOneByOne1 brings the card back. The start values reuse the saved deltas, so
     * the animation begins exactly at the dragged margins.
     */
    private void moveScheduleToNextPage1(int X ,View v) {
        PropertyValuesHolder p1 = PropertyValuesHolder.ofInt("leftMargin", X - _xDelta, (int) (100 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder p2 = PropertyValuesHolder.ofInt("rightMargin", -X + _yDelta, (int) (900 * getResources().getDisplayMetrics().density));
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(p1, p2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) v.getLayoutParams();
                layoutParams.leftMargin = (int) animation.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) animation.getAnimatedValue("rightMargin");
                // The layout params are reapplied through motherView on each frame, so the margin
                // change takes effect while the animation runs.
                motherView.updateViewLayout(v, layoutParams);

            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The content changes only when the exit animation ends, before the return
                // animation starts.
                makeImage(1);
                moveScheduleOneByOne1(v);
            }

        });
        animator.setDuration(300);
        animator.start();
    }


    /**
     * Return half of a next-coupon swipe: the card moves from left 900 / right 100 dp to 500/500
     * dp in 300 ms, so it comes in from the right. Only the leftMargin and rightMargin values are
     * applied to the view.
     */
    private void moveScheduleOneByOne1(View v) {
        PropertyValuesHolder p1a = PropertyValuesHolder.ofInt("leftMargin", (int) (900 * getResources().getDisplayMetrics().density), (int) (500 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder p2a = PropertyValuesHolder.ofInt("rightMargin", (int) (100 * getResources().getDisplayMetrics().density), (int) (500 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder p3a = PropertyValuesHolder.ofInt("leftMargin2", (int) (500 * getResources().getDisplayMetrics().density), (int) (100 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder p4a = PropertyValuesHolder.ofInt("rightMargin2", (int) (500 * getResources().getDisplayMetrics().density), (int) (900 * getResources().getDisplayMetrics().density));
        ValueAnimator animatora = ValueAnimator.ofPropertyValuesHolder(p1a, p2a, p3a, p4a);

        animatora.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) v.getLayoutParams();
                layoutParams.leftMargin = (int) animation.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) animation.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(v, layoutParams);

            }
        });
        animatora.setDuration(300);
        animatora.start();
    }

    /**
     * Previous-coupon swipe, mirroring moveScheduleToNextPage1. The card ends at left 900 / right
     * 100 dp and so leaves to the right, then makeImage(-1) and moveScheduleOneByOne2 follow.
     */
    private void moveScheduleToNextPage2(int X ,View v) {
        PropertyValuesHolder p1 = PropertyValuesHolder.ofInt("leftMargin", X - _xDelta, (int) (900 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder p2 = PropertyValuesHolder.ofInt("rightMargin", -X + _yDelta, (int) (100 * getResources().getDisplayMetrics().density));
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(p1, p2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) v.getLayoutParams();
                layoutParams.leftMargin = (int) animation.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) animation.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(v, layoutParams);

            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                makeImage(-1);
                moveScheduleOneByOne2(v);
            }

        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Return half of a previous-coupon swipe: the card moves from left 100 / right 900 dp to
     * 500/500 dp, so it comes in from the left.
     */
    private void moveScheduleOneByOne2(View v) {

        PropertyValuesHolder p1a = PropertyValuesHolder.ofInt("leftMargin", (int) (100 * getResources().getDisplayMetrics().density), (int) (500 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder p2a = PropertyValuesHolder.ofInt("rightMargin", (int) (900 * getResources().getDisplayMetrics().density), (int) (500 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder p3a = PropertyValuesHolder.ofInt("leftMargin2", (int) (500 * getResources().getDisplayMetrics().density), (int) (900 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder p4a = PropertyValuesHolder.ofInt("rightMargin2", (int) (500 * getResources().getDisplayMetrics().density), (int) (100 * getResources().getDisplayMetrics().density));
        ValueAnimator animatora = ValueAnimator.ofPropertyValuesHolder(p1a, p2a, p3a, p4a);

        animatora.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) v.getLayoutParams();
                layoutParams.leftMargin = (int) animation.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) animation.getAnimatedValue("rightMargin");

                motherView.updateViewLayout(v, layoutParams);

            }
        });
        animatora.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }

        });

        animatora.setDuration(300);
        animatora.start();
    }



    /**
     * Moves the panel one screen width to the left at once, using a zero-length translate with
     * fill-after. When that ends, padding of width on the left and -width on the right is set. The
     * hardware layer is held only while the animation runs.
     */
    private void menuHide(ConstraintLayout view) {
        TranslateAnimation animate1 = new TranslateAnimation(-(width), -(width), 0, 0);
        animate1.setDuration(0);
        animate1.setFillAfter(true);
        animate1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
                view.setPadding(Math.round(width), 0, Math.round(-width), 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animate1);

    }
    public void showmenubutton(View view){
        // Gives long-press haptic feedback, then asks menuShow to slide the panel in over 500 ms.
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        menuShow(menuView, (500));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No items are added, so the options menu stays empty.
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the slide-in panel and is consumed; every other key, such as
        // back, goes to the default handling.
        switch (keyCode){
            case KeyEvent.KEYCODE_MENU:
                menuShow(menuView, (500));
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Slides the panel in from one screen width to the left over duration ms while clearing its
     * padding, which undoes the offset left by menuHide or menuBack. The ValueAnimator only
     * triggers updates each frame; each update sets all padding to 0 whatever the animated value
     * is.
     */
    private void menuShow(final ConstraintLayout view, int duration) {
        if (view == null) {
            return; // this screen's layout has no menu panel
        }
        ValueAnimator animator = ValueAnimator.ofInt(view.getPaddingRight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setPadding( 0, 0, 0, 0);
            }

        });
        animator.setDuration(duration);
        animator.start();

        TranslateAnimation animate = new TranslateAnimation(-(width), 0, 0, 0);
        animate.setDuration(duration);

        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animate);
    }
    /**
     * Slides the panel one screen width to the left over durrection ms. Without fill-after the
     * translation ends at the end of the animation, so onAnimationEnd sets padding of (-width, 0,
     * width, 0) to keep the contents shifted.
     */
    private void menuBack(ConstraintLayout view, int durrection) {

        TranslateAnimation animate1 = new TranslateAnimation(0, -(width), 0, 0);
        animate1.setDuration(durrection);

        animate1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setPadding((int) -width, 0, (int) width, 0);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animate1);
    }
    @Override
    public void onButtonClickListner(int position, String value, String value1, View v) {
        Toast.makeText(this, "Button click "+ value, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the cart count on the badge, capped at 99 (a count of 150 displays as 99), and hides
     * the badge at 0. Visibility is changed only when it differs from the current state.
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
    public void processFinish(StringBuilder output, String mode) {
        dialog.dismiss();
        if (output==null){
            nonetwork();
        }
        else {
            if (mode.equals("1")) {
               try {
                   jArray = new JSONArray(output.toString());
                   // The reply is an array whose first element is the coupon array. A reply
                   // without that shape throws a JSONException, which is only logged.
                   jArray = jArray.getJSONArray(0);
                   // An empty list shows the no-coupon message and keeps the image and button
                   // hidden. In either case the indicator gets one dot per coupon and the first
                   // coupon is drawn.
                   if(jArray.length()==0) {
                       nocoupontextview.setVisibility(View.VISIBLE);
                   } else {
                       homeImage1.setVisibility(View.VISIBLE);
                       useThisBtnLB.setVisibility(View.VISIBLE);
                   }
                   pageIndicatorView.setCount(jArray.length());
                   photoIndex = 0;
                   makeImage(0);
               } catch (JSONException e) {
                   e.printStackTrace();
               }
            } else if(mode.equals("3")){

                // Double spaces are removed before parsing: "  4" becomes "4" and sets the badge
                // to 4, while a reply with a single leading space fails to parse and is handled as
                // a status word.
                String reply = output.toString().replaceAll("  ", "");
                try {
                    int number = Integer.parseInt(reply);
                    // Only a positive count updates the badge; zero or a negative number ends here
                    // without any alert.
                    if(number > 0 ){
                        mCartItemCount = number;
                        setupBadge();
                        // Buy-now path: the confirmation is skipped and the cart opens directly,
                        // and the flag is reset so later adds ask again.
                        if(Objects.equals(buyNowYesOrNot,"Yes")){
                            buyNowYesOrNot = "No";
                            Intent intent = new Intent(this, marketCart.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.enter,R.anim.exit);
                            dialog.dismiss();
                        } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.add_cart_complete_msg)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(couponMy.this, marketCart.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.enter,R.anim.exit);
                                        dialog.dismiss();

                                    }
                                }).setTitle(R.string.add_cart_complete_topic_done).create();
                        builder.show();
                        }
                    }
                }catch(NumberFormatException ex){ // not a count, so the reply is a status word
                    // Status words: "had" offers the same choice as a success but with the
                    // already-added message, while "outofstock" and any other text get a failure
                    // alert.
                    if(Objects.equals(reply,"had")){
                        if(Objects.equals(buyNowYesOrNot,"Yes")){
                            buyNowYesOrNot = "No";
                            Intent intent = new Intent(this, marketCart.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.enter,R.anim.exit);
                            dialog.dismiss();
                        } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.add_cart_complete_msg_added)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(couponMy.this, marketCart.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.enter,R.anim.exit);
                                        dialog.dismiss();

                                    }
                                }).setTitle(R.string.add_cart_complete_topic_done).create();
                        builder.show();
                        }
                    }else if(Objects.equals(reply,"outofstock")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.add_cart_complete_msg_outofstock)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).setTitle(R.string.add_cart_complete_topic_fail).create();
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.add_cart_complete_msg_fail)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).setTitle(R.string.add_cart_complete_topic_fail).create();
                        builder.show();
                    }
                }



            }
        }
    }

    // Encodes a value for use as a URL query parameter.
    private static String encodeParam(String value) {
        try {
            // Encodes the value as UTF-8 form data, so a space becomes + and & becomes %26; a null
            // value is first turned into the text "null". Java guarantees that UTF-8 is supported,
            // so the raw fallback is only a formal catch.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Loads the member's coupons. It shows a spinner that outside touches cannot dismiss, posts
     * memberName and loginPW from the "Login" preferences to getCouponToUse.php with the three
     * intent strings as query parameters, and fills the card from the reply.
     */
    public void getSchedule(String mMessage) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences settings = getSharedPreferences("Login", MODE_PRIVATE);
        String unm = settings.getString("Unm", "");
        String pass = settings.getString("Psw", "");

        String lang = getSharedPreferences("Login", MODE_PRIVATE).getString("lang","");
        String url;
        boolean currentLocale = lang.equals("zh");
        String serverLink = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","");

        // Both language branches build the same URL. For example, with comeInString1 "view" and
        // the other two empty, the URL ends in getCouponToUse.php?info1=view&info2=&info3=.
        if(currentLocale){//Chinese
            url = serverLink+"getCouponToUse.php?info1="+encodeParam(comeInString1) +"&info2="+encodeParam(comeInString2)+"&info3="+encodeParam(comeInString3);
        } else {//English
            url = serverLink+"getCouponToUse.php?info1="+encodeParam(comeInString1) +"&info2="+encodeParam(comeInString2)+"&info3="+encodeParam(comeInString3);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // The credentials travel in the POST body, while the intent strings go in the query.
        client.post(url, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The spinner is dismissed before parsing, so a parse error does not leave it on
                // screen.
                if(dialog != null) {
                    dialog.dismiss();
                }
                String str = new String(responseBody, StandardCharsets.UTF_8);
                try {
                    // Same parsing as processFinish mode "1": the first element of the outer array
                    // is the coupon list, and photoIndex restarts at 0.
                    jArray = new JSONArray(str);
                    jArray = jArray.getJSONArray(0);
                    if(jArray.length()==0) {
                        nocoupontextview.setVisibility(View.VISIBLE);
                    } else {
                        homeImage1.setVisibility(View.VISIBLE);
                        useThisBtnLB.setVisibility(View.VISIBLE);
                    }
                    pageIndicatorView.setCount(jArray.length());
                    photoIndex = 0;
                    makeImage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                nonetwork();
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
            @Override
            public void onRetry(int retryNo) {
                // The spinner is dismissed on each retry attempt, so a retried request continues
                // without it.
                if(dialog != null) {
                    dialog.dismiss();
                }

            }
        });
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
    }

    /**
     * Shared alert for failed requests, used by getSchedule's failure handler and by processFinish
     * when the output is null.
     */
    public void nonetwork(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.nonetwork_title).create();
        builder.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("myFunction"));
    }
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Action button. Its label shows whether the coupon is usable, or shows the QR text in view
     * mode, and it stays hidden until a non-empty list arrives.
     */
    Button useThisBtnLB;
    TextView nocoupontextview;

    /**
     * Action button handler. In "shop" or "book" mode, a coupon whose okToUse is "Yes" has its
     * JSON text returned as the "result" extra with RESULT_OK and the screen closes; an unusable
     * coupon does nothing. In "view" mode the handler opens qr_code_gen for the coupon instead.
     */
    public void useThisCouponAction(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        try {
            if((Objects.equals(comeInString1, "shop")||Objects.equals(comeInString1, "book")) && Objects.equals(jArray.getJSONObject(photoIndex).getString("okToUse"),"Yes")) {
                String jobject = jArray.getJSONObject(photoIndex).toString();
                Intent intent = new Intent();
                intent.putExtra("result", jobject);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
            }
            if(Objects.equals(comeInString1, "view")) {
                // The QR payload is a one-element JSON array holding an object with var1 set to
                // the app ID, var2 "mycoupons", var3 "0" and var4 the coupon's cpGetID; the coupon
                // topic goes along as a separate extra.
                JSONObject json = new JSONObject();
                try {
                    String cpGetID = jArray.getJSONObject(photoIndex).getString("cpGetID");
                    json.put("var2", "mycoupons");
                    json.put("var3", "0");
                    json.put("var4", cpGetID);
                    json.put("var1", getResources().getString(R.string.appID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray jsonArray = new JSONArray().put(json);
                String qrcodeword= jsonArray.toString();
                Intent intent = new Intent(this, qr_code_gen.class);
                intent.putExtra("qrcodeword",qrcodeword);
                intent.putExtra("topic",jArray.getJSONObject(photoIndex).getString("cpTopic"));
                startActivity(intent);
                overridePendingTransition(R.anim.enter,R.anim.exit);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    ImageView headIcon;
    /**
     * coupon1TV, coupon2TV and coupon3TV show the topic, the detail and cpUseExpTime1 of the
     * coupon at photoIndex.
     */
    TextView headText1,headText2,coupon1TV,coupon2TV,coupon3TV;
    ImageView menuheadIcon;
    TextView menuheadText1;

    ImageView wingIcon;
    TextView topic;

    Button goButton,booknowbuton;
    Array selectedStaff;
    String selectedStaffID;
    private BottomNavigationView bottomNavigationView;

    private MyRecyclerViewAdapter horiAdapter;
    RecyclerView recyclerView;
    SearchView user_search;
    MenuItem searchItem;
    RelativeLayout searchOptionView;

}
