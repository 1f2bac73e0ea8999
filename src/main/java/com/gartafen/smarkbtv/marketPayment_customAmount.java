/*
 * Lets a logged-in member pay an amount they type in, using whichever payment types the server
 * offers. On start it posts the stored login to the pay-info endpoint. Element 0 of the reply
 * fills the currency and purpose labels, and element 1 becomes a tappable list of pay types.
 * Tapping a row checks the amount, asks for confirmation, then creates a server order whose id is
 * kept in orderIDcompleted and reused by the Stripe, PayPal and Alipay paths. Those paths share
 * amountToPay, selectedPayTypeWord, shopCurrForPayment and the single dialog field. Each path ends
 * in a server confirmation call, and a "done" reply opens marketPaymentDone with a dated order
 * code.
 */
package com.gartafen.smarkbtv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.gartafen.smarkbtv.activity.PaymentActivityStripe;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so that processFinish can handle replies tagged with a "from" code. Its
 * branches mirror the async-http callbacks defined further down.
 */
public class marketPayment_customAmount extends AppCompatActivity implements AsyncResponse {

    private BottomNavigationView bottomNavigationView;
    private static final String TAG = "marketPayment_customAmount";
    EditText amountText, phoneText;
    TextView item1, item2,item3;
    JSONArray jArrayOrg, jArrayPayType;
    ProgressDialog dialog;
    ListView payTypeList;
    Button backHome;
    /**
     * Starts as the "orderIDcompleted" intent extra, which may be null when absent. It is replaced
     * by the server's id once a positive order id comes back, and that id is what later
     * confirmation URLs and order codes use.
     */
    String orderIDcompleted, selectedPayTypeWord;
    /**
     * Holds the amount field's raw text, and only when that text parses to a float above zero.
     * Otherwise it is the empty string, which blocks payment in the row click handler.
     */
    String amountToPay;
    /**
     * Rows for the pay-type ListView, built in the same order as jArrayPayType so a clicked
     * position indexes straight back into that array.
     */
    ArrayList<News> payTypeAdapterList;
    /**
     * Currency code taken from the pay-info reply and passed both to PayPalPayment and to the
     * Stripe activity as "curr".
     */
    String shopCurrForPayment;
    Button addvalueaction;

    /**
     * Set as the message's what field when the Alipay result is posted; mHandler does not check it
     * before parsing.
     */
    private static final int SDK_PAY_FLAG = 1;

    //paypal
    PayPalConfiguration m_configuration;
    /**
     * Filled from a "paypal" pay-type entry whose paytypeVar1 is longer than 10 characters;
     * goPaypal passes it to PayPalConfiguration.clientId.
     */
    String m_paypalClientId;
    Intent m_service;
    /**
     * Positive request code for PaymentActivity. onActivityResult only accepts codes above zero.
     */
    int m_paypalRequestCode = 999;

    //stripe
    ImageButton paypal, stripe;
    /**
     * Request code for PaymentActivityStripe; also positive, so its result enters the same
     * onActivityResult branch as PayPal's.
     */
    int m_stripeRequestCode = 888;
    private static String PUBLISHABLE_KEY;
    /**
     * Stays empty until makePayTypeList finds a qualifying "stripe" entry; goStripe starts nothing
     * while it is empty.
     */
    String stripePUblicKey = ""; //no stripe

    //stuff for payment
    Boolean paypalOpenOrNot = false;
    /**
     * These flags are only ever set to true, in makePayTypeList; readyFor reads them to decide
     * whether Stripe or PayPal may be chosen.
     */
    Boolean stripeOpenOrNot = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_customamount);

        Intent intent = getIntent();
        // Read before any order exists; a later successful order creation overwrites it with the
        // server id.
        orderIDcompleted=intent.getStringExtra("orderIDcompleted");

        getSupportActionBar().hide();

        // This dialog is replaced almost immediately by the spinner that getPaymentInfo builds.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading");

        amountText=findViewById(R.id.customerAmountTF);
        item2 = findViewById(R.id.textView47);
        item3 = findViewById(R.id.textView48);
        backHome = findViewById(R.id.backBtn);
        payTypeList=findViewById(R.id.payTypeListView);

        // The back button stays hidden; leaving the screen goes through onBackPressed instead.
        backHome.setVisibility(View.GONE);

        // Kicks off the pay-info request whose success handler builds the pay-type list; until it
        // returns, no row can be tapped.
        getPaymentInfo("");
    }
    /**
     * Dismisses the current dialog first, and a null output shows the no-network alert. Each from
     * code is tested separately, and an unmatched code does nothing after the dismissal.
     */
    @Override
    public void processFinish(StringBuilder output, String from) {
        dialog.dismiss();
        if (output == null) {
            nonetwork();
        } else {
            // Same parsing as getPaymentInfo's success handler. A JSONException is only printed,
            // which leaves the list unbuilt and the labels possibly half filled.
            if (from.equals("1")) {
                try {

                    jArrayOrg = new JSONArray(output.toString()); //get all the order for listview 成功

                    JSONObject jsonObject = jArrayOrg.getJSONObject(0);

                    String cartTotal = jsonObject.getString("cartTotalPrice");
                    item2.setText(jsonObject.getString("shopCurr"));
                    item3.setText(jsonObject.getString("customForWhat"));
                    shopCurrForPayment = jsonObject.getString("shopCurrForPayment");


                    //make the paytypeList
                    jArrayPayType = new JSONArray();
                    jArrayPayType = jArrayOrg.getJSONArray(1);
                    makePayTypeList();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (from.equals("2")) {
                String idStr = "";
                try {
                    // Only runs of two spaces are removed, so "  42" becomes "42" and parses. "
                    // 42", with one space, throws, and idStr stays empty, so no payment starts.
                    int id = Integer.parseInt(output.toString().replaceAll("  ", ""));
                    if (id>0){
                        idStr=output.toString().replaceAll("  ", "");
                        orderIDcompleted=idStr;
                    }
                } catch (NumberFormatException e) {
                }

                // Dispatches on the type the user confirmed in readyFor. wechatpay matches but
                // starts nothing.
                if(idStr.length()>0){
                    if(Objects.equals(selectedPayTypeWord, "stripe")){
                        goStripe(idStr);
                    }
                    if(Objects.equals(selectedPayTypeWord, "paypal")){
                        int idInt=0;
                        try {
                            idInt = Integer.parseInt(idStr);
                        } catch (NumberFormatException e) {
                        }
                        // idStr already parsed above, so idInt equals the order id here; goPaypal
                        // itself builds the order code from orderIDcompleted.
                        goPaypal(idInt);
                    }
                    if(Objects.equals(selectedPayTypeWord, "alipayhk")){
                        getAlipayOrderString("HK");
                    }
                    if(Objects.equals(selectedPayTypeWord, "alipayprc")){
                        getAlipayOrderString("");
                    }
                    if(Objects.equals(selectedPayTypeWord, "wechatpay")){
                        //do nothing here
                    }
                }
            }
            // Stripe-only reply: any positive integer body, after double spaces are removed, opens
            // the Stripe activity with that id.
            if (from.equals("4")) {
                String idStr = output.toString().replaceAll("  ", "");
                int idInt=0;
                try {
                    idInt = Integer.parseInt(idStr);
                } catch (NumberFormatException e) {
                }
                if(idInt>0){
                    goStripe(idStr);
                }
            }
            // Only an exact "done" reacts; any other body is silently ignored in this branch.
            if (from.equals("6")) {//final with certain check for alipayHK
                String outputStr = output.toString().replaceAll("  ", "");
                if(outputStr.equals("done")){
                    //success
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.payment_complete_msg_shop)
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Date currentTime = Calendar.getInstance().getTime();
                                    // The order code is the current local day as yyyyMMdd, a
                                    // slash, then the order id, so id 57 yields eight date digits
                                    // followed by "/57".
                                    String date = new SimpleDateFormat("yyyyMMdd").format(currentTime);

                                    String orderCode=date + "/" + orderIDcompleted; //already clear

                                    Intent intent = new Intent(marketPayment_customAmount.this, marketPaymentDone.class);
                                    intent.putExtra("orderCode",orderCode);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            })
                            .setTitle(R.string.payment_complete);

                    AlertDialog dialogdd = builder.create();
                    // Not cancelable, so the only way out is the button that opens
                    // marketPaymentDone.
                    dialogdd.setCancelable(false);
                    dialogdd.show();
                }else{
                }
            }
            // Expects JSON with "result" and a URL-encoded "orderString"; the string is decoded
            // before it is handed to the Alipay SDK.
            if (from.equals("7")) {
                //json
                try {
                    JSONObject objStr = new JSONObject(output.toString());

                    String resultStr= objStr.getString("result");
                    if(resultStr.equals("done")) {
                        //get the orderString and goo
                        String orderString = URLDecoder.decode(objStr.getString("orderString"), "UTF-8");
                        doalipay(orderString);
                    }else{

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            // Same success dialog as code "6", but any body other than "done" shows the
            // payment-failure dialog.
            if (from.equals("8")) {
                String outputStr = output.toString().replaceAll("  ", "");
                if(outputStr.equals("done")){
                    //success
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.payment_complete_msg_shop)
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Date currentTime = Calendar.getInstance().getTime();
                                    String date = new SimpleDateFormat("yyyyMMdd").format(currentTime);

                                    String orderCode=date + "/" + orderIDcompleted; //already clear

                                    Intent intent = new Intent(marketPayment_customAmount.this, marketPaymentDone.class);
                                    intent.putExtra("orderCode",orderCode);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            })
                            .setTitle(R.string.payment_complete);

                    AlertDialog dialogdd = builder.create();
                    dialogdd.setCancelable(false);
                    dialogdd.show();
                }else{
                    paymentfail();
                }
            }
        }
    }

    /**
     * Makes two passes over jArrayPayType. The first enables Stripe or PayPal and stores their
     * keys, and the second builds one row per entry. A JSONException in either pass skips the
     * adapter entirely, so the list shows nothing.
     */
    private void makePayTypeList() {
        try {
            payTypeAdapterList = new ArrayList<>();

            //determine if paypal, stripe...should activate here.
            for(int i = 0; i < jArrayPayType.length(); i++){
                String fromThePayType=jArrayPayType.getJSONObject(i).getString("paytypeName");
                String paytypeVar1=jArrayPayType.getJSONObject(i).getString("paytypeVar1");
                // A paytypeVar1 of 10 characters or fewer leaves Stripe disabled. For example, an
                // 8-character value keeps stripeOpenOrNot false, and readyFor then shows the
                // not-supported dialog.
                if(fromThePayType.equals("stripe") && paytypeVar1.length() >10){
                    stripePUblicKey=paytypeVar1;
                    stripeOpenOrNot=true;
                }
                if(fromThePayType.equals("paypal") && paytypeVar1.length() >10){
                    m_paypalClientId=paytypeVar1;
                    paypalOpenOrNot=true;
                }
            }

            for(int i = 0; i < jArrayPayType.length(); i++){

                News news = new News();
                JSONObject object = jArrayPayType.getJSONObject(i);
                news.setItemDetail1(object.getString("paytypeName"));
                news.setItemDetail2(object.getString("paytypeVar1"));
                payTypeAdapterList.add(news);
            }
            // The adapter uses the application context and shows paytypeName and paytypeVar1
            // through News' two detail fields.
            maketPaymentAdapter adapter = new maketPaymentAdapter(getApplicationContext(), R.layout.row_paytype, payTypeAdapterList);
            payTypeList.setAdapter(adapter);
            payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    // When MainActivity.checklogIn returns false, the tap does nothing further
                    // here.
                    if (MainActivity.checklogIn(marketPayment_customAmount.this)) {
                        amountToPay="";
                        float amountToPayInt=0;
                        try {
                            // Blank or non-numeric text throws and leaves the value at 0. For
                            // example, "abc" and "0" both fail the check below, while "12.50"
                            // passes.
                            amountToPayInt = Float.parseFloat(String.valueOf(amountText.getText()));
                        } catch (NumberFormatException e) {
                        }
                        if(amountToPayInt>0){
                            // Stores the typed text itself rather than the parsed float, so
                            // "12.50" stays "12.50" in the order request and Stripe extras.
                            amountToPay = String.valueOf(amountText.getText());
                        }
                        if (amountToPay.length() > 0) {
                            String selectedPayType="";
                            try {
                                // The row position indexes jArrayPayType directly because both
                                // lists share one order. A name matching none of the cases below
                                // does nothing.
                                selectedPayType = jArrayPayType.getJSONObject(position).getString("paytypeName");

                                if(selectedPayType.equals("stripe")){
                                    readyFor("stripe");
                                }
                                if(selectedPayType.equals("paypal")){
                                    readyFor("paypal");
                                }
                                if(selectedPayType.equals("alipayhk")){
                                    readyFor("alipayhk");
                                }
                                if(selectedPayType.equals("alipayprc")){
                                    readyFor("alipayprc");
                                }
                                if(selectedPayType.equals("wechatpay")){
                                    readyFor("wechatpay");
                                }
                            } catch (JSONException e) {
                            }
                        }else{
                            //no valid amount entered
                            AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
                            builder.setMessage(R.string.enter_vail_custom_amount_msg)
                                    .setPositiveButton(R.string.enter_vail_custom_amount_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    })
                                    .setTitle(R.string.enter_vail_custom_amount_topic);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the server order for amountToPay, sending the amount in the query and the login in
     * the POST body. A JSON "result" that parses to a positive integer becomes orderIDcompleted
     * and starts the chosen payment. Anything else, including malformed JSON, ends silently.
     */
    private void addPaymentOrderToDatabase() {
        //need orderID before going any payment
        SharedPreferences prefer = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String member_id = prefer.getString("Unm", "");
        String loginPw = prefer.getString("Psw", "");
        String thisUrl = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "");//payment page, passed in
        // The endpoint name is appended to the stored "severLink" value with no separator added.
        String url = thisUrl + "paymentOrderAdd2.php"
                + "?" + "amount=" + encodeParam(amountToPay);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", member_id, "loginPW", loginPw), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The body is decoded as UTF-8 and must be a JSON object with a "result" field.
                String strS = new String(response, StandardCharsets.UTF_8);

                String idStr = "";
                try {
                    JSONObject jsonObject = new JSONObject(strS);
                    idStr = jsonObject.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int id = 0;
                try {
                    id = Integer.parseInt(idStr);
                    if (id>0){
                        orderIDcompleted=idStr;
                    }
                } catch (NumberFormatException e) {
                }
                // Mirrors processFinish's "2" branch, so the two dispatch lists must be changed
                // together.
                if(id>0){
                    if(Objects.equals(selectedPayTypeWord, "stripe")){
                        goStripe(idStr);
                    }
                    if(Objects.equals(selectedPayTypeWord, "paypal")){
                        int idInt=0;
                        try {
                            idInt = Integer.parseInt(idStr);
                        } catch (NumberFormatException e) {
                        }
                        goPaypal(idInt);
                    }
                    if(Objects.equals(selectedPayTypeWord, "alipayhk")){
                        getAlipayOrderString("HK");
                    }
                    if(Objects.equals(selectedPayTypeWord, "alipayprc")){
                        getAlipayOrderString("");
                    }
                    if(Objects.equals(selectedPayTypeWord, "wechatpay")){
                        //do nothing here
                    }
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
                // Failure means an error status or a transport error; either way the user sees the
                // no-network alert.
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Closes the screen with a reverse slide animation instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

    }
    /**
     * Shared alert for request failures and null async output; its button only dismisses it.
     */
    public void nonetwork(){
        AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Parses amountToPay as a double, falling back to 0 on bad text, and rounds it to 2 decimals
     * with HALF_UP. For example, "12.345" becomes 12.35. It starts PayPalService and
     * PaymentActivity with the same production configuration, and the result returns through
     * onActivityResult with code 999.
     */
    private void goPaypal(int orderID) {
        double amountInFloat=0;
        try {
            amountInFloat = Double.parseDouble(amountToPay);
        } catch (NumberFormatException e) {
        }

        Date currentTime = Calendar.getInstance().getTime();
        String date = new SimpleDateFormat("yyyyMMdd").format(currentTime);

        // Sent as the PayPal item description, in the same yyyyMMdd/id form as the completion
        // screen's code.
        String orderCode=date + "/" + orderIDcompleted; //already clear

        //paypal payment
        m_configuration = new PayPalConfiguration()
                .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
                .clientId(m_paypalClientId);
        m_service = new Intent(this, PayPalService.class);
        m_service.putExtra(PayPalConfiguration.EXTRA_PAYPAL_CONFIGURATION, m_configuration);
        startService(m_service);

        PayPalPayment payment = new PayPalPayment(BigDecimal.valueOf(amountInFloat).setScale(2, RoundingMode.HALF_UP),
                shopCurrForPayment, orderCode, PayPalPayment.PAYMENT_INTENT_SALE);
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra(PayPalConfiguration.EXTRA_PAYPAL_CONFIGURATION, m_configuration);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        startActivityForResult(intent, m_paypalRequestCode);

    }

    /**
     * -1 is Activity.RESULT_OK, and both request codes pass the positive check. The PayPal
     * confirmation extra is read either way, and only a non-null confirmation whose proof state is
     * "approved" is sent to the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode>0 && resultCode==-1){
            dialog.show();
            //need to send the green light back thru the server
            PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null) {
                // The payment id from PayPal's proof of payment becomes the paymentKey for the
                // server confirmation.
                if (confirm.getProofOfPayment().getState().equals("approved")) {
                    sendconfirmationToPaypal(requestCode,confirm.getProofOfPayment().getPaymentId());
                }
            }
        }
    }
    /**
     * Reports a PayPal payment id for orderIDcompleted to the server's paymentDone endpoint with
     * the paymentType fixed to paypal. A trimmed "done" body shows the completion dialog, and any
     * other body only dismisses the spinner.
     */
    private void sendconfirmationToPaypal(int requestCode,String confirm) {
        SharedPreferences prefer = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String memberID = prefer.getString("Unm", "");
        String loginPw = prefer.getString("Psw", "");
        String payType="paypal";
        String thisUrl = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "");//payment page, passed in
        String url = thisUrl + "payment/paymentDone.php"
                + "?" + "paymentType=" + payType + "&orderID=" + encodeParam(orderIDcompleted) + "&paymentKey=" + encodeParam(confirm);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", memberID, "loginPW", loginPw), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null) {
                    dialog.dismiss();
                }
                String strS = new String(response, StandardCharsets.UTF_8);

                String outputStr = strS.replaceAll("  ", "");
                if(outputStr.equals("done")){
                    //success
                    AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
                    builder.setMessage(R.string.payment_complete_msg_shop)
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Date currentTime = Calendar.getInstance().getTime();
                                    String date = new SimpleDateFormat("yyyyMMdd").format(currentTime);
                                    String orderCode=date + "/" + orderIDcompleted; //already clear
                                    Intent intent = new Intent(marketPayment_customAmount.this, marketPaymentDone.class);
                                    intent.putExtra("orderCode",orderCode);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            })
                            .setTitle(R.string.payment_complete);

                    AlertDialog dialogdd = builder.create();
                    dialogdd.setCancelable(false);
                    dialogdd.show();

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
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }
        });
    }

    /**
     * Builds a fresh non-dismissable spinner, then requests pay info in Chinese when the stored
     * "lang" is "zh" and in English otherwise, including when it is unset. The reply must be a
     * JSON array whose element 0 holds the labels and currency and whose element 1 lists pay
     * types.
     */
    private void getPaymentInfo(String noneNeed) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences prefer = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String member_id = prefer.getString("Unm", "");
        String loginPw = prefer.getString("Psw", "");
        String thisLang = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("lang", "");
        String stringToUse="stringEng";
        // Only the exact value "zh" selects Chinese, so a value like "zh-TW" still requests
        // English text.
        if(thisLang.equals("zh")){
            stringToUse="stringChi"; //just focus on Chinese or not
        }
        String thisUrl = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "");//payment page, passed in
        String url = thisUrl + "marketgetPayInfo.php"
                + "?"+"dev=android"+ "&customAmount=Yes"+ "&languge=" + stringToUse;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", member_id, "loginPW", loginPw), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null) {
                    dialog.dismiss();
                }
                String strS = new String(response, StandardCharsets.UTF_8);

                try {

                    jArrayOrg = new JSONArray(strS); // get all the order for listview

                    JSONObject jsonObject = jArrayOrg.getJSONObject(0);

                    String cartTotal = jsonObject.getString("cartTotalPrice");
                    item2.setText(jsonObject.getString("shopCurr"));
                    item3.setText(jsonObject.getString("customForWhat"));
                    shopCurrForPayment = jsonObject.getString("shopCurrForPayment");

                    jArrayPayType= new JSONArray();
                    jArrayPayType = jArrayOrg.getJSONArray(1);
                    makePayTypeList();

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
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }
        });
    }

    /**
     * Stripe and PayPal pass only when makePayTypeList enabled them, while both Alipay variants
     * and wechatpay always pass. Passing shows a reminder dialog, and only its Yes button creates
     * the order.
     */
    private void readyFor(String payType) {
        //check first if over there have that payment option or not
        if((Objects.equals(payType, "stripe") && stripeOpenOrNot) || (Objects.equals(payType, "paypal") && paypalOpenOrNot)
                 || Objects.equals(payType, "alipayhk") || Objects.equals(payType, "alipayprc") || Objects.equals(payType, "wechatpay")
        ){
            AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
            builder.setMessage(R.string.Please_keep_statable_network)
                    .setCancelable(true)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The type is recorded only on confirmation, so the later
                            // order-creation dispatch uses what the user actually accepted.
                            selectedPayTypeWord=payType;

                            addPaymentOrderToDatabase();
                        }
                    })
                    .setNegativeButton(R.string.Back, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setTitle(R.string.Reminder);
            AlertDialog alert = builder.create();
            alert.show();
        }else{
            notOKForTHisType(); //hasn't opened

        }
    }


    /**
     * Cancelable dialog shown when Stripe or PayPal is chosen but the server gave no usable key
     * for it.
     */
    private void notOKForTHisType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
        builder.setMessage(R.string.not_support_this_payment_type_msg)
                .setCancelable(true)
                .setNegativeButton(R.string.Back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setTitle(R.string.not_support_this_payment_type_topic);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Passes the Stripe key, amount text, order id and currency to PaymentActivityStripe under the
     * keys "payKey", "amount", "payid" and "curr". Its result returns through onActivityResult
     * with code 888.
     */
    private void goStripe( String idStr) {

        if(stripePUblicKey.length()> 0){ //only if not empty

            Intent intent=new Intent(marketPayment_customAmount.this, PaymentActivityStripe.class);
            Bundle basket = new Bundle();
            basket.putString("payKey",stripePUblicKey);
            basket.putString("amount",amountToPay);
            basket.putString("payid",idStr);
            basket.putString("curr",shopCurrForPayment);
            intent.putExtras(basket);
            startActivityForResult(intent,m_stripeRequestCode);//go to the stripe payment
        }
    }

    /**
     * Asks the server to sign an Alipay order string for orderIDcompleted. "HK" selects the HK
     * variant and the empty string the other. Only a JSON "result" equal to "done" leads to the
     * SDK call; any other result or bad JSON just closes the spinner.
     */
    private void getAlipayOrderString(String alipayHKorNotYesOrNo) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences prefer = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String member_id = prefer.getString("Unm", "");
        String loginPw = prefer.getString("Psw", "");

        String thisUrl = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "");//payment page, passed in
        String url = thisUrl + "payment/payment_alipay.php"
                + "?" + "orderID=" + encodeParam(orderIDcompleted) + "&alipayHKorNot=" + alipayHKorNotYesOrNo;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", member_id, "loginPW", loginPw), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null) {
                    dialog.dismiss();
                }
                String str = new String(response, StandardCharsets.UTF_8);
                //json
                try {
                    JSONObject objStr = new JSONObject(str);

                    String resultStr= objStr.getString("result");
                    if(resultStr.equals("done")) {
                        //get the orderString and goo
                        String orderString = URLDecoder.decode(objStr.getString("orderString"), "UTF-8");
                        doalipay(orderString);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (UnsupportedEncodingException e) {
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
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }
        });
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and its result
     * string is posted to mHandler.
     */
    private void doalipay(String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(marketPayment_customAmount.this);
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity.
     * handleMessage therefore runs on the main thread and can show dialogs.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {

            String paystr = (String) msg.obj;
            // Splits a string of the form resultStatus={A};memo={B};result={C} on semicolons. Each
            // piece is then split at "={", giving key "resultStatus" with value "A" after the
            // closing brace is removed.
            String[] paystrsplit = paystr.split(";");

            String messageStr="";
            String payinfoStr="";
            String codeStr="";

            for(int i = 0; i < paystrsplit.length; i++){
                String[] paystrsplitinside = paystrsplit[i].split("=\\{");
                // A piece without "={" is skipped, so an unexpected format leaves codeStr empty
                // and ends in paymentfail.
                if(paystrsplitinside.length>1){
                    String key=paystrsplitinside[0].toString();
                    String value=paystrsplitinside[1].toString().replace("}","");
                    if(key.equals("resultStatus")){
                        codeStr=value;
                    }
                    if(key.equals("memo")){
                        messageStr=value;
                    }
                    if(key.equals("result")){
                        // Takes everything after "result={" in the whole string with every "}"
                        // removed. In the example above this gives "C", which is then URL-encoded
                        // for the confirmation request.
                        payinfoStr=paystr.split("result=\\{")[1];
                        payinfoStr=payinfoStr.replace("}","");

                        try {
                            payinfoStr = URLEncoder.encode(payinfoStr, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }

                    }

                }

            }

            // Only the exact resultStatus "9000" goes on to server confirmation; every other
            // value, including a missing one, shows the failure dialog.
            if(codeStr.equals("9000")){
                confirmCompleteAlipay(orderIDcompleted,payinfoStr);
            }else{
                paymentfail();
            }
        }
    };

    /**
     * Reports the Alipay result for the order with check=No. Success is any body that contains
     * "done", while the PayPal and async paths compare the trimmed body for equality.
     */
    private void confirmCompleteAlipay(String orderIDcomleted, String paystrsplit4) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences prefer = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String member_id = prefer.getString("Unm", "");
        String loginPw = prefer.getString("Psw", "");

        // Sent as the "check" query value.
        String strCHK="No"; //confirm already
        String thisUrl = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("severLink", "");//payment page, passed in
        String url = thisUrl + "payment/payment_alipay_done.php"
                + "?" + "orderID=" + encodeParam(orderIDcomleted) + "&completeCode=" + encodeParam(paystrsplit4) + "&check=" + strCHK; //all is here, then to final db update.

        AsyncHttpClient client = new AsyncHttpClient();

        client.post(url, new RequestParams("memberName", member_id, "loginPW", loginPw), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (dialog != null) {
                    dialog.dismiss();
                }
                String str = new String(response, StandardCharsets.UTF_8);
                if(str.contains("done")){
                    //success
                    AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
                    builder.setMessage(R.string.payment_complete_msg_shop)
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Date currentTime = Calendar.getInstance().getTime();
                                    String date = new SimpleDateFormat("yyyyMMdd").format(currentTime);

                                    String orderCode=date + "/" + orderIDcompleted; //already clear

                                    Intent intent = new Intent(marketPayment_customAmount.this, marketPaymentDone.class);
                                    intent.putExtra("orderCode",orderCode);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            })
                            .setTitle(R.string.payment_complete);

                    AlertDialog dialogdd = builder.create();
                    dialogdd.setCancelable(false);
                    dialogdd.show();
                }else{
                    paymentfail();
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
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }
        });

    }


    /**
     * Null becomes the empty string, and otherwise the value is UTF-8 form-encoded. For example,
     * "a b&c" becomes "a+b%26c".
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java platforms, so this fallback is not reached in
            // practice.
            return "";
        }
    }

    /**
     * Non-cancelable failure notice; its button only closes the dialog, leaving the user on this
     * screen to try again.
     */
    private void paymentfail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment_customAmount.this);
        builder.setMessage(R.string.payment_fail_msg)
                .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setTitle(R.string.payment_fail);

        AlertDialog dialogdd = builder.create();
        dialogdd.setCancelable(false);
        dialogdd.show();
    }

    
}
