/*
 * Shows one market item with its variants, photos and add-on choices, and puts the chosen variant
 * and add-ons into the member's cart on the server. getSchedule posts the stored login to the item
 * endpoint. Its response fills the shared fields jArray, jsonAddOn, addOnMax, the order-time
 * window and the photo URL list, and makeInfo renders the price texts for the variant in view. Buy
 * Now and Add to Cart both pass through checkBeforeBuy, which checks the time window and the
 * chosen variant. Items with add-on classes then open a step-by-step panel that records picks in
 * selectedAddOnArray and option indexes in jsonAddOnOneOptionSelected; its last step calls
 * addToCart, which encodes those picks into one query value and reacts to the server's result
 * string. Swipes on topView run margin animations that step photoIndex through the photo list, so
 * getSchedule must have succeeded before buying, the add-on steps or photo paging have data to
 * read.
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
import android.graphics.Paint;
import android.net.Uri;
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
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rd.PageIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter listener interfaces so the variant list, the add-on rows and the option
 * rows all report clicks back to this activity: onItemClick for variants and onButtonClickListner
 * for add-on and option buttons. onTouch handles the photo swipe on topView.
 */
public class marketItemDetail extends AppCompatActivity implements AsyncResponse, marketAdapter.customButtonListener,
        View.OnTouchListener, MyRecyclerViewAdapter.ItemClickListener, marketDetailaddOnAdapter.customButtonListener, marketDetailaddOnOptionAdapter.customButtonListener {

    Button goButton,booknowbuton,addOnNextBtnLB,addOnBacnBtnLB;
    MenuItem searchItem;
    ImageView headIcon,wingIcon,menuheadIcon,homeImage1,homeImage2,homeImage3;
    TextView headText1,headText2,menuheadText1,topic,homeText1,homeText2,homeText3
            ,homeText4,homeText5,homeText6,homeText7,homeText8,homeText9,homeText10,aoOLabel1,selectAddOnTopLabel;
    RelativeLayout searchOptionView;
    ListView list,addOnList1,aoOptionTable;
    ConstraintLayout productHideParent1,productHideParent2,shipHideParent1,shipHideParent2,topView , botView , midView ,
            menuView,motherView,aooParent,selectAddOnParent;
    SearchView user_search;
    PageIndicatorView pageIndicatorView;
    ProgressDialog dialog;
    Toolbar toolbar;
    Boolean openWhatsapp;
    /**
     * Set on each ACTION_DOWN. _xDelta is the press X minus the view's left margin. _yDelta,
     * despite its name, is the press X plus the right margin, so ACTION_MOVE can rebuild both
     * margins from the current X alone. _xOrg and _yOrg keep the press point for the
     * swipe-distance test on ACTION_UP.
     */
    private int _xDelta, _yDelta, _xOrg ,_yOrg;
    private BottomNavigationView bottomNavigationView;
    /**
     * Screen size in pixels, measured in onCreate; width is the slide distance the menu animations
     * use.
     */
    float height,width;
    /**
     * The first variant object of the item response (jArray[0][0]); supplies headings, photo count
     * and itemID.
     */
    JSONObject jArrayMemberInfo;
    /**
     * Whole item response: index 0 is the array of variants, index 1 an object carrying cartTotal.
     */
    JSONArray jArray;
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_picture = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name2 = "com.newthinktank.myfristapp.message";
    ArrayList<News> newsList,newsListOption;
    /**
     * Replaced in onCreate by the "name1" intent extra and sent as itemID to the server, so the
     * initial value only applies before onCreate runs.
     */
    public String comeInString = "4";
    private static final String TAG = "stafftList";
    ScrollView scrollerView;
    /**
     * Set to "Yes" by the Buy Now button; addToCart's success handler reads it to open the cart
     * directly and sets it back to "No".
     */
    String unm, pass, buyNowYesOrNot="No", selectedStaffID;
    int joinCount = 0;
    /**
     * Variant the purchase is for; stays empty until the user taps a variant or the response holds
     * exactly one, and checkBeforeBuy refuses to continue while it is empty.
     */
    String selectedItemID, selectedItemToBuyID = "";
    /**
     * Cart total shown on the toolbar badge, taken from the item response or from a successful
     * add-to-cart result.
     */
    int mCartItemCount = 0;
    TextView textCartItemCount;
    private MyRecyclerViewAdapter horiAdapter;
    RecyclerView recyclerView;
    /**
     * aoID strings picked across all add-on classes of the current purchase. Static, so it is
     * reset in onCreate, on each item load and whenever the add-on steps start again.
     */
    public static ArrayList selectedAddOnArray;
    /**
     * aoID of the add-on whose option panel is open; the option arrows store their choices under
     * this key.
     */
    static String selectedAOOID;
    int pageNum=1;
    /**
     * photoIndex is the photo shown, kept inside 0..size-1 by makeImage.
     */
    int photoIndex=0,totalNoOfImage = 0;
    /**
     * Photo URLs built from the item response, in display order.
     */
    ArrayList jArrayPhoto = new ArrayList();
    marketDetailaddOnAdapter adapterAdOn;
    marketDetailaddOnOptionAdapter adapterAdOnOption;
    /**
     * The "detail" array of the add-on class at addOnNow, i.e. the rows currently listed in the
     * add-on panel. Static like the selection map.
     */
    static JSONArray jsonAddOnOneClass;
    /**
     * jsonAddOnOneOption holds the "aoRemark2" option rows of the add-on being edited; jsonAddOn
     * holds the item's "addOnClass" array, one entry per step.
     */
    JSONArray jsonAddOnOneOption, jsonAddOnOneOptionSelecting, jsonAddOn;
    /**
     * Maps an aoID to an object whose keys are option-row positions as strings and whose values
     * are chosen indexes, e.g. {"12":{"0":2}}; addToCart reads it to encode options.
     */
    static JSONObject jsonAddOnOneOptionSelected;

    /**
     * addOnMax is the number of add-on classes; addOnNow is the index of the class shown in the
     * add-on panel.
     */
    int addOnMax,addOnNow;
    /**
     * Ordering window as integers in hour-and-minute form from "orderTime", e.g. 930 and 2130;
     * both 0 means ordering is allowed at any time.
     */
    int canOrderStart, canOrderEnd;
    String StaffNumberToBook = "";

    Array selectedStaff;

    //method to handle buyNow Button
    public void boyNowBtn(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if (MainActivity.checklogIn(marketItemDetail.this)) {
            buyNowYesOrNot = "Yes";
            addTOCartCheck();
        }
    }
    //method to handle Add to cart click button
    public void addToClickBtn(View view) {
        // Handler for Add to Cart; same path as Buy Now but leaves buyNowYesOrNot alone, so
        // success ends in a dialog offering Close or go to cart.
        if (MainActivity.checklogIn(marketItemDetail.this)) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            addTOCartCheck();
        }
    }
    //after Add to cart click button, call addToCart to ask the server to append the item to the cart
    private void addTOCartCheck(){
        // addToCart only runs when checkBeforeBuy returns true; otherwise checkBeforeBuy has
        // already shown a dialog or opened the add-on panel.
        if(checkBeforeBuy()) {
            addToCart(selectedItemToBuyID);
        }
    }
    //check item to buy, item buy time check
    public boolean checkBeforeBuy(){
        // "Hmm" gives the hour without a leading zero followed by two-digit minutes, so 9:05
        // becomes "905" and 21:30 becomes "2130", matching the integer form of canOrderStart and
        // canOrderEnd.
        SimpleDateFormat s = new SimpleDateFormat("Hmm");
        Date d = new Date();
        Integer dateNow = 0;
        try{
            dateNow = Integer.parseInt(s.format(d));
        }catch (NumberFormatException e){}

        // Inclusive comparison: with a window of 900-2100, 20:59 gives 2059 and passes, while
        // 21:30 gives 2130 and falls to the error dialog. Both bounds 0 bypass the check.
        if((dateNow >= canOrderStart && dateNow <= canOrderEnd) || (canOrderStart == 0 && canOrderEnd == 0)) {
            if (selectedItemToBuyID.length() > 0) {
                if(addOnNow >= addOnMax) {
                    return true;
                }else{
                    // Starts the add-on steps fresh: previous picks are discarded and the panel
                    // opens at the first class.
                    selectedAddOnArray = new ArrayList();
                    addOnNow = 0;
                    addOnViewMove();
                }
            } else {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(marketItemDetail.this);
                builder1.setMessage(R.string.select_product_first)
                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Turns the select-item heading red as a pointer to the variant
                                // list; onItemClick sets it back to gray.
                                homeText8.setTextColor(getResources().getColor(R.color.red80));
                            }
                        }).setTitle(R.string.select_product).create();
                builder1.show();
            }
        }else{
            // Shows the raw bounds in the message, e.g. "...:900-2100".
            String errormessage = getResources().getString(R.string.canorder_2)+":"+ canOrderStart + "-" + canOrderEnd;
            AlertDialog.Builder builder1 = new AlertDialog.Builder(marketItemDetail.this);
            builder1.setMessage(errormessage)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }).setTitle(R.string.canorder_1).create();
            builder1.show();
        }
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The add-on and selection state is reset before anything else; several of these fields
        // are static and would otherwise carry a previous item's picks into this screen.
        jsonAddOnOneOption = new JSONArray();
        jsonAddOnOneOptionSelecting = new JSONArray();
        selectedAddOnArray = new ArrayList();

        jArrayMemberInfo = new JSONObject();
        jsonAddOnOneOptionSelected = new JSONObject();
        selectedAOOID = "";

        // The item ID comes from the "name1" extra of the launching intent and is sent as itemID
        // in getSchedule.
        comeInString = getIntent().getStringExtra("name1");
        //see how many pixels are available for use (i.e. how large the screen is)
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_detail);

        homeImage1 = findViewById(R.id.imageView8);
        homeText1 = findViewById(R.id.textView27);//detail1
        homeText2 = findViewById(R.id.textView28);//price 1
        homeText3 = findViewById(R.id.textView29);//detail4 title
        homeText4 = findViewById(R.id.textView30);//price 1 after discount
        homeText5 = findViewById(R.id.textView31);//dicount message
        homeText6 = findViewById(R.id.textView41);//detail2
        homeText7 = findViewById(R.id.textView42);//detail5
        homeText8 = findViewById(R.id.textView32); //select item heading
        homeText9 = findViewById(R.id.textView33);//delivery heading
        homeText10 = findViewById(R.id.textView34); //product heading

        productHideParent1 = findViewById(R.id.productHideParent1);
        productHideParent2 = findViewById(R.id.productHideParent2);
        shipHideParent1 = findViewById(R.id.shipHideParent1);
        shipHideParent2 = findViewById(R.id.shipHideParent2);

        addOnList1 = findViewById(R.id.addonList);

        selectAddOnParent = findViewById(R.id.selectAddOnParent);
        // The add-on panel stays hidden until checkBeforeBuy finds add-on classes to walk through.
        selectAddOnParent.setVisibility(View.GONE);
        selectAddOnTopLabel = findViewById(R.id.textView15);
        addOnNextBtnLB = findViewById(R.id.postToMap2);
        addOnBacnBtnLB = findViewById(R.id.backToMap2);

        scrollerView = findViewById(R.id.scrollOfItemDetail);
        topView = findViewById(R.id.topView);
        recyclerView = findViewById(R.id.rvAnimals);
        // Variant labels scroll sideways in this RecyclerView; its adapter is set once the item
        // response arrives.
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(marketItemDetail.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        motherView = findViewById(R.id.motherView);

        pageIndicatorView = findViewById(R.id.pageIndicatorView);

        // The indicator starts with no dots; getSchedule sets the count to the number of photos.
        pageIndicatorView.setCount(0);
        aooParent = findViewById(R.id.aooParent);
        // The option panel for a single add-on stays hidden until an add-on row sends "option".
        aooParent.setVisibility(View.GONE);
        aoOLabel1 = findViewById(R.id.textView152);
        aoOptionTable = findViewById(R.id.addonList2);

        // Called after every view lookup above because the response handler writes into those
        // views; it also creates the progress dialog that processFinish and the handlers dismiss.
        getSchedule(null);// load the item detail

        // The default action bar is hidden and toolbar2, with its own inflated menu, takes its
        // place.
        getSupportActionBar().hide();

        toolbar = findViewById(R.id.toolbar2);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.Gray_button));
        toolbar.inflateMenu(R.menu.menu_news_list);

        searchItem = toolbar.getMenu().findItem(R.id.search_id);
        // The shared menu includes a search item that this screen hides.
        searchItem.setVisible(false);

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_cart);
        View actionView = MenuItemCompat.getActionView(menuItem);
        // The cart menu item uses a custom action view whose badge shows mCartItemCount.
        textCartItemCount = actionView.findViewById(R.id.cart_badge);
        // At this point mCartItemCount is 0, so the badge starts hidden until the server reports a
        // total.
        setupBadge();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Opening the cart needs a logged-in member, as checked by
                // MainActivity.checklogIn.
                if (MainActivity.checklogIn(marketItemDetail.this)) {
                    Intent myIntent = new Intent(marketItemDetail.this, marketCart.class);
                    marketItemDetail.this.startActivity(myIntent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });

        // Only topView is registered, and onTouch acts on drags and releases only when the touched
        // view is topView.
        topView.setOnTouchListener(this);
    }
    //set the app locale from a language code and an optional country code
    public void setLocale(String langCode, String locationCode) {
        Locale locale;
        if(locationCode.equals("")){
            locale = new Locale(langCode);
        }else{
            locale = new Locale(langCode, locationCode);
        }


        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }
    /**
     * Moves photoIndex by moveBy with wraparound and shows that photo. With 3 photos, index 2 plus
     * 1 wraps to 0 and index 0 minus 1 wraps to 2. With no photos the index stays 0 and the image
     * is only cleared.
     */
    private void makeImage(int moveBy){
        photoIndex = photoIndex + moveBy;
        if (photoIndex > jArrayPhoto.size()-1){
            photoIndex = 0;
        }else if(photoIndex < 0){
            photoIndex = jArrayPhoto.size()-1;
        }
        pageIndicatorView.setSelection(photoIndex);
        // The old picture is cleared first so it does not stay visible while the new one is
        // loading.
        homeImage1.setImageDrawable(null);
        if (jArrayPhoto.size() > 0) {
            String image_link = (String) jArrayPhoto.get(photoIndex);
            // Starts a LoadPhoto task with the chosen URL for homeImage1.
            new LoadPhoto(homeImage1).execute(image_link);
        }
    }


    //drag the photo area sideways to switch to the next or previous photo
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        if ( event.getAction() == MotionEvent.ACTION_DOWN) {
            // Keeps the surrounding ScrollView from stealing a drag that starts on the photo.
            scrollerView.requestDisallowInterceptTouchEvent(true);
            openWhatsapp = true;
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            _xDelta = X - layoutParams.leftMargin;
            _yDelta = X + layoutParams.rightMargin;
            _xOrg = X ;
            _yOrg = Y;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if(view == topView){
                // A release more than 20 pixels away horizontally counts as a swipe: a drag to the
                // right (e.g. X 300 to 360) shows the previous photo, a drag to the left shows the
                // next.
                if(Math.abs(X -_xOrg) > 20){
                    if(X - _xOrg > 20) {
                        moveScheduleToNextPage2(X, view);
                    }else if(X - _xOrg < -20){
                        moveScheduleToNextPage1(X , view);
                    }
                }else {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    // 400dp on both sides is the resting position the swipe animations also end
                    // in, so a short drag simply returns there.
                    layoutParams.leftMargin = (int) (400 * getResources().getDisplayMetrics().density);
                    layoutParams.rightMargin = (int) (400 * getResources().getDisplayMetrics().density);
                    view.setLayoutParams(layoutParams);
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if(view == topView) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                // The left margin follows the finger and the right margin moves by the opposite
                // amount, keeping the width constant. Pressing at X 500 with left margin 1050
                // gives _xDelta -550; moving to X 400 sets the left margin to 950 and raises the
                // right margin by 100.
                layoutParams.leftMargin = X - _xDelta;
                layoutParams.rightMargin = -X + _yDelta;
                view.setLayoutParams(layoutParams);
            }
        }
        return true;
    }
    /**
     * Next-photo swipe: animates the margins from where the finger left them to left 0 and right
     * 800dp, pushing the photo off to the left over 300 ms. When that ends it advances the photo
     * and starts the slide-in.
     */
    private void moveScheduleToNextPage1(int X , final View view)//next photo
    {
        PropertyValuesHolder left = PropertyValuesHolder.ofInt("leftMargin", X - _xDelta,
                (int) (0 * getResources().getDisplayMetrics().density));

        PropertyValuesHolder right = PropertyValuesHolder.ofInt("rightMargin", -X + _yDelta,
                (int) (800 * getResources().getDisplayMetrics().density));

        final ValueAnimator searchViewanim = ValueAnimator.ofPropertyValuesHolder(left, right);

        searchViewanim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams layoutParams
                        = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) animation.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) animation.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(view, layoutParams);
            }
        });
        searchViewanim.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Image swap happens only after the outgoing slide finishes, so the new photo
                // never appears mid-exit.
                makeImage(1);
                moveScheduleOneByOne1(view);
            }
        });
        searchViewanim.setDuration(300);
        searchViewanim.start();
    }
    /**
     * Slide-in after a next-photo swipe: the view starts at left 800dp and right 0 and settles at
     * 400dp on both sides, so the new photo enters from the right. Only the leftMargin and
     * rightMargin values are applied to the layout.
     */
    private void moveScheduleOneByOne1(final View view){
        PropertyValuesHolder left = PropertyValuesHolder.ofInt("leftMargin",
                (int) (800 * getResources().getDisplayMetrics().density),
                (int) (400 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder right = PropertyValuesHolder.ofInt("rightMargin",
                (int) (0 * getResources().getDisplayMetrics().density),
                (int) (400 * getResources().getDisplayMetrics().density));

        PropertyValuesHolder leftR = PropertyValuesHolder.ofInt("leftMargin2",
                (int) (400 * getResources().getDisplayMetrics().density),
                (int) (0 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder rightR = PropertyValuesHolder.ofInt("rightMargin2",
                (int) (400 * getResources().getDisplayMetrics().density),
                (int) (800 * getResources().getDisplayMetrics().density));

        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(left, right, leftR, rightR);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams layoutParams
                        = (ConstraintLayout.LayoutParams) view.getLayoutParams();

                layoutParams.leftMargin = (int) animation.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) animation.getAnimatedValue("rightMargin");

                motherView.updateViewLayout(view, layoutParams);
            }
        });
        animator.setDuration(300);
        animator.start();
    }
    /**
     * Previous-photo swipe: the mirror of moveScheduleToNextPage1, pushing the photo off to the
     * right (left 800dp, right 0) before stepping photoIndex back by one.
     */
    private void moveScheduleToNextPage2(int X , final View view)//previous photo
    {
        PropertyValuesHolder left = PropertyValuesHolder.ofInt("leftMargin", X - _xDelta,
                (int) (800 * getResources().getDisplayMetrics().density));

        PropertyValuesHolder right = PropertyValuesHolder.ofInt("rightMargin", -X + _yDelta,
                (int) (0 * getResources().getDisplayMetrics().density));

        final ValueAnimator searchViewanim = ValueAnimator.ofPropertyValuesHolder(left, right);

        searchViewanim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams layoutParams
                        = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) animation.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) animation.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(view, layoutParams);
            }
        });
        searchViewanim.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                makeImage(-1);
                moveScheduleOneByOne2(view);
            }
        });
        searchViewanim.setDuration(300);
        searchViewanim.start();
    }
    /**
     * Slide-in after a previous-photo swipe: starts at left 0 and right 800dp and settles at 400dp
     * on both sides, so the photo enters from the left.
     */
    private void moveScheduleOneByOne2(final View view){
        PropertyValuesHolder left = PropertyValuesHolder.ofInt("leftMargin",
                (int) (0 * getResources().getDisplayMetrics().density),
                (int) (400 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder right = PropertyValuesHolder.ofInt("rightMargin",
                (int) (800 * getResources().getDisplayMetrics().density),
                (int) (400 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder leftR = PropertyValuesHolder.ofInt("leftMargin2",
                (int) (400 * getResources().getDisplayMetrics().density),
                (int) (800 * getResources().getDisplayMetrics().density));
        PropertyValuesHolder rightR = PropertyValuesHolder.ofInt("rightMargin2",
                (int) (400 * getResources().getDisplayMetrics().density),
                (int) (0 * getResources().getDisplayMetrics().density));

        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(left, right, leftR, rightR);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams layoutParams
                        = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) animation.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) animation.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(view, layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animator)
            {

            }
        });
        animator.setDuration(300);
        animator.start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                menuShow(menuView, 500);
                return true;
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Hides the menu panel at once: a zero-length translation to -width kept by setFillAfter, then
     * padding that shifts its content a full screen width to the side.
     */
    private void menuHide(final ConstraintLayout menuView) {
        TranslateAnimation animate = new TranslateAnimation(-width, -width, 0, 0);
        animate.setDuration(0);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                menuView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuView.setLayerType(View.LAYER_TYPE_NONE, null);
                menuView.setPadding(Math.round(width), 0, Math.round(-width), 0);
            }
        });
        menuView.startAnimation(animate);
    }

    public void showmenubutton(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        menuShow(menuView, 500);
    }

    /**
     * Slides the menu panel in from -width over time milliseconds. Each frame of the value
     * animator resets the padding to 0, undoing the padding left by menuHide or menuBack. It
     * returns at once when menuView is null.
     */
    private void menuShow(final ConstraintLayout menuView, int time) {

        if (menuView == null) {
            return; // this screen's layout has no menu panel
        }
        ValueAnimator mAnimator = ValueAnimator.ofInt(menuView.getPaddingRight(), 0);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                menuView.setPadding(0, 0, 0, 0);
            }
        });
        mAnimator.setDuration(time);
        mAnimator.start();

        TranslateAnimation animate = new TranslateAnimation(-width, 0, 0, 0);
        animate.setDuration(time);
        animate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                menuView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        menuView.startAnimation(animate);
    }
    /**
     * Slides the menu panel out to -width over time milliseconds; the translation is not kept
     * afterwards, so the end handler pads the content one screen width out of view instead.
     */
    private void menuBack(final ConstraintLayout menuView, int time) {
        TranslateAnimation animate = new TranslateAnimation(0, -width, 0, 0);
        animate.setDuration(time);
        animate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuView.setPadding((int) -width, 0, (int) width, 0);
            }
        });
        menuView.startAnimation(animate);
    }

    @Override
    public void onButtonClickListner(int position, String value,String action ,View v) {
        if(value.equals("optionRight") || value.equals("optionLeft") ){
            try {
                // Number of choices in the row is the length of its "optionDetail" array.
                int maxOption = jsonAddOnOneOption.getJSONObject(position).getJSONArray("optionDetail").length();
                String selectedIndex = "0";
                try {
                    // No stored choice for this row or add-on throws, leaving the default index
                    // "0".
                    selectedIndex = jsonAddOnOneOptionSelected.getJSONObject(selectedAOOID).getString(String.valueOf(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int directionNumn = 0;
                if(value.equals("optionLeft")){
                    // Wraps in both directions: with 3 choices, left from 0 gives 2 and right from
                    // 2 gives 0.
                    directionNumn = Integer.parseInt(selectedIndex) - 1;
                    if(directionNumn < 0){
                        directionNumn = maxOption - 1;
                    }
                }
                if(value.equals("optionRight")) {
                    directionNumn = Integer.parseInt(selectedIndex) + 1;
                    if(directionNumn >= maxOption){
                        directionNumn = 0;
                    }
                }
                JSONObject selectedJSO = new JSONObject();
                try {
                    // Reuses the add-on's existing choice object when there is one; a missing
                    // entry throws and leaves the fresh object created above.
                    selectedJSO = jsonAddOnOneOptionSelected.getJSONObject(selectedAOOID);
                    if(selectedJSO.length() <= 0){
                        selectedJSO = new JSONObject();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stored as an int under the row position string; addToCart reads it back through
                // String.valueOf and parseInt.
                selectedJSO.put(String.valueOf(position), directionNumn);
                jsonAddOnOneOptionSelected.put(selectedAOOID, selectedJSO);
                // Redraws the option rows so the new choice shows.
                adapterAdOnOption.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(value.equals("option")){
            aooParent.setVisibility(View.VISIBLE);
            try {
                aoOLabel1.setText(jsonAddOnOneClass.getJSONObject(position).getString("aoName"));
                // An add-on's options come from its "aoRemark2" array, and its aoID becomes the
                // key for the arrows' choices.
                jsonAddOnOneOption = jsonAddOnOneClass.getJSONObject(position).getJSONArray("aoRemark2");
                selectedAOOID = jsonAddOnOneClass.getJSONObject(position).getString("aoID");
                newsListOption = new ArrayList<News>();

                for (int i = 0; i < jsonAddOnOneOption.length(); i++) {
                    News news = new News();
                    JSONObject c = jsonAddOnOneOption.getJSONObject(i);
                    // itemPrice1 carries the row index as a string for the option adapter.
                    news.setItemPrice1(String.valueOf(i));
                    news.setItemDetail1(c.getString("optionName"));
                    news.setItemDetail2(c.getString("optionDetail"));
                    newsListOption.add(news);
                }
                adapterAdOnOption = new marketDetailaddOnOptionAdapter(getApplicationContext() ,R.layout.row_add_on2, newsListOption);
                adapterAdOnOption.setCustomButtonListner(marketItemDetail.this);
                aoOptionTable.setAdapter(adapterAdOnOption);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if(value.equals("select")){
            int maxNum = 0, minNum = 0,selectedCount = 0;
            try {
                try {
                    // Limits come from the class at addOnNow; if either fails to parse the other
                    // may still be 0, and with maxNum 0 nothing can be added.
                    maxNum = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMaxPick"));
                    minNum = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMinPick"));
                }catch (NumberFormatException e){}
                // Counts only this class's IDs, since selectedAddOnArray holds picks from every
                // class.
                for(int i = 0; i < jsonAddOnOneClass.length(); i++){
                    String aoIDnow = "";
                    aoIDnow = jsonAddOnOneClass.getJSONObject(i).getString("aoID");
                    if(selectedAddOnArray.contains(aoIDnow)){
                        selectedCount = selectedCount + 1;
                    }
                }
                String aoID = "";
                aoID = jsonAddOnOneClass.getJSONObject(position).getString("aoID");
                if(selectedAddOnArray.contains(aoID)){
                    // With a String argument this is remove(Object), so it removes the matching ID
                    // rather than an index.
                    selectedAddOnArray.remove(aoID);
                    selectedCount = selectedCount - 1;
                }else{
                    // A pick beyond the class maximum is ignored without a message; with maxNum 2
                    // and two already picked, a third tap changes nothing.
                    if(selectedCount < maxNum) {
                        selectedAddOnArray.add(aoID);
                        selectedCount = selectedCount + 1;
                    }
                }
                adapterAdOn.notifyDataSetChanged();
                // The Next button's background marks whether the count is within [minNum, maxNum];
                // addOnNextBtnAction checks the same range before moving on.
                if(selectedCount > maxNum || selectedCount < minNum){
                    addOnNextBtnLB.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_6));
                }else {
                    addOnNextBtnLB.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_0));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
    /**
     * Hides the badge for a count of 0 and otherwise shows the count capped at 99, so 150 displays
     * as "99". Nothing happens when the badge view is absent.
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

    //This function used by all the child class ar the end of the asyetask, to update their function
    @Override
    public void processFinish(StringBuilder resultTemp, String mothodsel) {
        //stop the animation progressbar
        dialog.dismiss();
        //the program run mothod at here
        if(resultTemp == null){
            nonetwork();
        }else if (mothodsel.equals("1")){
        }else if (mothodsel.equals("2")){
        }else if (mothodsel.equals("3")){
        }
    }

    //load the item detail, photos, add-on classes and cart total from the server
    public void getSchedule(String selectStaff) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        //get the preference
        SharedPreferences sharedPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String unm = sharedPreferences.getString("Unm", "");
        String pass = sharedPreferences.getString("Psw", "");

        String language_sort = "";
        SharedPreferences prefs = this.getSharedPreferences("Login", Context.MODE_PRIVATE);
        String lang = prefs.getString("lang", "");
        // A stored language of "zh" requests the "stringChi" texts; anything else, including an
        // empty value, requests "stringEng".
        if (lang.equals("zh")) {
            language_sort = "stringChi";
        }else {
            language_sort = "stringEng";
        }

        String urlString = "";
        urlString = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "") + "marketItemDetail.php" + "?" +
                "itemID=" + comeInString + "&" +
                "languge=" + language_sort + "&" +
                "subShop=" + sharedPreferences.getString("shopSubType", "");

        // send the request
        AsyncHttpClient httpClient = new AsyncHttpClient();

        // Login name and password travel as form parameters "memberName" and "loginPW"; the item
        // ID, language and sub-shop are in the query string.
        httpClient.post(urlString, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                //stop the animation progressbar
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Response bytes are decoded as UTF-8 before parsing.
                String jresult = new String(response, StandardCharsets.UTF_8);
                try {
                    // A freshly loaded item starts with no add-on picks.
                    selectedAddOnArray = new ArrayList();
                    jArray = new JSONArray(jresult);
                    jArrayMemberInfo  = jArray.getJSONArray(0).getJSONObject(0);
                    String itemTopic1 = jArrayMemberInfo.getString("subtopic1");
                    // An empty heading from the server keeps the layout's default text.
                    if(!itemTopic1.equals("")) {
                        homeText8.setText(itemTopic1);
                    }
                    String itemTopic3 = jArrayMemberInfo.getString("subtopic3");
                    if(!itemTopic3.equals("")) {
                        homeText9.setText(itemTopic3);
                    }
                    String itemTopic4 = jArrayMemberInfo.getString("subtopic4");
                    if(!itemTopic4.equals("")) {
                        homeText10.setText(itemTopic4);
                    }
                    // The first variant's prices are shown until the user picks another.
                    makeInfo(0);
                    jArrayPhoto = new ArrayList();
                    int maxImageNo = 0;
                    try {
                        maxImageNo = Integer.parseInt(jArrayMemberInfo.getString("noOfImage"));
                    }catch (NumberFormatException e){}
                    // One URL per photo: server link + "image/" + app ID + "_shopitem_" + itemID +
                    // "_" + k + ".png", with k running from 1 to noOfImage. noOfImage 3 yields
                    // three URLs ending in _1.png, _2.png and _3.png; an unparsable count yields
                    // none.
                    for (int k = 1; k<=maxImageNo; k++){
                        String urlImageString = String.format(getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "")+
                                "image/"+ getString(R.string.appID)+"_shopitem_" +  jArrayMemberInfo.getString("itemID") + "_"+ k + ".png");
                        jArrayPhoto.add(urlImageString);
                    }
                    // The dots match the photo count before the first photo (index 0) is shown.
                    pageIndicatorView.setCount(jArrayPhoto.size());
                    photoIndex = 0;
                    makeImage(0);
                    // imageArray stays empty; myArray holds the item type labels
                    ArrayList<Integer> imageArray = new ArrayList<Integer>();
                    ArrayList<String> myArray = new ArrayList<String>();
                    for (int i = 0; i < jArray.getJSONArray(0).length(); i++) {
                        myArray.add(jArray.getJSONArray(0).getJSONObject(i).getString("itemDetail3"));
                    }
                    // With only one variant it is preselected, so buying needs no tap on the list;
                    // with several, onItemClick sets it.
                    if(jArray.getJSONArray(0).length() == 1){
                        selectedItemToBuyID =  jArray.getJSONArray(0).getJSONObject(0).getString("itemID");
                    }
                    // data to populate the RecyclerView with
                    horiAdapter = new MyRecyclerViewAdapter(marketItemDetail.this, imageArray, myArray);
                    horiAdapter.setClickListener(marketItemDetail.this);
                    recyclerView.setAdapter(horiAdapter);

                    try {
                        // A cartTotal that does not parse leaves the previous count on the badge.
                        mCartItemCount = Integer.parseInt(jArray.getJSONObject(1).getString("cartTotal"));
                    }catch(NumberFormatException e){ }
                    setupBadge();

                    String itemForWhichSub = "";
                    int itemForWhichInt = 0;
                    try {
                        // itemForWhichSubShop 0, or a value that does not parse, clears the stored
                        // shopSubType; a positive value stores it. The stored value is sent as
                        // subShop by addToCart and later item loads; a negative value leaves it
                        // unchanged.
                        itemForWhichSub = jArray.getJSONArray(0).getJSONObject(0).getString("itemForWhichSubShop");
                        itemForWhichInt = Integer.parseInt(itemForWhichSub);
                    }catch (NumberFormatException e){}

                    if (itemForWhichInt == 0){
                        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("shopSubType", "");
                        editor.commit();
                    }else if (itemForWhichInt > 0){
                        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("shopSubType", itemForWhichSub);
                        editor.commit();
                    }

                    // "orderTime" is split on "-": "900-2100" sets the window to 900 and 2100. Any
                    // other shape, or a part that does not parse, keeps the current bounds.
                    String orderTimeString[] = jArray.getJSONArray(0).getJSONObject(0).getString("orderTime").split("-");
                    if(orderTimeString.length == 2) {
                        try {
                            canOrderStart = Integer.parseInt(orderTimeString[0]);
                            canOrderEnd = Integer.parseInt(orderTimeString[1]);
                        } catch (NumberFormatException e) {}
                    }
                    // Add-on steps start at the first class; an empty "addOnClass" array gives
                    // addOnMax 0, so purchases skip the add-on panel.
                    jsonAddOn = jArray.getJSONArray(0).getJSONObject(0).getJSONArray("addOnClass");
                    addOnMax = jsonAddOn.length();
                    addOnNow = 0;
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                // Failed requests show the no-network dialog as well as closing the spinner.
                nonetwork();
                //stop the animation progressbar
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                //stop the animation progressbar
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back transition with the left_to_right and right_to_left
        // animations.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        //when the back arrow gets pressed, this overrides the original animation action
    }
    //if an android phone does not have the network, this function pops up and tells users to turn on their network
    public void nonetwork() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.nonetwork_title).create();
        builder1.show();
    }

    //when specific item type gets selected, the cost of item gets updated through function makeInfo
    @Override
    public void onItemClick(View view, int position) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        homeText8.setTextColor(getResources().getColor(R.color.Gray50));
        try {
            selectedItemToBuyID =  jArray.getJSONArray(0).getJSONObject(position).getString("itemID");
            makeInfo(position);
        } catch (JSONException e) {e.printStackTrace();}
        recyclerView.setAdapter(horiAdapter);
        Toast.makeText(this, getResources().getString(R.string.item_type_selected) + " " + horiAdapter.getItem(position), Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills the price, discount and detail texts for variant pointer. Discount percent is (1 -
     * price / original) * 100, rounded: original 200 and price 150 give 25, shown with the "off"
     * suffix. A rounded discount of 0, from equal prices or an unparsable price, hides both the
     * original price and the discount label.
     */
    private void makeInfo(int pointer){//fill price, discount and detail texts for the chosen item type
        try {
            JSONObject jsonObjectNow = jArray.getJSONArray(0).getJSONObject(pointer);
            String itemPriceOri = jsonObjectNow.getString("itemPriceOrg");
            String itemPriceAfter = jsonObjectNow.getString("itemPrice");
            float discount1 = 0 , disIt = 0;
            try{
                disIt = Float.parseFloat(itemPriceAfter);
                discount1 = Float.parseFloat(itemPriceOri);
                discount1 = disIt/discount1;
                discount1 = (1 - discount1)*100;
            }catch (NumberFormatException e){}

            int discount3 = Math.round(discount1);
            if(discount3 == 0){
                homeText2.setVisibility(View.GONE);
                homeText5.setVisibility(View.GONE);
            }else{
                homeText2.setVisibility(View.VISIBLE);
                homeText5.setVisibility(View.VISIBLE);
                homeText5.setText(Integer.toString(discount3)  + getString(R.string.off_precentage));
            }
            homeText1.setText(jsonObjectNow.getString("itemDetail1"));
            String currency = jsonObjectNow.getString("itemPriceCurr");
            homeText2.setText(currency + itemPriceOri);
            homeText3.setText(jsonObjectNow.getString("itemDetail4"));
            homeText4.setText(currency + itemPriceAfter);
            homeText6.setText(jsonObjectNow.getString("itemDetail2"));
            homeText7.setText(jsonObjectNow.getString("itemDetail5"));
            // An empty itemDetail5 hides the delivery section and an empty itemDetail2 hides the
            // product section.
            if(jsonObjectNow.getString("itemDetail5").equals("")){
                shipHideParent1.setVisibility(View.GONE);
                shipHideParent2.setVisibility(View.GONE);
            }else{
                shipHideParent1.setVisibility(View.VISIBLE);
                shipHideParent2.setVisibility(View.VISIBLE);
            }
            if(jsonObjectNow.getString("itemDetail2").equals("")){
                productHideParent1.setVisibility(View.GONE);
                productHideParent2.setVisibility(View.GONE);
            }else{
                productHideParent1.setVisibility(View.VISIBLE);
                productHideParent2.setVisibility(View.VISIBLE);
            }
            // The original price is always drawn struck through, whether or not it is visible.
            homeText2.setPaintFlags(homeText2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } catch (JSONException e) {e.printStackTrace();}
    }


    //listen for local "myFunction" broadcasts while the screen is visible
    @Override
    public void onResume() {
        // The "myFunction" receiver is registered here and removed in onPause, so local broadcasts
        // only produce a dialog while this screen is in front.
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("myFunction"));
    }
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
    /**
     * Shows any received "myFunction" broadcast as a dialog titled with its "value1" extra and a
     * Close button.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message2 = intent.getStringExtra("value1");
            AlertDialog.Builder builder1 = new AlertDialog.Builder(marketItemDetail.this);
            builder1.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).setTitle(message2).create();
            builder1.show();
        }
    };

    /**
     * Posts the chosen variant and add-ons to marketAddCart2.php and reacts to the "result"
     * string. Each selected aoID is one entry, joined by "*^*". Options with a chosen index above
     * 0 are added as "*^^*" + "row z^z index", with several joined by "z^^z". Picks ["12","15"],
     * where 12 has {"0":2}, encode as "12*^^*0z^z2*^*15".
     */
    private void addToCart(String itemID) {
        //show the progress bar
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        //get the preference - log detail
        SharedPreferences sharedPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String unm = sharedPreferences.getString("Unm", "");
        String pass = sharedPreferences.getString("Psw", "");
        String additionalArray = "";
        for(int i = 0; i< selectedAddOnArray.size();i++){
            String aoids = selectedAddOnArray.get(i).toString();
            try {
                // A selected add-on with no stored options throws here and is sent as its bare
                // aoID.
                JSONObject jso = jsonAddOnOneOptionSelected.getJSONObject(String.valueOf(selectedAddOnArray.get(i)));
                String selectedOption = "";
                Iterator<String> keys = jso.keys();
                while (keys.hasNext()) {
                    String t = keys.next();
                    Object vObject = jso.get(t);
                    // Index 0 is the default choice and is left out of the encoded options.
                    if(Integer.parseInt(String.valueOf(vObject)) > 0) {
                        if (selectedOption.length() == 0) {
                            selectedOption = t + "z^z" + vObject;
                        } else {
                            selectedOption = selectedOption + "z^^z" + t + "z^z" + vObject;
                        }
                    }
                }
                if(selectedOption.length() > 0) {
                    aoids = aoids + "*^^*" + selectedOption;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(i == 0){
                additionalArray = aoids;
            }else {
                additionalArray = additionalArray + "*^*" + aoids;
            }
        }
        String urlString = "";
        // Only the add-on string is URL-encoded, because it carries the separator characters;
        // itemID and subShop go in unchanged.
        urlString = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "") + "marketAddCart2.php" + "?" +
                "itemID=" + itemID + "&" +
                "subShop=" + sharedPreferences.getString("shopSubType", "")+ "&" +
                "addOn=" + Uri.encode(additionalArray);

        // send the request
        AsyncHttpClient httpClient = new AsyncHttpClient();

        httpClient.post(urlString, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String jresult = new String(response, StandardCharsets.UTF_8);
                String addCartStatus = "";
                try {
                    try {
                        // A reply that is not a JSON object with "result" leaves the status empty,
                        // which fails to parse below and ends in the generic failure dialog.
                        JSONObject obj = new JSONObject(jresult);
                        addCartStatus = obj.getString("result");
                    } catch (JSONException e) {e.printStackTrace();}
                    // A numeric result above 0 is the new cart total and means success; a result
                    // of 0 or below shows nothing. Any text result throws NumberFormatException
                    // and is handled in the catch below.
                    int cartItemTotal = Integer.parseInt(addCartStatus);//if the addition to the cart successes, directly display the number of items stored in the cart
                    if (cartItemTotal > 0) {
                        mCartItemCount = cartItemTotal;// Update the toolbar with the total number of items
                        setupBadge();//Add the total cart item on top of the cart logo
                        if (Objects.equals(buyNowYesOrNot, "Yes")) {//If click boyNowBtn, directly go to the cart
                            buyNowYesOrNot = "No";
                            Intent myIntent = new Intent(marketItemDetail.this, marketCart.class);
                            marketItemDetail.this.startActivity(myIntent);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                            dialog.dismiss();
                        } else {//if click addToClickBtn button, show a dialog with close and go-to-cart buttons
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(marketItemDetail.this);
                            builder1.setMessage(R.string.add_cart_complete_msg)
                                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent myIntent = new Intent(marketItemDetail.this, marketCart.class);
                                            marketItemDetail.this.startActivity(myIntent);
                                            overridePendingTransition(R.anim.enter, R.anim.exit);
                                            dialog.dismiss();
                                        }
                                    }).setTitle(R.string.add_cart_complete_topic_done).create();
                            builder1.show();
                        }
                    }
                }catch (NumberFormatException nfe){
                    // "had" takes the same route as success, buy-now or dialog, but with the
                    // already-in-cart message.
                    if (Objects.equals(addCartStatus, "had")){
                        if (Objects.equals(buyNowYesOrNot, "Yes")) {//If click boyNowBtn, directly go to the cart
                            buyNowYesOrNot = "No";
                            Intent myIntent = new Intent(marketItemDetail.this, marketCart.class);
                            marketItemDetail.this.startActivity(myIntent);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                            dialog.dismiss();
                        } else {//if click addToClickBtn button, show a dialog with close and go-to-cart buttons
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(marketItemDetail.this);
                            builder1.setMessage(R.string.add_cart_complete_msg_added)
                                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent myIntent = new Intent(marketItemDetail.this, marketCart.class);
                                            marketItemDetail.this.startActivity(myIntent);
                                            overridePendingTransition(R.anim.enter, R.anim.exit);
                                            dialog.dismiss();
                                        }
                                    }).setTitle(R.string.add_cart_complete_topic_done).create();
                            builder1.show();
                        }
                    }else if (Objects.equals(addCartStatus, "outofstock")){
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(marketItemDetail.this);
                        builder1.setMessage(R.string.add_cart_complete_msg_outofstock)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).setTitle(R.string.add_cart_complete_topic_fail).create();
                        builder1.show();
                    }
                    else {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(marketItemDetail.this);
                        builder1.setMessage(R.string.add_cart_complete_msg_fail)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).setTitle(R.string.add_cart_complete_topic_fail).create();
                        builder1.show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows add-on class addOnNow in the panel: its prompt, the button labels, the Next button's
     * valid or invalid background computed from the picks already in selectedAddOnArray, and a
     * fresh list of its add-ons. Stepping back therefore shows earlier picks still marked.
     */
    private void addOnViewMove(){
        try {
            selectAddOnTopLabel.setText(jsonAddOn.getJSONObject(addOnNow).getString("selectString"));
            jsonAddOnOneClass = jsonAddOn.getJSONObject(addOnNow).getJSONArray("detail");
            addOnNextBtnLB.setText(R.string.addon_2);
            addOnBacnBtnLB.setText(R.string.addon_1);
            int maxNum = 0, minNum = 0;
            try {
                maxNum = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMaxPick"));
                // Unparsable limits fall back to 0 as in onButtonClickListner.
                minNum = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMinPick"));
            }catch (NumberFormatException e){}
            int selectedCount = 0;
            for(int i = 0; i < jsonAddOnOneClass.length(); i++){
                String aoIDnow = "";
                aoIDnow = jsonAddOnOneClass.getJSONObject(i).getString("aoID");
                if(selectedAddOnArray.contains(aoIDnow)){
                    selectedCount = selectedCount + 1;
                }
            }
            if(selectedCount > maxNum || selectedCount < minNum){
                addOnNextBtnLB.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_6));
            }else {
                addOnNextBtnLB.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_0));
            }
            jsonAddOnOneClass = jsonAddOn.getJSONObject(addOnNow).getJSONArray("detail");
            newsList = new ArrayList<News>();

            for (int i = 0; i < jsonAddOnOneClass.length(); i++) {
                News news = new News();
                JSONObject c = jsonAddOnOneClass.getJSONObject(i);
                news.setItemDetail1(c.getString("aoName"));
                news.setItemDetail2(c.getString("aoDetail"));
                // itemPrice1 carries the row index, and itemDetail13 the aoID the adapter reports
                // through onButtonClickListner.
                news.setItemPrice1(String.valueOf(i));
                news.setItemDetail12(c.getString("aoRemark2"));
                news.setItemDetail13(c.getString("aoID"));
                newsList.add(news);
            }

            adapterAdOn = new marketDetailaddOnAdapter(getApplicationContext() ,R.layout.row_add_on, newsList);
            adapterAdOn.setCustomButtonListner(marketItemDetail.this);
            addOnList1.setAdapter(adapterAdOn);
            // The panel is made visible only after its list is ready; a JSON error leaves it in
            // its previous state.
            selectAddOnParent.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves past the current class only when its pick count lies within [aocMinPick, aocMaxPick].
     * On the last class (addOnNow == addOnMax - 1) it sends the cart request and hides the panel
     * without going through checkBeforeBuy; otherwise it shows the next class. An out-of-range
     * count does nothing beyond the background shown earlier.
     */
    public void addOnNextBtnAction(View view){
            try {
                if (addOnNow < addOnMax) {
                    int maxNum = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMaxPick"));
                    int minNum = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMinPick"));
                    int selectedCount = 0;
                    for (int i = 0; i < jsonAddOnOneClass.length(); i++) {
                        String aoIDnow = "";
                        aoIDnow = jsonAddOnOneClass.getJSONObject(i).getString("aoID");
                        if (selectedAddOnArray.contains(aoIDnow)) {
                            selectedCount = selectedCount + 1;
                        }
                    }
                    if (!(selectedCount > maxNum || selectedCount < minNum)) {
                        if (addOnNow == (addOnMax - 1)) {
                            addToCart(selectedItemToBuyID);
                            selectAddOnParent.setVisibility(View.GONE);
                        } else {
                            addOnNow = addOnNow + 1;
                            addOnViewMove();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }
    /**
     * On the first class Back closes the panel; on a later one it shows the previous class. Picks
     * are kept either way.
     */
    public void addOnBacnBtnAction(View view){
        if (addOnNow == 0) {
            selectAddOnParent.setVisibility(View.GONE);
        } else if (addOnNow > 0) {
            addOnNow = addOnNow - 1;
            addOnViewMove();
        }
    }
    /**
     * Closes the option panel and redraws the add-on rows so they reflect the options just chosen.
     */
    public void aoOBackAction(View view){
        aooParent.setVisibility(View.GONE);
        adapterAdOn.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // the menu is inflated into the toolbar in onCreate
        return true;
    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
