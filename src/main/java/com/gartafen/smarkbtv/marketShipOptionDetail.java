/*
 * Shows the details the user must or may enter for one shipping type, checks that required ones
 * are filled, stores every answer, and opens an order confirmation screen with an order-creation
 * link. onCreate parses the shipping JSON passed in the intent and picks the array for the
 * selected shipping type. makeShipTable turns that array's entries into rows of a
 * marketShipOptionDetailAdapter. completeFill, a click handler, reads each row's input back in the
 * same index order, saves it under a per-type key that the adapter reloads, and builds the query
 * string. A global layout listener watches the window height and raises the list's bottom margin
 * while the soft keyboard is open.
 */
package com.gartafen.smarkbtv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class marketShipOptionDetail  extends AppCompatActivity implements AsyncResponse {

    private static final String TAG = "cartList";

    private BottomNavigationView bottomNavigationView;
    ProgressDialog dialog;
    TextView topic;
    ListView list;
    ListView seachOptionlist1;
    ListView seachOptionlist2;
    Toolbar toolbar;
    SearchView user_search;
    MenuItem searchItem;
    RelativeLayout searchOptionView;
    TextView textCartItemCount;

    TextView subTotalPrice;
    TextView subTotalCurr;
    String paymentRequest;
    String comeInCoupon = "";
    String comeInPromotionCode = "";

    searchOptionAdapter adapterSearch;
    marketShipOptionDetailAdapter adapter;
    ArrayList<News> newsList;
    ArrayList<News> filteredNewsList;

    String pass;
    String unm;
    String comeInArray;

    JSONArray jArray;
    JSONArray jArrayOrg;
    /**
     * The array the rows are built from; row position i in the list corresponds to element i here,
     * and completeFill relies on that.
     */
    JSONArray jsonShippingOption;
    String removingItem = "No";
    String shopName;
    String selectedShippingType;
    int joinCount = 0;
    int mCartItemCount = 0;
    int pageNum = 1;
    public final static String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public final static String EXTRA_itemID = "com.newthinktank.myfristapp.message";

    /**
     * True while the keyboard is taken to be open, so the show and hide actions each run once per
     * change rather than on every layout pass.
     */
    boolean openKeyBoardOrNot = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shipping_select2);

        filteredNewsList = new ArrayList<News>();
        // Created empty before parsing so that, if parsing throws a JSONException, makeShipTable
        // and completeFill loop zero times instead of reading a null array.
        jsonShippingOption = new JSONArray();
        // Get the message from the intent
        Intent intent = getIntent();
        comeInArray = intent.getStringExtra("shipOption");
        selectedShippingType = intent.getStringExtra("selectedShippingType");
        paymentRequest = intent.getStringExtra("paymentRequest");
        comeInCoupon = intent.getStringExtra("comeInCoupon");
        comeInPromotionCode = intent.getStringExtra("comeInPromotionCode");

        try {
            // The incoming array is read by index: element 3 maps each shipping type to its list
            // of detail fields, and element 1 supplies the deliveryHow text shown above the list.
            jArrayOrg = new JSONArray(comeInArray);

            jsonShippingOption = jArrayOrg.getJSONObject(3).getJSONArray(selectedShippingType);

            TextView shopTXT = findViewById(R.id.textView46);
            shopTXT.setText(jArrayOrg.getJSONObject(1).getString("deliveryHow"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();

        list = findViewById(R.id.shipOptionList);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
            }
        });


        //keyboard animation
        initKeyBoardListener();
        makeShipTable();
    }

    private void makeShipTable() {

        // A fresh list is built on each call; the adapter created below also receives
        // selectedShippingType so it can preload the answers completeFill saved for this type.
        newsList = new ArrayList<News>();
        //adding the values into the list
        for (int i = 0; i < jsonShippingOption.length(); i++) {
            News news = new News();
            JSONObject jsonObject = null;

            try {

                jsonObject = jsonShippingOption.getJSONObject(i);

                // inforName becomes the row label, and inforMust becomes the flag that both the
                // adapter and completeFill compare with "Yes".
                news.setItemDetail1(jsonObject.getString("inforName"));
                news.setItemDetail2(jsonObject.getString("inforMust"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The News is added even when a key is missing, so the list keeps one row per JSON
            // element and positions stay aligned with jsonShippingOption.
            newsList.add(news);
        }

        //init the adapter
        adapter = new marketShipOptionDetailAdapter(getApplicationContext(), R.layout.row_shipping_option2, newsList, selectedShippingType);

        //attaching the adapter to the list
        list.setAdapter(adapter);
    }


    @Override
    public void processFinish(StringBuilder result, String parameter) {
        // Callback from the network task; its only action here is closing the progress dialog.
        dialog.dismiss();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent in step with the newest intent before it is handled.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public boolean onClose() {
        return false;
    }

    /**
     * Shows an alert with a title, a message and one Close button, which only dismisses the alert.
     */
    public void nonetwork(){
        //alert while no network
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        dialog1.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title)
                .create();
        alt_bld.show();
    }

    public void completeFill(View view) {

        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        JSONObject objsArr = new JSONObject();
        String canPass = "Yes";
        String inforStr5 = "";

        for (int i = 0; i < jsonShippingOption.length(); i++) {
            try {

                // getViewByPosition returns the on-screen row when it is visible, or else a row
                // freshly bound by the adapter whose EditText text comes from the adapter's stored
                // answers, so the answers of off-screen rows are still read.
                View tmp = getViewByPosition(i, list);
                TextView aInfor = tmp.findViewById(R.id.shipDetail1);
                EditText aInfor2 = tmp.findViewById(R.id.shipInput);
                String inforInput = String.valueOf(aInfor2.getText());

                // This key matches the one the adapter's constructor reads; for example, type A at
                // row 2 gives ship_fill_A_2, so the answer reappears the next time this screen
                // opens for the same type.
                String aSaveStr = "ship_fill_" + selectedShippingType + "_" + i;

                SharedPreferences loginInfor = getSharedPreferences("Login", MODE_PRIVATE);
                SharedPreferences.Editor editor0 = loginInfor.edit();
                // The answer is saved before validation, so partial input is kept even when the
                // order is blocked below.
                editor0.putString(aSaveStr, inforInput);
                editor0.commit();

                String neededStr = jsonShippingOption.getJSONObject(i).getString("inforMust");
                int ii = i + 1;
                String paramName = "&orderInforNeeded" + ii + "=";
                // Each new parameter is prepended and numbering starts at 1, so with three rows
                // the string ends as
                // &orderInforNeeded3=...&orderInforNeeded2=...&orderInforNeeded1=...
                inforStr5 = paramName + encodeParam(inforInput) + inforStr5;

                // A required field (inforMust exactly "Yes") left empty blocks the order and turns
                // its label red; the loop carries on, so every empty required label gets marked.
                if (Objects.equals(neededStr, "Yes") && inforInput.length() == 0) {
                    canPass = "No";
                    aInfor.setTextColor(getResources().getColor(R.color.red80));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        //make order!!!!!!!!!!!!!!

        SharedPreferences loginInfor = getSharedPreferences("Login", MODE_PRIVATE);
        String madeLink;
        // The link is built and the confirmation screen started only when no required field was
        // empty; otherwise the user stays here.
        if (Objects.equals(canPass, "Yes")) {
            //build the order link
            String langCht = "stringEng";
            // The language parameter is stringChi only when the saved lang preference is exactly
            // "zh", and stringEng in every other case, an unset preference included.
            if (getSharedPreferences("Login", MODE_PRIVATE).getString("lang", "").equals("zh")) {
                langCht = "stringChi";
            }

            // The base address comes from the saved severLink preference, and each value appended
            // after it passes through encodeParam.
            madeLink = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "marketOrderCreate.php?payForWhat=shop&languge=" + langCht + "&orderShipID=" + encodeParam(selectedShippingType) + "&subShop=" + encodeParam(loginInfor.getString("shopSubType", "")) + "&coupon=" + encodeParam(comeInCoupon) + "&promotionCode=" + encodeParam(comeInPromotionCode) + inforStr5;

            Intent intent = new Intent(this, marketShopConfirm.class);
            intent.putExtra("madeLink", madeLink);
            intent.putExtra("paymentRequest", paymentRequest);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);

        }


    }

    /**
     * String.valueOf turns a null value into the text "null", so a missing extra such as the
     * coupon is sent as that word. UTF-8 is a charset Java requires, so the unencoded fallback
     * only satisfies the checked exception.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public View getViewByPosition(int pos, ListView listView) {
        // Visible rows are the ListView's children, indexed from the first visible position. For
        // example, first visible 4 with 5 children covers positions 4 to 8, so position 6 is child
        // 2. Position 10 is instead built by the adapter with no recycled view and is not attached
        // to the list.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    //when keyboard shows, ajust layout

    private void initKeyBoardListener() {
        // Min keyboard height，150以上才看作是键盘显示

        // Top-level window decor view.
        final View decorView = getWindow().getDecorView();
        // Register global layout listener.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Retrieve visible rectangle inside window.
                    private final Rect windowVisibleDisplayFrame = new Rect();
                    // Zero until the first layout pass, so that pass only records the height.
                    private int lastVisibleDecorViewHeight;

                    @Override
                    public void onGlobalLayout() {
                        decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                        final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();
                        // Decide whether keyboard is visible from changing decor view height.
                        if (lastVisibleDecorViewHeight != 0) {
                            // A drop of more than 150 pixels counts as the keyboard opening, and a
                            // rise of more than 150 as it closing; for example, 1800 falling to
                            // 1000 opens it. The threshold is raw pixels, not scaled by density.
                            if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
                                if (!openKeyBoardOrNot) {
                                    openKeyBoardOrNot = true;
                                    keyBoardShowAction(list, "Show");
                                }
                            } else if (lastVisibleDecorViewHeight + 150 < visibleDecorViewHeight) {
                                if (openKeyBoardOrNot) {
                                    openKeyBoardOrNot = false;
                                    keyBoardShowAction(list, "Hide");
                                }
                            }
                        }
                        // Save current decor view height for the next call.
                        lastVisibleDecorViewHeight = visibleDecorViewHeight;
                    }
                });
    }

    private void keyBoardShowAction(View view, String type) {

        ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) view.getLayoutParams();

        if (Objects.equals(type, "Show")) {

            // botMargin is only a key for reading the value back in the update listener, and no
            // property of that name is set. The margin runs from 70 dp to 350 dp, which is 140 to
            // 700 pixels at density 2.
            PropertyValuesHolder pvhInt = PropertyValuesHolder.ofInt("botMargin",
                    (int) (getResources().getDisplayMetrics().density * 70.0F),
                    (int) (getResources().getDisplayMetrics().density * 350.0F));

            final ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(pvhInt);


            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {

                    // Each frame reapplies the params through the nameINputView layout, so the
                    // list shrinks as the margin grows.
                    ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    layoutParams2.bottomMargin = (int) animation.getAnimatedValue("botMargin");

                    ConstraintLayout layout = findViewById(R.id.nameINputView);

                    layout.updateViewLayout(view, layoutParams2);


                }
            });


            valueAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {

                }
            });


            // The margin grows over one second; the end listener is empty.
            valueAnimator.setDuration(1000).start();
        } else {

            // Hiding snaps straight back to the 70 dp resting margin with no animation.
            layoutParams3.bottomMargin = (int) (getResources().getDisplayMetrics().density * 70.0F);
            view.setLayoutParams(layoutParams3);

        }
    }

}
