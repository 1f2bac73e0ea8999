/*
 * A multiple-choice quiz screen that loads all questions with one POST to the saved server link
 * and shows them one at a time. The response is a JSON array whose first element is the array of
 * question objects, kept in jArray. makeNewQuestion fills the list with the current question's
 * qOption texts, and tapping an option stores its 1-based number and slides the go button in.
 * Pressing go records that number in jsonAns, slides the button out and moves on. After the last
 * question it counts the matches against each qAns and opens mcQuestionResult with the score.
 * jArray, currentQuestionIndex, selectedAndForThisQuestion and jsonAns are shared by these steps,
 * and options can only be tapped once makeNewQuestion has given the list an adapter.
 */
package com.gartafen.smarkbtv;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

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

public class mcQuestionList extends AppCompatActivity implements AsyncResponse, mcQuestionAdapter.customButtonListener {


    SearchView user_search;
    RelativeLayout searchOptionView;
    public final static String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public final static String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public final static String EXTRA_name2 = "com.newthinktank.myfristapp.message";
    public final static String EXTRA_picture = "com.newthinktank.myfristapp.message";
    private static final String TAG = "stafftList";
    ListView list;
    ArrayList<News> newsList;
    mcQuestionAdapter adapter;
    ProgressDialog dialog;
    TextView textCartItemCount;
    String pass;
    String unm;
    /**
     * Screen size in pixels; width sets how far the go button slides.
     */
    float width;
    float height;
    /**
     * Holds the question objects, one per quiz step, taken from the first element of the server's
     * outer array.
     */
    JSONArray jArray;
    JSONObject jsonQuestionNowShow;
    ArrayList jsonOptionNowShow;
    /**
     * These are the chosen option numbers in answer order, so entry a belongs to question a in
     * jArray.
     */
    ArrayList jsonAns;
    Button goButton;
    String selectedStaffID;

    String comeInString;


    MenuItem searchItem;
    Array selectedStaff;
    /**
     * This is the 1-based option number picked for the current question; 0 means nothing is picked
     * yet and the go button does nothing.
     */
    int selectedAndForThisQuestion;
    int currentQuestionIndex;

    private BottomNavigationView bottomNavigationView;

    int joinCount=0;
    int mCartItemCount=0;
    TextView headText2;
    TextView topic;
    int pageNum=1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {


        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;




        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_question);



        final SharedPreferences prefs1 = getSharedPreferences("Login", MODE_PRIVATE);
        unm = prefs1.getString("Unm", "");
        pass = prefs1.getString("Psw", "");



        jsonQuestionNowShow= new JSONObject();
        jsonOptionNowShow = new ArrayList();
        jsonAns = new ArrayList();



        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().hide();



        handleIntent(getIntent());



        headText2=findViewById(R.id.headText2);

        goButton = findViewById(R.id.goButton);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // makeNewQuestion resets this to 0, so every question needs a fresh tap before go
                // is accepted.
                if(selectedAndForThisQuestion>0){
                    jsonAns.add(selectedAndForThisQuestion);
                    currentQuestionIndex = currentQuestionIndex+1;
                    if(currentQuestionIndex>=jArray.length()){
                        // all questions answered: count the correct answers
                        int finalScore=0;
                        // The check compares strings, so with qAns "2","1","3" and choices 2,3,3
                        // the score is "2 / 3". A missing qAns stays null and never matches,
                        // because Objects.equals tolerates null.
                        for (int a = 0; a < jArray.length(); a++)
                        {
                            String MySQLans=null;
                            try
                            {
                                MySQLans =jArray.getJSONObject(a).getString("qAns");
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            if(Objects.equals(MySQLans, jsonAns.get(a).toString())){
                                finalScore = finalScore+1;
                            }

                        }

                        String score = finalScore+" / "+jArray.length();
                        Intent i = new Intent(mcQuestionList.this, mcQuestionResult.class);
                        i.putExtra("result",score);
                        startActivity(i);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        // Finishing removes the quiz from the back stack, so going back from the
                        // result screen does not reopen it.
                        finish();

                    }else{


                        // The button slides out before the next question's options replace the
                        // list.
                        buttomOut();
                        makeNewQuestion(currentQuestionIndex);



                    }


                }

            }
        });


        list = findViewById(R.id.staffList);
        list.setClickable(true);



        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // The stored number is position+1 so that 0 can keep meaning "none". Tapping the
                // third row gives 3, which is later compared with qAns as the string "3".
                selectedAndForThisQuestion=position+1;
                // The adapter reads selected only when it redraws rows, hence the notify call
                // right after.
                adapter.selected=position;
                adapter.notifyDataSetChanged();

                buttomUpAndDown();



            }
        });


        // The request runs in the background, so the list stays empty until its response arrives,
        // while Hidebuttom moves the button away at once.
        loadTableView("");


        Hidebuttom();



    }

    private void Hidebuttom()
    {


        // This has zero duration with fillAfter, so it instantly shifts the button's drawn
        // position right by half the screen width and holds it there.
        TranslateAnimation anim = new TranslateAnimation(width/2, width/2, 0.0f, 0.0f);
        anim.setDuration(0);
        anim.setFillAfter(true);

        goButton.startAnimation(anim);

    }

    private void buttomUpAndDown()
    {


        // This slides the button from the half-width offset back to its laid-out place over 300
        // ms.
        TranslateAnimation anim = new TranslateAnimation(width/2, 0, 0.0f, 0.0f);
        anim.setDuration(300);
        anim.setFillAfter(true);

        // Set the Animation state
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {


            }
        });



        goButton.startAnimation(anim);



    }


    private void buttomOut()
    {

        // The reverse slide takes 500 ms, and fillAfter keeps the button offset until the next
        // option tap.
        TranslateAnimation anim = new TranslateAnimation(0, width/2, 0.0f, 0.0f);
        anim.setDuration(500);
        anim.setFillAfter(true);

        // Set the Animation state
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {




            }
        });



        goButton.startAnimation(anim);



    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }



    public void nonetwork(){
        // This avoids building a dialog on an activity that is already closing, where showing it
        // can fail.
        if (isFinishing()) {
            return;
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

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



    private void makeNewQuestion(int j) {
        // The previous choice and options are cleared so nothing carries over into the new
        // question.
        selectedAndForThisQuestion=0;
        jsonOptionNowShow.clear();
        try{
            jsonQuestionNowShow = jArray.getJSONObject(j);
            // The header is the localized label, the 1-based question number, a line break and the
            // question text. For example, j=0 gives "... 1\n" followed by qQuestion.
            headText2.setText(getString(R.string.mc_question)+" "+(j+1)+"\n"+ jsonQuestionNowShow.getString("qQuestion")  );


            String qOptionName = null;
            // collect qOption1, qOption2, ... until an empty or missing option
            for (int a = 1; a < 100; a++) {

                try  {

                    qOptionName = "qOption"+Integer.toString(a) ;
                    String q = jsonQuestionNowShow.getString(qOptionName);
                    if(q.length()>0){
                        jsonOptionNowShow.add(q);
                    }else{
                        a = 100;

                    }
                } catch (JSONException e) {
                    a = 100;
                }
            }

            newsList = new ArrayList<News>();
            News news = null;

            for (int t = 0; t < jsonOptionNowShow.size(); t++) {

                news = new News();
                news.setItemDetail1(jsonOptionNowShow.get(t).toString());
                newsList.add(news);

            }
            // A fresh adapter starts with selected at -1, so no option appears picked for the new
            // question.
            adapter = new mcQuestionAdapter(getApplicationContext(), R.layout.row_mc_question, newsList);

            list.setAdapter(adapter);



        }
        catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onButtonClickListner(int position, String value) {

    }




    @Override
    public void processFinish(StringBuilder output, String processType) {

        // This relies on dialog having already been created by loadTableView; a null dialog would
        // throw here.
        dialog.dismiss();


        if(output==null){
            nonetwork();
        }else{


            if(processType.equals("1")){

                try {
                    jArray = new JSONArray(output.toString());
                    // This uses the same unwrapping as onSuccess: the outer array's first element
                    // holds the questions.
                    jArray = jArray.getJSONArray(0);
                    currentQuestionIndex=0;
                    makeNewQuestion(currentQuestionIndex);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            else if(processType.equals("2")){



            }





        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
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

    protected boolean isAlwaysExpanded() {
        return false;
    }



    public boolean onQueryTextChange(String newText) {
        return false;
    }


    public boolean onClose() {
        return false;
    }

    public void loadTableView(String keyword) {

        // Touching outside does not close the spinner; only the response handlers dismiss it.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        String severLinkJava="";



        String unm ="";
        String pass="";

        final SharedPreferences prefs1 = getSharedPreferences("Login", MODE_PRIVATE);

        unm = prefs1.getString("Unm", "");
        pass = prefs1.getString("Psw", "");
        severLinkJava=getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","");

        // credentials go in the request's body, not in its address
        String finalSQLLink=severLinkJava+"getMcQuestion.php?1=1";


        AsyncHttpClient client = new AsyncHttpClient();
        // With URL encoding off, the URL is sent exactly as concatenated.
        client.setURLEncodingEnabled(false);

        // memberName and loginPW come from the "Login" preferences and default to empty strings
        // when they were never saved.
        client.post(finalSQLLink, new RequestParams("memberName", unm, "loginPW", pass), new AsyncHttpResponseHandler() {

            @Override

            public void onStart() {
                // called before request is started
            }



            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (null != dialog)
                {
                    dialog.dismiss();
                }

                // The response bytes are decoded as UTF-8 before parsing.
                String str = new String(response, StandardCharsets.UTF_8);

                try {
                    jArray = new JSONArray(str);
                    // For example, a response of [[{q1},{q2}]] leaves jArray holding two
                    // questions. Any parse failure shows the no-network dialog instead.
                    jArray = jArray.getJSONArray(0);
                    currentQuestionIndex=0;
                    makeNewQuestion(currentQuestionIndex);

                } catch (JSONException e) {
                    e.printStackTrace();
                    nonetwork();
                }

            }

            @Override

            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                nonetwork();
                if (null != dialog)
                {
                    dialog.dismiss();
                }
            }

            @Override

            public void onRetry(int retryNo) {
                // called when request is retried

                if (null != dialog)
                {
                    // The spinner is dismissed as soon as a retry starts, so later attempts run
                    // without it.
                    dialog.dismiss();
                }
            }
        });


    }






    private void setupBadge() {


        if (textCartItemCount != null) {

            // A count of 0 hides the badge entirely instead of showing "0".
            if (mCartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                // The displayed count is capped at two digits, so 150 shows as "99".
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }




}
