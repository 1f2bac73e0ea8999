/*
 * Runs the sign-up and login screen. On a normal start it probes a primary server, then a backup,
 * stores the working base URL and the server's settings in the "Login" SharedPreferences, and
 * decides whether to show the phone/email entry or go straight to a home screen. For a new login,
 * the user enters a phone number or email, accepts the terms and requests a six-digit code. The
 * code is typed into six one-character boxes, and the verification reply decides between walking
 * through server-supplied registration questions and greeting a known member. State moves through
 * fields such as loginTypeSelectedInBoth, selectedPlaceNumber, jsonRegQuestion, questionCount and
 * regQuestionAns, and through the "Login" preferences. Panels slide on and off screen through
 * translate animations combined with padding changes. Server replies arrive either in
 * AsyncHttpClient callbacks or in processFinish, keyed by a function code.
 */
package com.gartafen.smarkbtv;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class member_Join extends AppCompatActivity implements AsyncResponse {

    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name2 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_picture = "com.newthinktank.myfristapp.message";
    private static final String TAG = "memberjoin";
    ImageButton langEng;
    ImageButton langChi;
    ImageButton langChiCi;

    EditText tf1;
    EditText tfcode1;
    EditText tfcode2;
    EditText tfcode3;
    EditText tfcode4;
    EditText tfcode5;
    EditText tfcode6;
    Button getCodebutton;




    ProgressBar bar;
    TextView langChiCiLB;
    ImageView headIcon;
    TextView headText1;
    TextView headText2;
    Button goButton;

    ProgressDialog dialog;
    ConstraintLayout verifyView;
    ConstraintLayout phoneINputParent1;
    ConstraintLayout phoneINputParent2;
    ConstraintLayout nameINputView;
    EditText nameINputtext1;
    TextView nameINputtext2;

    ConstraintLayout nameINputTextParent;
    ImageButton goSubmitNamebutton;
    TextView verifyresult;
    TextView topic;
    SearchView user_search;
    ListView list;
    ListView seachOptionlist1;
    ArrayList<News> newsList;
    ArrayList<News> newsListSearchOption1;
    ArrayList<News> adapterLoginTypeArray;
    member_Join_loginType_Adapter adapterLoginTypeh;
    member_Join_sms_Adapter adapterSearch;
    ConstraintLayout picktypeCon;
    ImageButton pickBtn1;
    ImageButton pickBtn2;
    /**
     * Holds the value chosen with the picker buttons for the current question. handleQuestionMove
     * resets it to empty, and submitName accepts a picker answer only when it is non-empty.
     */
    String selectedTypeWord;
    TextView pickTypeLB1;
    TextView pickTypeLB2;
    /**
     * Registration questions taken from the "var" array of the registration reply. Each element is
     * read for "type", "string", "var1", "var2", "varStdString1" and "varStdString2", and
     * questionCount indexes into it.
     */
    JSONArray jsonRegQuestion;

    RelativeLayout searchOptionView;
    JSONArray jArray;
    JSONArray jArraySearchOption1;

    String comeInString;
    String unm;
    String pass;
    private BottomNavigationView bottomNavigationView;
    /**
     * Value of the "loginOrOpen" intent extra. "login" skips the server probe in onCreate.
     */
    String comeToLogInOrOpening;
    /**
     * Index of the question now on screen. It is set to 0 after verification of a new member and
     * advanced by submitName once an answer is accepted.
     */
    int questionCount;
    /**
     * Answers in question order. updateNameAction sends index 0 as var1 and joins the rest into
     * otherInfo.
     */
    ArrayList regQuestionAns;
    /**
     * Screen height in pixels, captured in onCreate. scheduleHide, scheduleShow and scheduleBack
     * use it as the vertical distance that moves a panel fully off or onto the screen.
     */
    float height;
    /**
     * The six code characters joined together. After a successful verification it is saved as
     * "Psw".
     */
    String verifyCodeInput;
    int joinCount = 0;

    MenuItem searchItem;

    int mCartItemCount = 0;
    TextView textCartItemCount;
    Array selectedStaff;
    String selectedStaffID;
    /**
     * Screen width in pixels. It is used for the sideways slides between the verification panel
     * and the question panel, and between questions.
     */
    float width;
    ImageButton clickToChangeLoginTypeBtn;
    TextView clickToChangeLoginTypeLB;

    ConstraintLayout smsHeadParentView;
    ConstraintLayout loginTypeParent;
    TextView smsPlaceSelectedLB;
    /**
     * Dialling prefix taken from the "placeSelect" list. smsSetting fills it with the first entry
     * while it is empty, and picking a login type or toggling the type clears it so the default is
     * chosen again.
     */
    String selectedPlaceNumber = "";
    Button smsPickBtn;
    /**
     * True while the place list panel is up. onBackPressed closes that panel first, and the
     * keyboard listener leaves the phone panel shifted while it is true.
     */
    boolean smsShowingOrNot;
    /**
     * Each tfcodeNempty flag drops to false in beforeTextChanged and returns to true 100 ms after
     * afterTextChanged. The delete press that just emptied a box therefore does not also clear and
     * focus the previous box; only a later delete on a box that was already empty moves back.
     */
    Boolean tfcode2empty = true;
    Boolean tfcode3empty = true;
    Boolean tfcode4empty = true;
    Boolean tfcode5empty = true;
    Boolean tfcode6empty = true;
    int pageNum = 1;
    /**
     * True while the verification panel is on screen, so that onBackPressed slides that panel away
     * before anything else.
     */
    Boolean verifyViewIndex = false;
    Boolean nameINputIndex = false;

    /**
     * Set by the global layout listener whenever it decides that the soft keyboard opened or
     * closed.
     */
    boolean keyBoardShow;

    /**
     * Set true when tf1 is touched and reset by readRegAction and onBackPressed.
     * keyBoardShowAction moves the phone panel only while it is true, so the keyboard opened for
     * the code boxes or question fields does not shift that panel.
     */
    boolean whichTFupKeyboard;

    ImageButton langEng_inBoth;
    ImageButton langChi_inBoth;

    /**
     * Name returned by verification. "user" or an empty value marks a new member who must answer
     * the registration questions. nameShow reads it to decide whether to continue to the home
     * screen.
     */
    String memberName = "";

    /**
     * Login type picked on this screen ("Email" or "SMS") when the server type is "Both", or
     * toggled by changeTypeClick. While non-empty it replaces the stored "loginType" in every type
     * check, because the stored value is then left as the empty string.
     */
    String loginTypeSelectedInBoth = "";


    /**
     * Copied from the notice reply's "logInRequest". goHomeView asks the server for admin approval
     * first when this is "Yes".
     */
    String notisLogInRequest;

    ListView loginTypelist;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The screen size is read before the layout is inflated, because scheduleHide later in
        // this method needs height to push panels off screen.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        bar = findViewById(R.id.progressBar2);

        langEng = findViewById(R.id.imageButton5);
        langChi = findViewById(R.id.imageButton6);
        langChiCi = findViewById(R.id.imageButton19);
        langChiCiLB = findViewById(R.id.textView36);
        phoneINputParent1 =findViewById(R.id.phoneParent);
        phoneINputParent2 =findViewById(R.id.lenCon);
        nameINputView = findViewById(R.id.nameINputView);
        nameINputtext1 =findViewById(R.id.codeinput7);
        nameINputtext2 =findViewById(R.id.verifiresult2);
        nameINputTextParent = findViewById(R.id.verInput77);

        verifyView =findViewById(R.id.verifiView);
        verifyresult=findViewById(R.id.verifiresult);

        tf1=findViewById(R.id.namrtftf);
        getCodebutton=findViewById(R.id.gecodebuton);
        tfcode1=findViewById(R.id.codeinput1);
        tfcode2=findViewById(R.id.codeinput2);
        tfcode3=findViewById(R.id.codeinput3);
        tfcode4=findViewById(R.id.codeinput4);
        tfcode5=findViewById(R.id.codeinput5);
        tfcode6=findViewById(R.id.codeinput6);

        goSubmitNamebutton = findViewById(R.id.imageButton7);

        picktypeCon = findViewById(R.id.picktypeCon) ;
        pickBtn1 = findViewById(R.id.imageButton52);
        pickBtn2 = findViewById(R.id.imageButton62);
        pickTypeLB1 = findViewById(R.id.textView252);
        pickTypeLB2 = findViewById(R.id.textView262);

        smsPlaceSelectedLB = findViewById(R.id.smsplaceSelected);

        smsPickBtn = findViewById(R.id.smsPickBtn);
        smsHeadParentView = findViewById(R.id.smsHeadParentView);
        loginTypeParent = findViewById(R.id.loginTypeParentView);
        langEng_inBoth = findViewById(R.id.imageButton5_2);
        langChi_inBoth = findViewById(R.id.imageButton6_2);
        // The login type chooser stays hidden until openingCheck2 finds the stored login type
        // "Both" with no saved credentials.
        loginTypeParent.setVisibility(View.GONE);
        clickToChangeLoginTypeLB = findViewById(R.id.textView9);
        clickToChangeLoginTypeBtn = findViewById(R.id.imageButton14);
        TextView templb = findViewById(R.id.textView8_temp);

        String appID;
        // Only when the appID string resource equals "032" do the change-type button, its label
        // and the contact text stay visible; for any other appID all three are hidden.
        appID = getResources().getString(R.string.appID);
        if(appID.equals("032")){
            templb.setText("Tel: 5550 0100 WhatsApp: 5550 0101");
        }else{
            clickToChangeLoginTypeLB.setVisibility(View.GONE);
            clickToChangeLoginTypeBtn.setVisibility(View.GONE);
            templb.setVisibility(View.GONE);
        }

        // The simplified-Chinese button stays hidden unless "showSimChiBtn" holds a non-empty JSON
        // object, which makeAppVeraible stores when the server marks that setting open. A missing
        // or empty preference makes the JSONObject constructor throw, the catch only logs, and the
        // button stays hidden.
        langChiCi.setVisibility(View.GONE);
        langChiCiLB.setVisibility(View.GONE);
        SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
        try {
            JSONObject jsonShowSimChiBtn = new JSONObject(sh.getString("showSimChiBtn", ""));
            if(jsonShowSimChiBtn.length() > 0){
                langChiCi.setVisibility(View.VISIBLE);
                langChiCiLB.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every input starts unfocusable so no keyboard opens on launch. The touch listener on tf1
        // makes all of them focusable again at once.
        tf1.clearFocus();
        tfcode1.clearFocus();
        tfcode2.clearFocus();
        tfcode3.clearFocus();
        tfcode4.clearFocus();
        tfcode5.clearFocus();
        tfcode6.clearFocus();
        nameINputtext1.clearFocus();

        tf1.setFocusable(false);
        tfcode1.setFocusable(false);
        tfcode2.setFocusable(false);
        tfcode3.setFocusable(false);
        tfcode4.setFocusable(false);
        tfcode5.setFocusable(false);
        tfcode6.setFocusable(false);
        nameINputtext1.setFocusable(false);

        initKeyBoardListener();

        seachOptionlist1 = findViewById(R.id.smsplacelist);
        loginTypelist = findViewById(R.id.loginTypelist);
        jArraySearchOption1 = new JSONArray();
        newsListSearchOption1 = new ArrayList<News>();


        getCodebutton.setVisibility(View.GONE);

        bar.setVisibility(View.GONE);

        regQuestionAns = new ArrayList();

        // Returning false lets the EditText still process the touch, so focus and the cursor work
        // normally after focus is re-enabled here.
        tf1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                whichTFupKeyboard = true;
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);

                tfcode1.setFocusable(true);
                tfcode1.setFocusableInTouchMode(true);
                tfcode2.setFocusable(true);
                tfcode2.setFocusableInTouchMode(true);
                tfcode3.setFocusable(true);
                tfcode3.setFocusableInTouchMode(true);
                tfcode4.setFocusable(true);
                tfcode4.setFocusableInTouchMode(true);
                tfcode5.setFocusable(true);
                tfcode5.setFocusableInTouchMode(true);
                tfcode6.setFocusable(true);
                tfcode6.setFocusableInTouchMode(true);
                nameINputtext1.setFocusable(true);
                nameINputtext1.setFocusableInTouchMode(true);

                return false;

            }

        });

        // The get-code button is shown only once the entry looks complete. For SMS that means 8 or
        // more characters, so "1234567" hides it and "12345678" shows it. For Email the text must
        // match the pattern below. When the type is neither, visibility is left unchanged.
        tf1.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
                String loginType = "";
                // The stored type is consulted only when no type was picked on this screen, and
                // the picked type wins otherwise.
                if(loginTypeSelectedInBoth.length() == 0){
                    loginType = sh.getString("loginType", "");
                }
                if(Objects.equals(loginType, "SMS") || loginTypeSelectedInBoth.equals("SMS")){
                    if(s.length() >= 8){
                        getCodebutton.setVisibility(View.VISIBLE);
                    }else{
                        getCodebutton.setVisibility(View.GONE);
                    }
                }
                if(Objects.equals(loginType, "Email") || loginTypeSelectedInBoth.equals("Email")){
                    Pattern m = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
                    Matcher mt = m.matcher(s);
                    if(mt.matches()){
                        getCodebutton.setVisibility(View.VISIBLE);
                    }else{
                        getCodebutton.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The keyboard GO action starts the terms dialog only with at least 8 characters, whatever
        // the login type. The action is consumed either way, so a shorter entry leaves the
        // keyboard as it is.
        tf1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if(v.length()>=8){
                        getCodeAction();
                    }
                    return true;
                }
                return false;
            }
        });

        // One LengthFilter instance, shared by all six boxes, caps each box at one character. The
        // text watchers rely on that, treating a length of 1 as "box filled, move on".
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(1);
        tfcode1.setFilters(filterArray);
        tfcode2.setFilters(filterArray);
        tfcode3.setFilters(filterArray);
        tfcode4.setFilters(filterArray);
        tfcode5.setFilters(filterArray);
        tfcode6.setFilters(filterArray);

        tfAddlisten();

        getSupportActionBar().hide();

        // The verification, question and place-list panels start pushed down by the screen height,
        // ready for scheduleShow or nameShow to bring them in.
        scheduleHide(verifyView);
        scheduleHide(nameINputView);
        scheduleHide(smsHeadParentView);

        Intent intent = getIntent();
        comeToLogInOrOpening = intent.getStringExtra("loginOrOpen");

        SharedPreferences.Editor edt = sh.edit();

        // When "shopSubType" is missing or empty it is written as an empty string, so the key
        // exists afterwards with the same value readers get by default.
        if (sh.getString("shopSubType", "").equals("")) {
            edt.putString("shopSubType", "");
            edt.commit();
        }
        // Applies a background colour saved on an earlier run before the server answers.
        // getopenMsgAction applies it again after storing fresh settings.
        makeAppVeraibleInThisView();


        // Objects.equals treats a missing extra (null) as "not login", so the full server check
        // runs whenever the extra is absent or holds any other value.
        if(Objects.equals(comeToLogInOrOpening, "login")){
            openingCheck2("Yes");
        }else{
            openingCheck();
        }


    }

    /**
     * Chooses the language on first run ("zh" when the device language is zh, otherwise "en"),
     * updates the language icons and applies the locale. It then hides the phone inputs until the
     * server reply decides what to show, and starts probing the primary server with function code
     * "6". The Boolean result is false in every case.
     */
    private Boolean openingCheck(){

        SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor edt = sh.edit();
        if(sh.getString("lang","").equals("")){
            if(Objects.equals (Locale.getDefault().getLanguage(), "zh")){
                edt.putString("lang", "zh");
                edt.commit();
            }else{
                edt.putString("lang", "en");
                edt.commit();
            }
        }
        if(sh.getString("lang","").equals("zh")){
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
        }else if(sh.getString("lang","").equals("zh_cn")){
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
        }else{
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
        }
        // The stored "zh_cn" is split into language "zh" and country "cn", so setLocale rebuilds
        // the same "zh_cn" string and a Locale with a country part.
        if(sh.getString("lang","").equals("zh_cn")){
            setLocale("zh", "cn");
        }else{
            setLocale(sh.getString("lang","en"), "");
        }

        String Unm = sh.getString("Unm","");
        String Psw = sh.getString("Psw","");
        phoneINputParent1.setVisibility(View.GONE);
        phoneINputParent2.setVisibility(View.GONE);


        serverSelect(getString(R.string.link1), "6");
        return false;
    }

    /**
     * With "Yes", saved credentials are checked. When "Unm" and "Psw" are both non-empty the user
     * goes home, subject to approval. When either is empty, the login-type chooser is shown for
     * "Both" or the phone inputs for any other type. Any value other than "Yes" goes home
     * directly. handLogInTypeWord runs first so the hint, input type and lists match the stored
     * type.
     */
    private Boolean openingCheck2(String logInRequest){
        if(logInRequest.equals("Yes")){
            SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
            String Unm = sh.getString("Unm","");
            String Psw = sh.getString("Psw","");
            String loginType = sh.getString("loginType", "");

            handLogInTypeWord();

            if(Unm.equals("") || Psw.equals("")) {
                if(loginType.equals("Both")){
                    loginTypeParent.setVisibility(View.VISIBLE);
                    phoneINputParent1.setVisibility(View.GONE);
                    phoneINputParent2.setVisibility(View.GONE);
                }else{
                    phoneINputParent1.setVisibility(View.VISIBLE);
                    phoneINputParent2.setVisibility(View.VISIBLE);
                }
            }else{
                phoneINputParent1.setVisibility(View.GONE);
                phoneINputParent2.setVisibility(View.GONE);
                goHomeView(true);
            }
        }else {
            goHomeView(true);
        }
        return false;
    }


    /**
     * Records the answer to the current question. A picker question needs a button choice, and a
     * string or number question needs non-empty text. Any other type, or a question whose type
     * cannot be read (checkType stays null), counts as answered without adding an answer. An
     * accepted answer advances questionCount: past the last question updateNameAction runs,
     * provided regQuestionAns holds one answer per question (for example 3 and 3); otherwise the
     * next question slides in.
     */
    public void submitName(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // Any non-empty tempMsg means "not answered" and leads to the reminder dialog; clearing it
        // marks the answer as accepted.
        String tempMsg = "Not to Go";
        String checkType = null;
        try {
            checkType = jsonRegQuestion.getJSONObject(questionCount).getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(Objects.equals(checkType, "picker")){
            if(selectedTypeWord.length() > 0){
                regQuestionAns.add(selectedTypeWord);
                tempMsg = "";
            }
        }else if(Objects.equals(checkType, "string") || Objects.equals(checkType, "number")){
            if(nameINputtext1.getText().toString().length() > 0){
                regQuestionAns.add(nameINputtext1.getText().toString());
                tempMsg = "";
            }
        }else{
            tempMsg = "";
        }

        if(tempMsg.length() == 0){
            questionCount++;
            if(questionCount >= jsonRegQuestion.length()){
                if(regQuestionAns.size() == jsonRegQuestion.length()){
                    updateNameAction();
                }
            }else{
                handleQuestionMove();
            }
        }else{
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(R.string.please_fill_requested_information)
                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface InfoForAction, int id) {
                        }
                    })
                    .setTitle(R.string.Reminder)
                    .create();
            alert.show();
        }
    }

    /**
     * Chains the six code boxes. A filled box moves focus to the next, a delete on an empty box
     * clears and focuses the previous one, and filling the sixth box triggers verifyAction. The
     * first box has no key listener because there is no box before it.
     */
    private void tfAddlisten(){

        tfcode1.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    tfcode2.requestFocus();
                }

            }
        });

        tfcode2.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Posted 100 ms after the edit, so key events for the same delete press are
                // handled while the flag is still false.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        tfcode2empty = true;
                    }
                }, 100);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tfcode2empty = false;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    tfcode3.requestFocus();
                }

            }
        });

        // The listener returns false, so the key event still reaches the EditText after the jump
        // back.
        tfcode2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (tfcode2.getText().toString().length() == 0 && tfcode2empty) {
                    // Pressed backspace but text field is empty!
                    if(keyCode == KeyEvent.KEYCODE_DEL){
                        tfcode1.setText("");
                        tfcode1.requestFocus();

                    }

                }
                return false;
            }
        });

        tfcode3.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        tfcode3empty = true;
                    }
                }, 100);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tfcode3empty = false;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    tfcode4.requestFocus();
                }

            }
        });

        tfcode3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (tfcode3.getText().toString().length() == 0 && tfcode3empty) {
                    // Pressed backspace but text field is empty!
                    if(keyCode == KeyEvent.KEYCODE_DEL){
                        tfcode2.setText("");
                        tfcode2.requestFocus();

                    }

                }
                return false;
            }
        });

        tfcode4.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        tfcode4empty = true;
                    }
                }, 100);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tfcode4empty = false;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    tfcode5.requestFocus();
                }

            }
        });

        tfcode4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (tfcode4.getText().toString().length() == 0 && tfcode4empty) {
                    // Pressed backspace but text field is empty!
                    if(keyCode == KeyEvent.KEYCODE_DEL){
                        tfcode3.setText("");
                        tfcode3.requestFocus();

                    }

                }
                return false;
            }
        });

        tfcode5.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        tfcode5empty = true;
                    }
                }, 100);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tfcode5empty = false;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    tfcode6.requestFocus();
                }

            }
        });

        tfcode5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (tfcode5.getText().toString().length() == 0 && tfcode5empty) {
                    // Pressed backspace but text field is empty!
                    if(keyCode == KeyEvent.KEYCODE_DEL){
                        tfcode4.setText("");
                        tfcode4.requestFocus();

                    }

                }
                return false;
            }
        });

        tfcode6.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        tfcode6empty = true;
                    }
                }, 100);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tfcode6empty = false;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The sixth box calls verifyAction instead of moving focus; verifyAction checks
                // all six boxes itself.
                if (s.length() == 1) {
                    verifyAction();
                }

            }
        });

        tfcode6.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (tfcode6.getText().toString().length() == 0 && tfcode6empty) {
                    // Pressed backspace but text field is empty!
                    if(keyCode == KeyEvent.KEYCODE_DEL){
                        tfcode5.setText("");
                        tfcode5.requestFocus();

                    }

                }
                return false;
            }
        });

    }

    /**
     * Sends the code only when each of the six boxes holds exactly one character; with any box
     * empty nothing happens. The boxes are joined in order, so 1,2,3,4,5,6 becomes "123456". The
     * server's JSON reply, first object with a "name", marks success: the credentials are saved,
     * the device is registered for push, and either the questions start or a known member is
     * greeted.
     */
    private void verifyAction(){

        if(tfcode1.getText().toString().length() == 1 && tfcode2.getText().toString().length() == 1
            && tfcode3.getText().toString().length() == 1 && tfcode4.getText().toString().length() == 1
            && tfcode5.getText().toString().length() == 1 && tfcode6.getText().toString().length() == 1){

            verifyCodeInput = tfcode1.getText().toString()
                    + tfcode2.getText().toString()
                    + tfcode3.getText().toString()
                    + tfcode4.getText().toString()
                    + tfcode5.getText().toString()
                    + tfcode6.getText().toString();

            bar.setVisibility(View.VISIBLE);
            String lang = "";
            final SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
            // Only "zh" picks the Chinese strings; "zh_cn", "en" and anything else send
            // "stringEng".
            if (sh.getString("lang", "").equals("zh"))
            {
                lang = "stringChi";
            } else{
                lang = "stringEng";
            }

            // The device's ANDROID_ID travels with the code as memberPhoneId.
            String memberPhoneId =Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String url;
            url = String.format(sh.getString("severLink","")+"memVerify.php?memberName="+handPlaceAndPHoneNumber()+"&verfyCode="+verifyCodeInput+"&languge="+lang+"&memberPhoneId="+memberPhoneId);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url,new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // called before request is started
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    bar.setVisibility(View.GONE);
                    String str = new String(response, StandardCharsets.UTF_8);
                    JSONArray jsonArray;
                    try {
                        // Any body that is not a JSON array whose first object has "name" falls
                        // into the catch. There the raw body, with double spaces removed, is shown
                        // as the message and the boxes are cleared for another try.
                        jsonArray = new JSONArray(str);

                        JSONObject objJson = jsonArray.getJSONObject(0);
                        memberName = objJson.getString("name");

                        verifyresult.setText(getString(R.string.Verification_is_completed));

                        SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
                        SharedPreferences.Editor edt = sh.edit();
                        // These credentials are later posted as memberName and loginPW by
                        // updateNameAction, regNotification and checkAdminApproveToGo, and
                        // openingCheck2 treats them being present as "already logged in".
                        edt.putString("Unm",handPlaceAndPHoneNumber());
                        edt.putString("Psw",verifyCodeInput);
                        edt.commit();

                        // Credentials are saved just before this call, so regNotification sends an
                        // empty function value instead of "noAccountUser".
                        regNotification("");

                        // A name of "user" or an empty name marks a new member, who goes through
                        // the questions from index 0. Any other name is shown as a read-only
                        // welcome, and nameShow's end handler then goes home after 800 ms.
                        if(memberName.equals("user") || memberName.length() == 0) {
                            tf1.setFocusable(false);

                            questionCount = 0;
                            handleQuestionMove();

                        }else{

                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            picktypeCon.setVisibility(View.GONE);
                            goSubmitNamebutton.setVisibility(View.GONE);
                            nameINputtext1.setText(memberName);
                            nameINputtext1.setFocusable(false);
                            nameINputtext1.setTextColor(Color.WHITE);
                            nameINputTextParent.setBackgroundColor(Color.TRANSPARENT);
                            nameINputtext2.setText(getString(R.string.Welcome));

                            // The 300 ms delay lets the keyboard close before the panels start
                            // sliding.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    nameINputIndex = true;
                                    nameShow(nameINputView, verifyView, 500);
                                }
                            }, 300);
                        }

                    } catch (JSONException e) {
                        tfcode1.setText("");
                        tfcode2.setText("");
                        tfcode3.setText("");
                        tfcode4.setText("");
                        tfcode5.setText("");
                        tfcode6.setText("");
                        tfcode1.requestFocus();
                        str = str.replaceAll("  ","");
                        verifyresult.setText(str);
                    }

                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                    nonetwork();
                    bar.setVisibility(View.GONE);
                }
                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });
        }
    }

    /**
     * Asks the user to accept the terms. Agreeing sends the code request through readRegAction.
     * The other button opens the terms screen without sending anything, so the user has to press
     * get-code again afterwards.
     */
    private void getCodeAction(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.understand_servie)
                .setPositiveButton(R.string.view_toc_agree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface InfoForAction, int id) {
                        readRegAction();
                    }
                })

                .setNegativeButton(R.string.view_toc, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface InfoForAction, int id) {
                        Intent myIntent = new Intent(member_Join.this, profile_TermsView.class);
                        member_Join.this.startActivity(myIntent);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                })
                .setTitle(R.string.view_toc_topic)
                .create();
        alert.show();
    }

    /**
     * Asks the server to send a code. The raw tf1 text is sent as memberName with the place prefix
     * as a separate smsplace value, unlike verifyAction, which sends the combined number. Clearing
     * whichTFupKeyboard stops the keyboard listener from shifting the phone panel while the
     * verification panel takes over.
     */
    private void readRegAction(){
        whichTFupKeyboard = false;

        bar.setVisibility(View.VISIBLE);

        String memberPhoneId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        String lang = "";
        final SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
        if (sh.getString("lang", "").equals("zh"))
        {
            lang = "stringChi";
        } else{
            lang = "stringEng";
        }

        String url;
        url = String.format(sh.getString("severLink","")+"memregister2.php?memberName="
                +tf1.getText().toString()
                +"&memberPhoneId="+memberPhoneId
                +"&languge="+lang
        +"&smsplace="+selectedPlaceNumber);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                bar.setVisibility(View.GONE);
                String str = new String(response, StandardCharsets.UTF_8);
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(str);
                    String status = jsonArray.getJSONObject(0).getString("result");

                    // Only these two result strings count as success. Any other "result" text is
                    // shown as the failure message, and a body that is not the expected JSON shows
                    // a generic failure.
                    if(status.equals("Registration is completed!") || status.equals("done resent")){

                        // The question list is replaced on every success, so a resend also
                        // refreshes the questions.
                        jsonRegQuestion = new JSONArray();
                        jsonRegQuestion = jsonArray.getJSONObject(0).getJSONArray("var");

                        verifyViewIndex=true;
                        scheduleShow(verifyView,500);

                        tfcode1.setText("");
                        tfcode2.setText("");
                        tfcode3.setText("");
                        tfcode4.setText("");
                        tfcode5.setText("");
                        tfcode6.setText("");
                        tfcode1.requestFocus();

                        SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
                        String loginType = "";
                        if(loginTypeSelectedInBoth.length() == 0){
                            loginType = sh.getString("loginType", "");
                        }
                        // The hint under the code boxes follows the effective login type, and "-"
                        // is shown when the type is neither SMS nor Email.
                        if(Objects.equals(loginType, "SMS") || loginTypeSelectedInBoth.equals("SMS")){
                            verifyresult.setText(getString(R.string.SMSsent));
                        } else if(Objects.equals(loginType, "Email") || loginTypeSelectedInBoth.equals("Email")){
                            verifyresult.setText(getString(R.string.SMSsent_email));
                        }else{
                            verifyresult.setText("-");
                        }

                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(member_Join.this);
                        alert.setMessage(status)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface InfoForAction, int id) {

                                    }
                                })
                                .setTitle(R.string.FAIL)
                                .create();
                        alert.show();
                    }

                } catch (JSONException e) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(member_Join.this);
                    alert.setMessage(R.string.fail_to_reg_with_unknown_reason)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface InfoForAction, int id) {

                                }
                            })
                            .setTitle(R.string.FAIL)
                            .create();
                    alert.show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                bar.setVisibility(View.GONE);
                nonetwork();
            }
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });

    }

    /**
     * Sends the collected answers together with the saved credentials. With answers
     * ["Amy","F","1990"] the URL gets var1=Amy and otherInfo=F*^^*1990. With a single answer
     * otherInfo stays empty. Both values are Uri.encode'd and the credentials go as POST
     * parameters. Any reply containing "done" counts as success and leads home, subject to
     * approval.
     */
    private void updateNameAction(){

        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The first answer goes as var1, the rest are joined with "*^^*"
        String otherInfo = "";
        // The loop starts at index 1 because index 0 is sent separately as var1.
        for(int i = 1 ; i < regQuestionAns.size() ; i++){
            if(i == 1){
                otherInfo = regQuestionAns.get(i).toString();
            }else {
                otherInfo = otherInfo + "*^^*" + regQuestionAns.get(i).toString();
            }
        }


        bar.setVisibility(View.VISIBLE);
        SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
        String memberName = sh.getString("Unm", "");
        String loginPW = sh.getString("Psw", "");

        final String url = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","")+"changeProfile.php?first=Yes&var1="+Uri.encode(String.valueOf(regQuestionAns.get(0)))+"&otherInfo="+Uri.encode(otherInfo);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", memberName, "loginPW", loginPW), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                bar.setVisibility(View.GONE);
                String content = new String(response, StandardCharsets.UTF_8);
                // contains() accepts "done" anywhere in the body, which is looser than the exact
                // match used for function code "3" in processFinish.
                if(content.contains("done")){

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            nameINputIndex = true;
                            goHomeView(true);
                        }
                    }, 300);

                }else{
                    AlertDialog.Builder alert = new AlertDialog.Builder(member_Join.this);
                    alert.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface InfoForAction, int id) {
                            InfoForAction.dismiss();
                        }
                    })
                            .setTitle(R.string.Profile_cannot_update)
                            .create();
                    alert.show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                nonetwork();
                bar.setVisibility(View.GONE);
            }
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });

    }

    // A dotted version as one number, three digits a part: 3.5.5 -> 3005005, 3.10 -> 3010000
    private static int versionNumber(String version){
        String[] parts = (version + ".0.0").split("\\.");
        return Integer.parseInt(parts[0].trim()) * 1000000 + Integer.parseInt(parts[1].trim()) * 1000 + Integer.parseInt(parts[2].trim());
    }

    /**
     * Fetches the app notice and settings from the chosen server and sends this build's version,
     * 3.5.5. A newer server version forces an update dialog. Otherwise the login type, home view
     * type, place list and optional settings are saved, then the notice is shown or the app is
     * closed as the server directs. A reply missing any required key ends in the empty catch with
     * only the spinner hidden.
     */
    private void getopenMsgAction(){

        bar.setVisibility(View.VISIBLE);


        final String url = String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","")+"Notis_get.php?1=1&os=android&version=3.5.5");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                bar.setVisibility(View.GONE);
                JSONArray jsonArray;
                try {
                    String str = new String(response, StandardCharsets.UTF_8);
                    jsonArray = new JSONArray(str);
                    JSONObject jsonArray1 = jsonArray.getJSONObject(0);
                    String notisShow = jsonArray1.getString("notisShow");
                    String appOpen = jsonArray1.getString("appOpen");
                    notisLogInRequest = jsonArray1.getString("logInRequest");
                    String appOtherInfo1 = jsonArray1.getString("appOtherInfo1");
                    String appOtherInfo3 = jsonArray1.getString("appOtherInfo3");
                    String versionString = "3.5.5";
                    int appOtherInfo3int = 0;
                    int versionInt = 0;
                    // When appOtherInfo3 cannot be parsed both numbers stay 0, so the comparison
                    // is false and no update is forced.
                    try {
                        appOtherInfo3int = versionNumber(appOtherInfo3);
                        versionInt = versionNumber(versionString);
                    }catch (NumberFormatException nfe){

                    }

                    // A newer version on the server blocks the app until it is updated
                    if(appOtherInfo3int > versionInt){

                        // The dialog cannot be cancelled and offers only the store button. It
                        // tries the market: link first and falls back to the web store page when
                        // no app handles it; the login flow does not continue from here.
                        AlertDialog.Builder alert = new AlertDialog.Builder(member_Join.this);
                        alert.setMessage(getString(R.string.newer_version_availabe_must))
                                .setPositiveButton(R.string.update_go_now, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface InfoForAction, int id) {
                                        String packageName = getPackageName();
                                        try {
                                            startActivity(
                                                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                        } catch (ActivityNotFoundException e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                                    "https://play.google.com/store/apps/details?id=" + packageName)));
                                        }
                                        InfoForAction.dismiss();
                                    }
                                })
                                .setTitle(getString(R.string.update))
                                .create();
                        alert.setCancelable(false);
                        alert.show();

                    }else{

                        // These values must be saved before smsSetting runs, because it reads
                        // "loginType" and "placeSelect" back from the preferences. The second
                        // array element, the place list, is stored as JSON text.
                        String appLogInType = jsonArray1.getString("appLogInType");

                        String placeSelect = jsonArray.getJSONArray(1).toString();


                        SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
                        SharedPreferences.Editor edt = sh.edit();
                        edt.putString("homeViewType", appOtherInfo1);
                        edt.putString("loginType", appLogInType);
                        edt.putString("placeSelect", placeSelect);
                        edt.commit();

                        smsSetting();

                        // The third array element is optional. When it is missing the settings are
                        // simply not updated, and the flow goes on.
                        try{
                            JSONArray jsonAppVeraibleInfo = jsonArray.getJSONArray(2);
                            makeAppVeraible(jsonAppVeraibleInfo);
                            makeAppVeraibleInThisView();
                        }catch (JSONException e){

                        }




                        // "appOpen" other than "Yes" shows a closing dialog whose button finishes
                        // the activity. With "Yes", a notice whose "notisShow" is "Yes" must be
                        // acknowledged before openingCheck2 runs; otherwise openingCheck2 runs at
                        // once.
                        if(appOpen.equals("Yes")){

                            if(notisShow.equals("Yes")){

                                AlertDialog.Builder alert = new AlertDialog.Builder(member_Join.this);
                                alert.setMessage(jsonArray1.getString("notisDetail"))
                                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface InfoForAction, int id) {
                                                // Registers this device for push. Without saved
                                                // credentials regNotification marks the request
                                                // "noAccountUser".
                                                regNotification("");

                                                openingCheck2(notisLogInRequest);

                                                InfoForAction.dismiss();

                                            }
                                        })
                                        .setTitle(jsonArray1.getString("notisTopic"))
                                        .create();
                                alert.setCancelable(false);
                                alert.show();
                            }else{


                                openingCheck2(notisLogInRequest);


                            }


                        }else{

                            AlertDialog.Builder alert = new AlertDialog.Builder(member_Join.this);
                            alert.setMessage(getString(R.string.app_close_msg_detail))
                                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface InfoForAction, int id) {

                                            finish();
                                            InfoForAction.dismiss();

                                        }
                                    })
                                    .setTitle(getString(R.string.app_close_msg_topic))
                                    .create();
                            alert.setCancelable(false);
                            alert.show();
                        }
                    }

                } catch (JSONException e) {

                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                bar.setVisibility(View.GONE);
                nonetwork();
            }
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                bar.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Handles replies delivered through AsyncResponse, keyed by function code. "1" is a code
     * request, "2" verification, "3" profile update, "4" notice, "5" admin approval, and "6"/"7"
     * the primary and backup server probes; each branch mirrors the matching inline handler
     * elsewhere in this class. A null output means the request failed: for "6" the backup server
     * is tried, and for any other code the no-network dialog appears.
     */
    @Override
    public void processFinish(StringBuilder output, String funCode){
        bar.setVisibility(View.GONE);
        if(output == null){
            if(funCode.equals("6")){
                serverSelect(getString(R.string.link2), "7");
            }else{
                nonetwork();
            }
            return;
        }

        JSONArray jsonArray = null;
        // Code request reply: success when "result" is one of the two accepted strings, with the
        // question list, panel and hint handled as in readRegAction.
        if(funCode.equals("1")){

            try {
                jsonArray = new JSONArray(output.toString());
                String status = jsonArray.getJSONObject(0).getString("result");

                if(status.equals("Registration is completed!") || status.equals("done resent")){

                    jsonRegQuestion = new JSONArray();
                    jsonRegQuestion = jsonArray.getJSONObject(0).getJSONArray("var");

                    verifyViewIndex=true;
                    scheduleShow(verifyView,500);

                    tfcode1.setText("");
                    tfcode2.setText("");
                    tfcode3.setText("");
                    tfcode4.setText("");
                    tfcode5.setText("");
                    tfcode6.setText("");
                    tfcode1.requestFocus();

                    SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
                    String loginType = "";
                    if(loginTypeSelectedInBoth.length() == 0){
                        loginType = sh.getString("loginType", "");
                    }
                    if(Objects.equals(loginType, "SMS") || loginTypeSelectedInBoth.equals("SMS")){
                        verifyresult.setText(getString(R.string.SMSsent));
                    } else if(Objects.equals(loginType, "Email") || loginTypeSelectedInBoth.equals("Email")){
                        verifyresult.setText(getString(R.string.SMSsent_email));
                    }else{
                        verifyresult.setText("-");
                    }

                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(member_Join.this);
                    alert.setMessage(status)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface InfoForAction, int id) {

                                }
                            })
                            .setTitle(R.string.FAIL)
                            .create();
                    alert.show();
                }

            } catch (JSONException e) {
                AlertDialog.Builder alert = new AlertDialog.Builder(member_Join.this);
                alert.setMessage(R.string.fail_to_reg_with_unknown_reason)
                        .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface InfoForAction, int id) {

                            }
                        })
                        .setTitle(R.string.FAIL)
                        .create();
                alert.show();
            }

        }else if(funCode.equals("2")){

            try {
                jsonArray = new JSONArray(output.toString());

                JSONObject objJson = jsonArray.getJSONObject(0);
                memberName = objJson.getString("name");

                verifyresult.setText(getString(R.string.Verification_is_completed));

                SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
                SharedPreferences.Editor edt = sh.edit();
                edt.putString("Unm",handPlaceAndPHoneNumber());
                edt.putString("Psw",verifyCodeInput);
                edt.commit();

                regNotification("");

                if(memberName.equals("user") || memberName.length() == 0) {
                    tf1.setFocusable(false);

                    questionCount = 0;
                    handleQuestionMove();

                }else{

                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    picktypeCon.setVisibility(View.GONE);
                    goSubmitNamebutton.setVisibility(View.GONE);
                    nameINputtext1.setText(memberName);
                    nameINputtext1.setFocusable(false);
                    nameINputtext1.setTextColor(Color.WHITE);
                    nameINputTextParent.setBackgroundColor(Color.TRANSPARENT);
                    nameINputtext2.setText(getString(R.string.Welcome));

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            nameINputIndex = true;
                            nameShow(nameINputView, verifyView, 500);
                        }
                    }, 300);

                }
            } catch (JSONException e) {
                tfcode1.setText("");
                tfcode2.setText("");
                tfcode3.setText("");
                tfcode4.setText("");
                tfcode5.setText("");
                tfcode6.setText("");
                tfcode1.requestFocus();
                String str = output.toString();
                str = str.replaceAll("  ","");
                verifyresult.setText(str);
            }

        }else if(funCode.equals("3")){

            // After double spaces are removed the body must equal "done" exactly, so "done" passes
            // while "done\n" or " done" does not.
            String str = output.toString();
            str = str.replaceAll("  ","");
            if(str.equals("done")){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nameINputIndex = true;
                        goHomeView(true);
                    }
                }, 300);
            }else{
                AlertDialog.Builder alert = new AlertDialog.Builder(member_Join.this);
                alert.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface InfoForAction, int id) {
                        InfoForAction.dismiss();
                    }
                })
                        .setTitle(R.string.Profile_cannot_update)
                        .create();
                alert.show();
            }

        }else if(funCode.equals("4")){

            try {
                jsonArray = new JSONArray(output.toString());

                JSONObject jsonArray1 = jsonArray.getJSONObject(0);
                String notisShow = jsonArray1.getString("notisShow");
                String appOpen = jsonArray1.getString("appOpen");
                notisLogInRequest = jsonArray1.getString("logInRequest");
                String appOtherInfo1 = jsonArray1.getString("appOtherInfo1");
                String appOtherInfo3 = jsonArray1.getString("appOtherInfo3");
                String versionString = "3.5.5";
                int appOtherInfo3int = 0;
                int versionInt = 0;
                try {
                    appOtherInfo3int = versionNumber(appOtherInfo3);
                    versionInt = versionNumber(versionString);
                }catch (NumberFormatException nfe){

                }

                if(appOtherInfo3int > versionInt){

                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setMessage(getString(R.string.newer_version_availabe_must))
                            .setPositiveButton(R.string.update_go_now, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface InfoForAction, int id) {
                                    String packageName = getPackageName();
                                    try {
                                        startActivity(
                                                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                                "https://play.google.com/store/apps/details?id=" + packageName)));
                                    }
                                    InfoForAction.dismiss();
                                }
                            })
                            .setTitle(getString(R.string.update))
                            .create();
                    alert.setCancelable(false);
                    alert.show();

                }else{

                    String appLogInType = jsonArray1.getString("appLogInType");

                    String placeSelect = jsonArray.getJSONArray(1).toString();


                    SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
                    SharedPreferences.Editor edt = sh.edit();
                    edt.putString("homeViewType", appOtherInfo1);
                    edt.putString("loginType", appLogInType);
                    edt.putString("placeSelect", placeSelect);
                    edt.commit();

                    smsSetting();

                    try{
                        JSONArray jsonAppVeraibleInfo = jsonArray.getJSONArray(2);
                        makeAppVeraible(jsonAppVeraibleInfo);
                        makeAppVeraibleInThisView();
                    }catch (JSONException e){

                    }




                    if(appOpen.equals("Yes")){

                        if(notisShow.equals("Yes")){

                            AlertDialog.Builder alert = new AlertDialog.Builder(this);
                            alert.setMessage(jsonArray1.getString("notisDetail"))
                                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface InfoForAction, int id) {
                                            regNotification("");

                                            openingCheck2(notisLogInRequest);

                                            InfoForAction.dismiss();

                                        }
                                    })
                                    .setTitle(jsonArray1.getString("notisTopic"))
                                    .create();
                            alert.setCancelable(false);
                            alert.show();
                        }else{


                            openingCheck2(notisLogInRequest);


                        }


                    }else{

                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setMessage(getString(R.string.app_close_msg_detail))
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface InfoForAction, int id) {

                                        finish();
                                        InfoForAction.dismiss();

                                    }
                                })
                                .setTitle(getString(R.string.app_close_msg_topic))
                                .create();
                        alert.setCancelable(false);
                        alert.show();
                    }
                }

            } catch (JSONException e) {

            }

        }else if(funCode.equals("5")){

            try {
                JSONObject jSON = new JSONObject(output.toString());
                String result = jSON.getString("result");
                if(Objects.equals(result, "done")){
                    goHomeView(false);
                }else{
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setMessage(R.string.login_need_admin_msg)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface InfoForAction, int id) {
                                    member_Join.this.finish();
                                    InfoForAction.dismiss();
                                }
                            })
                            .setTitle(R.string.login_need_admin_topic)
                            .create();
                    alert.show();
                }

            } catch (JSONException e) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(R.string.login_need_admin_msg)
                        .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface InfoForAction, int id) {
                                member_Join.this.finish();
                                InfoForAction.dismiss();
                            }
                        })
                        .setTitle(R.string.login_need_admin_topic)
                        .create();
                alert.show();
            }

        }else if(funCode.equals("6")){

            try {
                jsonArray = new JSONArray(output.toString());

                // A non-empty JSON array means the server answered. The base URL stored is link +
                // "/booking" + appID + "/", and later requests append script names to it directly,
                // as in severLink + "memVerify.php".
                if(jsonArray.length() > 0){
                    String link1 = getString(R.string.link1);
                    final String url2 = String.format(link1+"/booking"+getString(R.string.appID)+"/");
                    SharedPreferences.Editor edt = getSharedPreferences("Login", MODE_PRIVATE).edit();
                    edt.putString("severLink",url2);
                    edt.commit();
                    getopenMsgAction();
                }else{
                    serverSelect(getString(R.string.link2), "7");
                }

            } catch (JSONException e) {
                // An empty or unparseable reply from the primary server falls back to the backup
                // server with code "7".
                serverSelect(getString(R.string.link2), "7");
            }

        }else if(funCode.equals("7")){

            try {
                jsonArray = new JSONArray(output.toString());

                // For the backup server an empty or unparseable reply ends the flow with no
                // message.
                if(jsonArray.length() > 0){
                    String link2 = getString(R.string.link2);
                    final String url2 = String.format(link2+"/booking"+getString(R.string.appID)+"/");
                    SharedPreferences.Editor edt = getSharedPreferences("Login", MODE_PRIVATE).edit();
                    edt.putString("severLink",url2);
                    edt.commit();
                    getopenMsgAction();
                }

            } catch (JSONException e) {
            }

        }

    }

    public boolean onClose(){
        return false;
    }

    /**
     * Shows the question at questionCount. The first question is filled in place and its panel
     * slides in from the right while the verification panel slides out. Later questions slide the
     * current content out to the left, swap the text when that animation ends, and slide the new
     * content in from the right. The picker selection and its icons are cleared first, so an
     * earlier choice cannot answer the new question.
     */
    private void handleQuestionMove(){

        selectedTypeWord = "";
        pickBtn1.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
        pickBtn2.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));

        if(questionCount == 0){

            String checkType = null;
            try {
                checkType = jsonRegQuestion.getJSONObject(questionCount).getString("type");
                nameINputtext1.setText("");
                nameINputtext2.setText(jsonRegQuestion.getJSONObject(questionCount).getString("string"));
                // Picker questions show the two option labels from "var1" and "var2", hide the
                // text field and close the keyboard. The stored answer comes from
                // "varStdString1"/"varStdString2" in pickTypeClick1/2, not from these labels.
                if(Objects.equals(checkType, "picker")){
                    pickTypeLB1.setText(jsonRegQuestion.getJSONObject(questionCount).getString("var1"));
                    pickTypeLB2.setText(jsonRegQuestion.getJSONObject(questionCount).getString("var2"));
                    picktypeCon.setVisibility(View.VISIBLE);
                    nameINputTextParent.setVisibility(View.INVISIBLE);
                    View view = getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }else{
                    // "string" and "number" set the keyboard type. Any other type keeps the input
                    // type left by the previous question and only changes the hint.
                    if(Objects.equals(checkType, "string")){
                        nameINputtext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                    }else if(Objects.equals(checkType, "number")){
                        nameINputtext1.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    nameINputtext1.setHint(jsonRegQuestion.getJSONObject(questionCount).getString("var1"));
                    nameINputTextParent.setVisibility(View.VISIBLE);
                    picktypeCon.setVisibility(View.INVISIBLE);
                    View view = getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, 0);
                    nameINputtext1.requestFocus();
                }

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        nameINputIndex = true;
                        nameShow(nameINputView, verifyView, 500);
                    }
                }, 300);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {
            // Slide the current question out, swap its content, then slide the next one in
            TranslateAnimation animate = new TranslateAnimation(0, -width, 0, 0);
            animate.setDuration(500);
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Content is swapped only once the view has left the screen, so the user never
                    // sees the old text change in place.
                    String checkType = null;
                    try {
                        checkType = jsonRegQuestion.getJSONObject(questionCount).getString("type");

                        nameINputtext1.setText("");
                        nameINputtext2.setText(jsonRegQuestion.getJSONObject(questionCount).getString("string"));

                        if(Objects.equals(checkType, "picker")){
                            pickTypeLB1.setText(jsonRegQuestion.getJSONObject(questionCount).getString("var1"));
                            pickTypeLB2.setText(jsonRegQuestion.getJSONObject(questionCount).getString("var2"));
                            picktypeCon.setVisibility(View.VISIBLE);
                            nameINputTextParent.setVisibility(View.INVISIBLE);
                            View view = getCurrentFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }else{
                            if(Objects.equals(checkType, "string")){
                                nameINputtext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                            }else if(Objects.equals(checkType, "number")){
                                nameINputtext1.setInputType(InputType.TYPE_CLASS_NUMBER);
                            }
                            nameINputtext1.setHint(jsonRegQuestion.getJSONObject(questionCount).getString("var1"));
                            nameINputTextParent.setVisibility(View.VISIBLE);
                            picktypeCon.setVisibility(View.INVISIBLE);
                            View view = getCurrentFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(view, 0);
                            nameINputtext1.requestFocus();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The incoming slide has no fillAfter, so the views end at their laid-out
                    // positions once it finishes.
                    TranslateAnimation animate = new TranslateAnimation(width, 0, 0, 0);
                    animate.setDuration(500);
                    animate.setAnimationListener(new Animation.AnimationListener() {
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
                    nameINputtext1.startAnimation(animate);
                    nameINputtext2.startAnimation(animate);
                    goSubmitNamebutton.startAnimation(animate);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            nameINputtext1.startAnimation(animate);
            nameINputtext2.startAnimation(animate);
            goSubmitNamebutton.startAnimation(animate);
        }
        // The Done action submits only non-empty text and consumes the action either way. The
        // listener is installed again on each call, replacing the previous one.
        nameINputtext1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ) {
                    if(v.length()>0){
                        submitName(goSubmitNamebutton);
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Hides a panel with no visible motion. A zero-length translate by the screen height, with
     * fillAfter, keeps it drawn off screen. At its end, top padding of height and bottom padding
     * of minus height keep the content pushed down even after the animation is cleared.
     * scheduleShow undoes both.
     */
    private void scheduleHide(ConstraintLayout Va) {
        TranslateAnimation animate = new TranslateAnimation(0,0,height,height);
        animate.setDuration(0);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Va.setPadding(0, Math.round(height), 0 ,Math.round(-height));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Va.startAnimation(animate);
    }
    /**
     * Brings a panel back. The ValueAnimator sets all padding to zero on its first update,
     * whatever the animated value, which clears the offset left by scheduleHide or scheduleBack.
     * The translate then slides the panel up from one screen height below to its own place over d
     * ms, for example 500 ms.
     */
    private void scheduleShow(ConstraintLayout Va, int d) {

        ValueAnimator animator = ValueAnimator.ofInt(Va.getPaddingRight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Va.setPadding(0, 0 , 0 ,0);
            }
        });
        animator.setDuration(d);
        animator.start();

        TranslateAnimation animate = new TranslateAnimation(0,0,height,0);
        animate.setDuration(d);
        animate.setAnimationListener(new Animation.AnimationListener() {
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
        Va.startAnimation(animate);
    }

    /**
     * Slides Va in from the right edge while Vb slides out to the left, both over d ms. Va's
     * padding is cleared the same way as in scheduleShow. When Vb's slide ends, horizontal padding
     * keeps it off to the side. For a returning member (name neither "user" nor empty) the home
     * screen follows 800 ms later; new members stay on the questions.
     */
    private void nameShow(ConstraintLayout Va, ConstraintLayout Vb, int d) {

        ValueAnimator animator = ValueAnimator.ofInt(Va.getPaddingRight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Va.setPadding(0, 0 , 0 ,0);
            }
        });
        animator.setDuration(d);
        animator.start();
        TranslateAnimation animate = new TranslateAnimation(width,0,0,0);
        animate.setDuration(d);
        animate.setAnimationListener(new Animation.AnimationListener() {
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
        Va.startAnimation(animate);



        TranslateAnimation animate2 = new TranslateAnimation(0,-width,0,0);
        animate2.setDuration(d);
        animate2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Left padding of width and right padding of minus width push Vb's content
                // sideways by one screen width, keeping it out of view after the animation is
                // cleared.
                Vb.setPadding((int)width, 0 , (int)-width ,0);
                if(memberName.equals("user") || memberName.length() == 0) {
                }else{
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            goHomeView(true);
                        }
                    }, 800);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Vb.startAnimation(animate2);
    }

    /**
     * Posts the saved credentials to the approval check. Only a JSON object whose "result" is
     * "done" goes home. goHomeView is called with false here, because with "logInRequest" set to
     * "Yes" a true argument would start this check again. Any other result or unparseable body
     * shows a dialog that finishes the activity.
     */
    private void checkAdminApproveToGo(){
        SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
        final String Unm = sh.getString("Unm","");
        final String Psw = sh.getString("Psw","");
        String getTokenID = FirebaseInstanceId.getInstance().getToken();
        String memberPhoneId =Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        String url;
        url = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","")+"checkLoginApprove.php";
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", Unm, "loginPW", Psw), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String str = new String(response, StandardCharsets.UTF_8);
                try {
                    JSONObject jSON = new JSONObject(str);
                    String result = jSON.getString("result");
                    if(Objects.equals(result, "done")){
                        goHomeView(false);
                    }else{
                        AlertDialog.Builder alert = new AlertDialog.Builder(member_Join.this);
                        alert.setMessage(R.string.login_need_admin_msg)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface InfoForAction, int id) {
                                        member_Join.this.finish();
                                        InfoForAction.dismiss();
                                    }
                                })
                                .setTitle(R.string.login_need_admin_topic)
                                .create();
                        alert.show();
                    }

                } catch (JSONException e) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(member_Join.this);
                    alert.setMessage(R.string.login_need_admin_msg)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface InfoForAction, int id) {
                                    member_Join.this.finish();
                                    InfoForAction.dismiss();
                                }
                            })
                            .setTitle(R.string.login_need_admin_topic)
                            .create();
                    alert.show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * With the flag set and "logInRequest" equal to "Yes", approval is requested first and this
     * method runs again from there with the flag cleared. Otherwise appID "018" opens
     * subshopTypeSelect whatever the home view type. Any other app opens homeView2 for "2",
     * homeView3_Map for "3", and homeView for anything else, including an empty value. This
     * activity stays on the back stack.
     */
    private  void goHomeView(boolean needCheckAdminApprove){

        if(needCheckAdminApprove && Objects.equals(notisLogInRequest, "Yes")){
            checkAdminApproveToGo();
        }else{

            if(Objects.equals(getString(R.string.appID), "018")){
                Intent myIntent = new Intent(this, subshopTypeSelect.class);
                startActivity(myIntent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }else{
                SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);

                if(Objects.equals(sh.getString("homeViewType", ""), "2")){
                    Intent myIntent = new Intent(this, homeView2.class);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }else if(Objects.equals(sh.getString("homeViewType", ""), "3")){
                    Intent myIntent = new Intent(this, homeView3_Map.class);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }else{
                    Intent myIntent = new Intent(this, homeView.class);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }


            }

        }

    }
    /**
     * Shows the progress bar before an empty background step and hides it afterwards.
     */
    private class ProgressTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            bar.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }
    }

    /**
     * Slides a panel down by the screen height over d ms and keeps it there with fillAfter. It
     * then applies the same padding offset as scheduleHide, so scheduleShow can bring it back the
     * same way.
     */
    private void  scheduleBack(final ConstraintLayout Va, int d, final Boolean showPhoneInput){

        TranslateAnimation animate = new TranslateAnimation(0,0,0,height);
        animate.setDuration(d);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Va.setPadding(0, Math.round(height), 0 ,Math.round(-height));

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Va.startAnimation(animate);


    }


    public void nonetwork(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface InfoForAction, int id) {
                        InfoForAction.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title)
                .create();
        alert.show();
    }

    /**
     * setIntent makes later getIntent calls return the new intent instead of the one that started
     * the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra("query");
        }
    }

    /**
     * Back unwinds one layer at a time: the verification panel first, then the place list
     * (restoring the phone inputs), then, for login type "Both", the chosen input back to the type
     * chooser. Only when none apply does the activity close, with the reverse transition. For
     * example, in "Both" mode with SMS chosen and the place list open, the first press closes the
     * list, the second returns to the chooser, and the third leaves.
     */
    @Override
    public void onBackPressed() {
        whichTFupKeyboard = false;
        SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
        String loginType = sh.getString("loginType", "");

        nameINputIndex = true;
        if(verifyViewIndex) {
            verifyViewIndex = false;
            scheduleBack(verifyView, 300, false);
        }else if(smsShowingOrNot){
            smsShowingOrNot = false;
            scheduleBack(smsHeadParentView, 500, false);
            scheduleShow(phoneINputParent1, 500);
            scheduleShow(phoneINputParent2, 500);
        }else if(loginTypeSelectedInBoth.length() > 0 && Objects.equals(loginType, "Both")){
            loginTypeSelectedInBoth = "";
            scheduleBack(phoneINputParent1, 500, false);
            scheduleBack(phoneINputParent2, 500, false);
            scheduleShow(loginTypeParent, 500);

        }else{
            super.onBackPressed();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }

    }


    public void englishClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        changelang("en");
    }

    public void chineseClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        changelang("zh");
    }
    public void chineseSiClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        changelang("zh_cn");
    }

    /**
     * Marks the selected language with cirleicon2 and the rest with cirleicon1, on both the main
     * and the "inBoth" icon sets so the two panels agree. Any value other than "zh_cn" or "zh" is
     * treated as English.
     */
    private void changelang(String lang){

        if(lang.equals("zh_cn")){
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langChiCi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
            langChi_inBoth.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langEng_inBoth.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            setLocale("zh", "cn");
        }else if(lang.equals("zh")){
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langChiCi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langChi_inBoth.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
            langEng_inBoth.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            setLocale("zh", "");
        }else{
            langEng.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
            langChi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langChiCi.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            langEng_inBoth.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
            langChi_inBoth.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            setLocale("en", "");
        }

    }
    /**
     * Saves "lang" as the language alone or as language_country, so ("zh","cn") gives "zh_cn" and
     * ("en","") gives "en". It then updates the resource configuration so later getString calls
     * use that locale. Text already on screen is not reloaded, except for what the three calls at
     * the end refresh: the input hint and type list, the place list labels and the get-code
     * button.
     */
    public void setLocale(String lang, String country){
        String str;
        if(country.equals("")){
            str = lang;
        }else{
            str = lang+"_"+country;
        }
        SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor edt = sh.edit();
        edt.putString("lang", str);
        edt.commit();

        Locale myLocale;
        if(country.equals("")){
            myLocale = new Locale(lang);
        }else{
            myLocale = new Locale(lang,country);
        }

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        handLogInTypeWord();
        smsSetting();
        getCodebutton.setText(getString(R.string.getVerifiCode));
    }

    /**
     * Opens the terms dialog whatever the length of the entry. Focus is cleared only once at least
     * 8 characters are entered.
     */
    public void updatebuttonclink(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if (tf1.getText().toString().length() >= 8){
            tf1.clearFocus();
        }

        getCodeAction();
    }

    /**
     * Registers the push token and device ID with the saved credentials as POST parameters. The
     * function value is "noAccountUser" only when both "Unm" and "Psw" are empty, as before
     * verification, and empty otherwise. The reply is ignored apart from dismissing the progress
     * dialog when one exists.
     */
    private void regNotification(final String otherInfo) {

        SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
        final String Unm = sh.getString("Unm","");
        final String Psw = sh.getString("Psw","");
        String getTokenID = FirebaseInstanceId.getInstance().getToken();
        String memberPhoneId =Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        String function;
        if (Unm.length() == 0 && Psw.length() == 0) {
            function = "noAccountUser";
        }else{
            function = "";
        }

        String url;
        url = String.format(getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","")
                +"memRegPN.php?deviceToken="+getTokenID
                +"&deviceModel="+"Android"+"&statusSB=active"+"&statusNews=active"+"&function="+function+"&devicePhoneID="+memberPhoneId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", Unm, "loginPW", Psw), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Stores the first option's "varStdString1" as the answer, and swaps the icons so only the
     * first option shows as selected.
     */
    public void pickTypeClick1(View view) {

        try {
            selectedTypeWord = jsonRegQuestion.getJSONObject(questionCount).getString("varStdString1");
            pickBtn1.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
            pickBtn2.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the second option's "varStdString2" as the answer and marks only the second option as
     * selected.
     */
    public void pickTypeClick2(View view) {

        try {
            selectedTypeWord = jsonRegQuestion.getJSONObject(questionCount).getString("varStdString2");
            pickBtn1.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon1));
            pickBtn2.setImageDrawable(getResources().getDrawable(R.drawable.cirleicon2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Works only when the effective login type is SMS. It opens the place list, slides both phone
     * panels away, hides the keyboard and makes tf1 unfocusable until it is touched again.
     */
    public void selectedSmsPlaceAction(View view) {

        SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
        String loginType = "";
        if(loginTypeSelectedInBoth.length() == 0){
            loginType = sh.getString("loginType", "");
        }
        if(Objects.equals(loginType, "SMS") || loginTypeSelectedInBoth.equals("SMS")){
            smsShowingOrNot = true;
            scheduleShow(smsHeadParentView, 500);
            scheduleBack(phoneINputParent1, 500, false);
            scheduleBack(phoneINputParent2, 500, false);

            View hideNowView = getCurrentFocus();
            if (hideNowView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            tf1.setFocusable(false);
        }

    }

    // SMS numbers get the selected area code in front, except for 852
    private String handPlaceAndPHoneNumber(){
        // With prefix "44" and entry "12345678" the result is "4412345678". With prefix "852" it
        // is just "12345678", and an empty prefix also leaves the entry unchanged. In Email mode
        // the raw text is returned. verifyAction sends this value, and it becomes the saved "Unm".
        String phoneNumber = "";
        SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
        String loginType = "";
        if(loginTypeSelectedInBoth.length() == 0){
            loginType = sh.getString("loginType", "");
        }
        if(Objects.equals(loginType, "SMS") || loginTypeSelectedInBoth.equals("SMS")) {
            if(selectedPlaceNumber.equals("852")){
                phoneNumber = String.valueOf(tf1.getText());
            }else{
                phoneNumber = selectedPlaceNumber+tf1.getText();
            }
        }else{
            phoneNumber = String.valueOf(tf1.getText());
        }
        return phoneNumber;
    }



    /**
     * Builds the dialling-prefix list from the stored "placeSelect" JSON, only in SMS mode. A row
     * label is the entry's language column plus " +" and its prefix, for example "Place +44". The
     * first entry becomes the default only while no prefix is chosen, so a choice survives a
     * language change. An empty or invalid "placeSelect" throws inside the try, and the list is
     * left as it was.
     */
    private void smsSetting(){

        SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);

        String loginType = "";
        if(loginTypeSelectedInBoth.length() == 0){
            loginType = sh.getString("loginType", "");
        }
        if(Objects.equals(loginType, "SMS") || loginTypeSelectedInBoth.equals("SMS")){

            try {
                // "zh" picks the Chinese column; every other language setting, including "zh_cn",
                // picks the English one.
                String lang;
                if (sh.getString("lang", "").equals("zh"))
                {
                    lang = "stringChi";
                } else{
                    lang = "stringEng";
                }

                jArraySearchOption1 = new JSONArray(sh.getString("placeSelect",""));
                if(jArraySearchOption1.length() > 0 && selectedPlaceNumber.length() == 0){
                    selectedPlaceNumber = jArraySearchOption1.getJSONObject(0).getString("smsPlaceNoHead");
                    smsPlaceSelectedLB.setText("+"+jArraySearchOption1.getJSONObject(0).getString("smsPlaceNoHead"));
                }
                newsListSearchOption1 = new ArrayList<News>();

                for(int i = 0 ; i < jArraySearchOption1.length() ; i++) {
                    News one;
                    one = new News();
                    one.setKey1(jArraySearchOption1.getJSONObject(i).getString(lang)+" +"+jArraySearchOption1.getJSONObject(i).getString("smsPlaceNoHead"));

                    newsListSearchOption1.add(one);
                }
                // instantiate our adapter
                adapterSearch = new member_Join_sms_Adapter(getApplicationContext(), R.layout.row_smsplace, newsListSearchOption1);
                seachOptionlist1.setAdapter(adapterSearch);

                seachOptionlist1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        try {
                            // A tapped row sets the prefix and closes the list. When the entry
                            // cannot be read the prefix falls back to "852".
                            selectedPlaceNumber = jArraySearchOption1.getJSONObject(i).getString("smsPlaceNoHead");
                            smsPlaceSelectedLB.setText("+"+jArraySearchOption1.getJSONObject(i).getString("smsPlaceNoHead"));
                        } catch (JSONException e) {
                            selectedPlaceNumber = "852";
                        }
                        smsShowingOrNot = false;
                        scheduleBack(smsHeadParentView, 500, false);
                        scheduleShow(phoneINputParent1, 500);
                        scheduleShow(phoneINputParent2, 500);
                    }
                });

            } catch (JSONException e) {

            }
        }

    }

    /**
     * Builds the fixed two-row login-type chooser, with Email at index 0 and SMS at index 1,
     * matching the click positions below. Picking a row clears the entry and the prefix, records
     * the choice and updates the hint. It then swaps the chooser for the phone panels. In SMS mode
     * handLogInTypeWord rebuilds the place list, which picks the first prefix again.
     */
    private void loginTypeSetting(){
        adapterLoginTypeArray = new ArrayList<News>();

        for(int i = 0 ; i < 2 ; i++){
            News one = new News();
            if(i == 0){
                one.setKey1(getString(R.string.Inputemail));
                one.setItemID1("Email");
            }else if(i == 1){
                one.setKey1(getString(R.string.Inputphone));
                one.setItemID1("SMS");
            }
            adapterLoginTypeArray.add(one);
        }

        adapterLoginTypeh = new member_Join_loginType_Adapter(getApplicationContext(), R.layout.row_smsplace, adapterLoginTypeArray);
        loginTypelist.setAdapter(adapterLoginTypeh);

        loginTypelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                tf1.setText("");
                if(i == 0){
                    loginTypeSelectedInBoth = "Email";
                    selectedPlaceNumber = "";
                    handLogInTypeWord();
                }
                if(i == 1){
                    loginTypeSelectedInBoth = "SMS";
                    selectedPlaceNumber = "";
                    handLogInTypeWord();
                    smsShowingOrNot = false;
                }
                scheduleBack(loginTypeParent, 500, false);
                phoneINputParent1.setVisibility(View.VISIBLE);
                phoneINputParent2.setVisibility(View.VISIBLE);
                scheduleShow(phoneINputParent1, 500);
                scheduleShow(phoneINputParent2, 500);
            }
        });

    }

    /**
     * Sets the entry hint and keyboard type from the effective login type. SMS uses a number
     * keyboard and rebuilds the place list; Email uses an email keyboard and clears the prefix
     * label. "Both" with nothing picked yet builds the type chooser, and any other value shows
     * "-". Once a type is picked on this screen the stored "Both" is no longer read, so the
     * chooser is not rebuilt.
     */
    private void handLogInTypeWord(){

        SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);

        String loginType = "";
        if(loginTypeSelectedInBoth.length() == 0){
            loginType = sh.getString("loginType", "");
        }
        if(Objects.equals(loginType, "SMS") || loginTypeSelectedInBoth.equals("SMS")){
            tf1.setHint(getString(R.string.Inputphone));
            tf1.setInputType(InputType.TYPE_CLASS_NUMBER);
            smsSetting();
        } else if(Objects.equals(loginType, "Email") || loginTypeSelectedInBoth.equals("Email")){
            tf1.setHint(getString(R.string.Inputemail));
            tf1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            smsPlaceSelectedLB.setText("");
        }else if(Objects.equals(loginType, "Both")){
            loginTypeSetting();
        }else{
            tf1.setHint("-");
        }
    }

    /**
     * Detects the soft keyboard from changes in the visible window height. A shrink of more than
     * 150 px counts as opening and a growth of more than 150 px as closing, so 1800 to 1000 px
     * means opened. The first layout pass only records a height. On opening the phone panel shifts
     * by height/2.5, for example 800 px on a 2000 px screen. On closing it is restored unless the
     * place list is showing.
     */
    private void initKeyBoardListener() {
        final View decorView = getWindow().getDecorView();

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                // Retrieve visible rectangle inside window.
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();
                // Decide whether keyboard is visible or not.
                if (lastVisibleDecorViewHeight != 0) {
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
                        keyBoardShow = true;
                        keyBoardShowAction(phoneINputParent1, "show", (float) (height/2.5));
                    } else if (lastVisibleDecorViewHeight + 150 < visibleDecorViewHeight) {
                        keyBoardShow = false;
                        if(!smsShowingOrNot){
                            keyBoardShowAction(phoneINputParent1, "back", (float) (height/2.5));
                        }

                    }
                }
                // Save current decor view height for the next call.
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });
    }

    /**
     * A zero-distance 300 ms translate serves as a delay. When it ends, "show" pads the view by
     * heightMove at top and bottom and "back" clears the padding. Both cases act only while
     * whichTFupKeyboard is true, and any other state string does nothing.
     */
    private void keyBoardShowAction(final View view, String state, final float heightMove){


        if(Objects.equals(state, "show") && whichTFupKeyboard){
            TranslateAnimation animate = new TranslateAnimation(0,0,0,0);
            animate.setDuration(300);
            animate.setFillAfter(true);
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setPadding(0, Math.round(heightMove), 0 ,Math.round(heightMove));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animate);
        }

        if(Objects.equals(state, "back") && whichTFupKeyboard){
            TranslateAnimation animate = new TranslateAnimation(0,0,0,0);
            animate.setDuration(300);
            animate.setFillAfter(true);
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setPadding(0,0,0,0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animate);
        }

    }

    /**
     * Toggles the in-screen login type: Email becomes SMS, and anything else, including nothing
     * picked yet, becomes Email, so the first press selects Email. The entry and prefix are
     * cleared and the hint is refreshed for the new type.
     */
    public void changeTypeClick(View view) {
        tf1.setText("");
        if(loginTypeSelectedInBoth.equals("Email")){
            loginTypeSelectedInBoth = "SMS";
            clickToChangeLoginTypeLB.setText("HK Register");
        }else{
            loginTypeSelectedInBoth = "Email";
            clickToChangeLoginTypeLB.setText("Oversea Register");
        }
        selectedPlaceNumber = "";
        handLogInTypeWord();
    }

    // Probes link1 first ("6") and falls back to link2 ("7")
    private boolean serverSelect(String linkSelected, String funCode) {

        // Probe URL: link + "/booking" + appID + "/Notis_get.php?1=1". A non-empty JSON array
        // stores that base as "severLink" and continues with getopenMsgAction. A failed or empty
        // primary probe ("6") moves on to the backup ("7"). A failed backup shows the no-network
        // dialog, while an empty or unparseable backup reply ends silently. The boolean result is
        // always false.
        String url;
        url = String.format(linkSelected + "/booking" + getString(R.string.appID) + "/");
        url = String.format(url + "Notis_get.php?1=1");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String str = new String(response, StandardCharsets.UTF_8);
                JSONArray jsonArray = null;

                if (funCode.equals("6")) {

                    try {
                        jsonArray = new JSONArray(str);

                        if (jsonArray.length() > 0) {
                            String link1 = getString(R.string.link1);
                            final String url2 = String.format(link1 + "/booking" + getString(R.string.appID) + "/");
                            SharedPreferences.Editor edt = getSharedPreferences("Login", MODE_PRIVATE).edit();
                            edt.putString("severLink", url2);
                            edt.commit();
                            getopenMsgAction();
                        } else {
                            serverSelect(getString(R.string.link2), "7");
                        }

                    } catch (JSONException e) {
                        serverSelect(getString(R.string.link2), "7");
                    }

                } else if (funCode.equals("7")) {

                    try {
                        jsonArray = new JSONArray(str);

                        if (jsonArray.length() > 0) {
                            String link2 = getString(R.string.link2);
                            final String url2 = String.format(link2 + "/booking" + getString(R.string.appID) + "/");
                            SharedPreferences.Editor edt = getSharedPreferences("Login", MODE_PRIVATE).edit();
                            edt.putString("severLink", url2);
                            edt.commit();
                            getopenMsgAction();
                        }

                    } catch (JSONException e) {
                    }

                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (funCode.equals("6")) {
                    serverSelect(getString(R.string.link2), "7");
                }else{
                    nonetwork();
                }

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried

            }
        });
        return false;
    }

    /**
     * Stores each server setting under its "varName". An "open" entry is saved as the whole
     * object's JSON text, and any other status saves an empty string, which readers treat as off
     * because parsing it as a JSONObject throws. An entry missing a key is logged and skipped, and
     * the remaining entries are still processed.
     */
    private void makeAppVeraible(JSONArray jArray){


        for(int i = 0 ; i < jArray.length() ; i++){

            try {

                JSONObject jSONObject = jArray.getJSONObject(i);
                String varStatus = jSONObject.getString("varStatus");
                String varName = jSONObject.getString("varName");
                if(varStatus.equals("open")){
                    SharedPreferences.Editor edt = getSharedPreferences("Login", MODE_PRIVATE).edit();
                    edt.putString(varName, String.valueOf(jSONObject));
                    edt.commit();
                }else{
                    SharedPreferences.Editor edt = getSharedPreferences("Login", MODE_PRIVATE).edit();
                    edt.putString(varName, "");
                    edt.commit();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Applies the "loginBackColor" setting when its "varVar4" is "yes". "varVar1" to "varVar3" are
     * parsed as decimal red, green and blue values, so "255","128","0" gives an orange background.
     * A missing or empty setting throws JSONException, which is only logged, and the background
     * stays unchanged.
     */
    private void makeAppVeraibleInThisView(){
        SharedPreferences sh = getSharedPreferences("Login", MODE_PRIVATE);
        try {
            JSONObject jsonLoginBackColor = new JSONObject(sh.getString("loginBackColor", ""));
            if(jsonLoginBackColor.length() > 0 && jsonLoginBackColor.getString("varVar4").equals("yes")){
                ImageView backColor = findViewById(R.id.imageView85);
                backColor.setBackgroundColor(Color.rgb(Integer.parseInt(jsonLoginBackColor.getString("varVar1")),Integer.parseInt(jsonLoginBackColor.getString("varVar2")),Integer.parseInt(jsonLoginBackColor.getString("varVar3"))));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
