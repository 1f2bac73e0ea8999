/*
 * Shows the amount owed for a shop order or a periodic subscription, loads the order's payment
 * types from the server, and launches the gateway the user picks. onCreate reads the order id and
 * mode from the intent and calls getPaymentInfo. Its response fills amountToPay,
 * shopCurrForPayment and jArrayPayType, and makePayTypeList turns those into gateway flags and
 * list rows. A tap goes through readyFor to goStripe, goPaypal, getAlipayOrderString or
 * noPaymentAction. PayPal results return through onActivityResult, and Alipay results return
 * through a worker thread and mHandler. Each success ends in a dialog that opens
 * marketPaymentDone, and every request replaces the shared dialog spinner field.
 */
package com.gartafen.smarkbtv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing AsyncResponse lets results delivered to processFinish be routed by a method code.
 * The loopj callbacks in this class write the same fields directly, so both paths must keep the
 * parsing in step.
 */
public class marketPayment extends AppCompatActivity  implements  AsyncResponse {
    private static final String TAG = "marketPayment";
    private static String PUBLISHABLE_KEY;
    /**
     * This is the Message.what tag that doalipay's worker thread sets and mHandler matches.
     * Messages with any other tag fall through the switch without action.
     */
    private static final int SDK_PAY_FLAG = 1;

    PayPalConfiguration m_configuration;
    String m_paypalClientId;
    Intent m_service;
    /**
     * 999 is the request code goPaypal passes to startActivityForResult, and 888 is the one
     * goStripe passes. onActivityResult only checks that the code is positive, so both codes enter
     * the same branch and are read for a PayPal confirmation.
     */
    int m_paypalRequestCode = 999;

    int m_stripeRequestCode = 888;
    /**
     * This stays empty until makePayTypeList finds a stripe row whose paytypeVar1 is longer than
     * 10 characters. While it is empty, goStripe returns without launching anything.
     */
    String stripePUblicKey = "";

    /**
     * Only makePayTypeList sets these flags, and it never sets them back to false. readyFor lets
     * stripe and paypal through only when the matching flag is true, and it also gates paymeqr on
     * stripeOpenOrNot.
     */
    Boolean paypalOpenOrNot = false;
    Boolean stripeOpenOrNot = false;

    /**
     * The order id comes from the intent. It is concatenated into every server URL, into the
     * PayPal item text, and into the order code passed to the completion screens.
     */
    String orderIDcompleted;

    /**
     * amountToPay is the total kept as text, copied only when it parses to a value above zero.
     * goPaypal parses it again, and goStripe forwards it unchanged.
     */
    String amountToPay;
    String shopCurrForPayment;

    /**
     * "Sub" switches the screen to subscription mode. The three Sub fields below are read from the
     * intent only in that mode and otherwise stay empty strings.
     */
    String comInPaymentAction = "";
    String comInPaymentActionSubAmount = "";
    String comInPaymentActionSubStripeSubName = "";
    String comInPaymentActionSubCurr = "";

    EditText phoneText;
    EditText amountText;

    ProgressDialog dialog;
    TextView item1;
    TextView item2;
    TextView item3;
    ListView payTypeList;

    ImageButton paypal, stripe;
    JSONArray jArrayPayType;
    JSONArray jArrayOrg;
    Button addvalueaction;
    Button backHome;
    private BottomNavigationView bottomNavigationView;


    /**
     * makePayTypeList rebuilds this list on every call. Its order matches jArrayPayType one to
     * one.
     */
    ArrayList<News> payTypeAdapterList;

    /**
     * The intent extras must be read before getPaymentInfo runs, because that request builds its
     * URL from orderIDcompleted and comInPaymentAction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Intent mintent = getIntent();
        orderIDcompleted = mintent.getStringExtra("orderIDcompleted");
        comInPaymentAction = mintent.getStringExtra("comInPaymentAction");

        // A missing extra is turned into an empty string. This keeps the later equals("Sub")
        // checks from failing on null and sends an empty payaction in the info request.
        if(comInPaymentAction == null){
            comInPaymentAction = "";
        }
        if(comInPaymentAction.equals("Sub")) {
            comInPaymentActionSubAmount = mintent.getStringExtra("paySubAmount");
            comInPaymentActionSubStripeSubName = mintent.getStringExtra("paySubStripeName");
            comInPaymentActionSubCurr = mintent.getStringExtra("paySubCurr");
        }

        getSupportActionBar().hide();
        // getPaymentInfo assigns its own spinner to this field straight away, so this instance is
        // replaced before any callback dismisses one.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading");

        item1 = findViewById(R.id.textView46);
        item2 = findViewById(R.id.textView47);
        item3 = findViewById(R.id.textView48);
        backHome = findViewById(R.id.backBtn);


        payTypeList = findViewById(R.id.payTypeListView);

        // The back button is hidden, which leaves onBackPressed as the way off this screen.
        backHome.setVisibility(View.GONE);

        // The labels and the payment list stay empty until the success callback of this request
        // fills them.
        getPaymentInfo("");
    }




    /**
     * This routes a finished request by methodNO, and each code runs its own independent if block.
     * A null output is treated as a failed request and shows the no-network dialog. The spinner is
     * dismissed first, whichever code arrived.
     */
    @Override
    public void processFinish(StringBuilder output , String methodNO){
        dialog.dismiss();
        if (output == null) {
            nonetwork();
        }else {
            // Code "1" repeats getPaymentInfo's parsing. Element 0 is an object with the totals
            // and currencies, and element 1 is the array of payment types.
            if(methodNO.equals("1")){
                try {

                    jArrayOrg = new JSONArray(output.toString());
                    JSONObject jsonObj = jArrayOrg.getJSONObject(0);

                    // In subscription mode the amount comes from the intent rather than from the
                    // server's cartTotalPrice.
                    String cartTotalForCompare = "";
                    if(comInPaymentAction.equals("Sub")){
                        cartTotalForCompare = comInPaymentActionSubAmount;
                    }else{
                        cartTotalForCompare = jsonObj.getString("cartTotalPrice");
                    }

                    // A total that fails to parse counts as 0. An empty string throws and becomes
                    // 0, and "0.00" parses to 0. Either way the labels, amount and list are left
                    // untouched.
                    float cartTotal = 0;
                    try {
                        cartTotal = Float.parseFloat(cartTotalForCompare);
                    } catch (NumberFormatException n) {
                        cartTotal = 0;
                    }
                    if(cartTotal > 0){
                        if(comInPaymentAction.equals("Sub")){
                            item2.setText(getString(R.string.periodical_payments) + " " + comInPaymentActionSubCurr);
                            item1.setText( comInPaymentActionSubAmount );

                        }else{
                            item2.setText(getString(R.string.payment_total) +" " + jsonObj.getString("shopCurr"));
                            item1.setText( cartTotalForCompare );
                        }
                        amountToPay =  cartTotalForCompare ;
                        // shopCurrForPayment is the currency code sent to PayPal and Stripe. It is
                        // kept separate from shopCurr, which only feeds the label.
                        shopCurrForPayment = jsonObj.getString("shopCurrForPayment");

                        jArrayPayType = new JSONArray();
                        jArrayPayType = jArrayOrg.getJSONArray(1);

                        makePayTypeList();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }


            }


            // Code "4" expects an order id as plain text. Only runs of two spaces are removed
            // before parsing. For example, "123" launches Stripe with payid "123", while "abc" or
            // "0" leaves neworderID at 0 and nothing happens.
            if(methodNO.equals("4")){
                //Response from get order ID for Stripe
                String neworderString = output.toString().replaceAll("  ", "");
                int neworderID = 0;
                try{
                    neworderID = Integer.parseInt(neworderString) ;
                }catch (NumberFormatException nfe){
                }


                if( neworderID > 0){
                    goStripe(neworderString);
                }

            }

            // Code "6" accepts only an exact "done" once double spaces are removed. Any other text
            // is ignored silently here, unlike code "8".
            if(methodNO.equals("6")){

                String orderActionResult = output.toString().replaceAll("  ", "");

                if(orderActionResult.equals("done")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.payment_complete_msg_shop).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Date currentTime = Calendar.getInstance().getTime();
                            DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                            // The order code is today's date in yyyyMMdd form, a slash, and the
                            // order id, for example the date followed by "/57" for order 57.
                            String strDate = formatter.format(currentTime) + "/" + orderIDcompleted ;
                            Intent i = new Intent(marketPayment.this, marketPaymentDone.class);
                            i.putExtra("orderCode", strDate);

                            startActivity(i);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    })
                            .setTitle(R.string.payment_complete).create();
                    // show() builds a fresh dialog from the builder, so setCancelable(false) still
                    // applies even though it is called after create(). The user can leave only
                    // through the button that opens marketPaymentDone.
                    builder.setCancelable(false);
                    builder.show();



                }




            }


            // Code "7" expects JSON with result and a URL-encoded orderString. It decodes the
            // string and hands it to doalipay, exactly as getAlipayOrderString's callback does.
            if(methodNO.equals("7")){
                //goAliPay
                try {
                    JSONObject jsonObj = new JSONObject(output.toString());

                    String result = jsonObj.getString("result");


                    if(result.equals("done")){
                        String orderString = URLDecoder.decode(jsonObj.getString("orderString"), "UTF-8");

                        doalipay(orderString);


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }



            }


            // Code "8" shows the same completion dialog as code "6", but any text other than
            // "done" shows the payment-failed dialog.
            if(methodNO.equals("8")){
                String orderActionResult = output.toString().replaceAll("  ", "");

                if(orderActionResult.equals("done")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.payment_complete_msg_shop).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Date currentTime = Calendar.getInstance().getTime();
                            DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                            String strDate = formatter.format(currentTime) + "/" + orderIDcompleted ;
                            Intent i = new Intent(marketPayment.this, marketPaymentDone.class);
                            i.putExtra("orderCode", strDate);

                            startActivity(i);
                            overridePendingTransition(R.anim.enter, R.anim.exit);

                        }
                    })
                            .setTitle(R.string.payment_complete).create();

                    builder.setCancelable(false);
                    builder.show();
                }else{
                    paymentfail();
                }



            }

        }

    }


    /**
     * The first pass records which gateways have credentials, and the second builds one row per
     * payment type. Every element must carry paytypeName and paytypeVar1. A missing key throws,
     * which skips the adapter and click listener entirely.
     */
    private void makePayTypeList(){
        try {
            payTypeAdapterList = new ArrayList<>();

            for(int j = 0 ;j <jArrayPayType.length(); j++) {

                String paytypeName = jArrayPayType.getJSONObject(j).getString("paytypeName");
                String paytypeVar1 = jArrayPayType.getJSONObject(j).getString("paytypeVar1");


                if(paytypeName.equals("stripe")){
                    // A paytypeVar1 longer than 10 characters is treated as a configured key. A
                    // shorter value leaves the flag off, so readyFor later shows the not-supported
                    // dialog for that type.
                    if(paytypeVar1.length() > 10){
                        stripePUblicKey = paytypeVar1;
                        stripeOpenOrNot = true;
                    }

                }

                if(paytypeName.equals("paypal")){
                    if(paytypeVar1.length() > 10){
                        m_paypalClientId = paytypeVar1;
                        paypalOpenOrNot = true;
                    }

                }

            }

            // The rows keep server order, so a list position is also the index into jArrayPayType
            // that the click handler reads.
            for(int i = 0 ;i <jArrayPayType.length(); i++){
                News news = new News();
                JSONObject structObject = jArrayPayType.getJSONObject(i);
                String paytypeName = structObject.getString("paytypeName");
                String paytypeVar1 = structObject.getString("paytypeVar1");

                news.setItemDetail1(paytypeName);
                news.setItemDetail2(paytypeVar1);

                payTypeAdapterList.add(news);

            }
            // Each row carries the type name and its var1 text through News.setItemDetail1 and
            // setItemDetail2.
            maketPaymentAdapter newsIntemNumber1Adapter = new maketPaymentAdapter(getApplicationContext(), R.layout.row_paytype, payTypeAdapterList);
            payTypeList.setAdapter(newsIntemNumber1Adapter);


            payTypeList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener(){

                        public void onItemClick(AdapterView<?> arg0,
                                                View v,
                                                int position,
                                                long id){
                            // The tapped name is mapped to readyFor. Names outside the six listed
                            // do nothing, and a JSON error during lookup is swallowed.
                            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            try {
                                String paytypeName = jArrayPayType.getJSONObject(position).getString("paytypeName");

                                if(paytypeName.equals("stripe")){
                                    readyFor("stripe");
                                }

                                if(paytypeName.equals("paypal")){
                                    readyFor("paypal");
                                }


                                if(paytypeName.equals("alipayhk")){
                                    readyFor("alipayhk");
                                }

                                if(paytypeName.equals("alipayprc")){
                                    readyFor("alipayprc");
                                }


                                if(paytypeName.equals("wechatpay")){
                                    readyFor("wechatpay");
                                }

                                if(paytypeName.equals("paymeqr")){
                                    readyFor("paymeqr");
                                }

                            } catch (JSONException e) {

                            }


                        }});
        } catch (JSONException e) {
            e.printStackTrace();
        }




    }


    /**
     * The menu is reported as created without inflating anything, and every item selection is
     * claimed as handled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }



    /**
     * The activity finishes before the reverse slide animation is applied to the transition.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * This dialog's only button closes it and leaves the activity as it was.
     */
    public void nonetwork(){
        AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment.this);
        builder.setMessage(R.string.nonetwork_word).setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        })
                .setTitle(R.string.nonetwork_title).create();
        builder.show();
    }


    /**
     * This builds a production PayPal configuration from the client id found in makePayTypeList
     * and starts PayPalService with it. It then opens the SDK's PaymentActivity for a sale. The
     * configuration must be attached to both the service and the activity intents.
     */
    private void goPaypal(int orderID){

        // If amountToPay is null or not numeric, the amount stays 0 and a 0.00 payment is
        // requested.
        double mamount = 0;
        try {
            mamount = Double.valueOf(amountToPay).doubleValue();
        } catch (NumberFormatException n) {
        }

        Date currentTime = Calendar.getInstance().getTime();
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String strDate = formatter.format(currentTime) + "/" + orderIDcompleted ;

        m_configuration = new PayPalConfiguration()
                .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
                .clientId(m_paypalClientId);

        m_service = new Intent(this,PayPalService.class);
        m_service.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,m_configuration);

        startService(m_service);

        // The amount is rounded to two places with HALF_UP: "12.345" becomes 12.35 and "10"
        // becomes 10.00. The date and order text become the payment's description.
        PayPalPayment payment
                                            = new PayPalPayment(BigDecimal.valueOf(mamount).setScale(2, RoundingMode.HALF_UP), shopCurrForPayment,strDate
                , PayPalPayment.PAYMENT_INTENT_SALE);
        Intent intent = new Intent(this,com.paypal.android.sdk.payments.PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_PAYPAL_CONFIGURATION,m_configuration);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT,payment);
        // The result comes back to onActivityResult with request code 999.
        startActivityForResult(intent,m_paypalRequestCode);

    }



    /**
     * Any positive request code with RESULT_OK shows the spinner and reads a PayPal confirmation.
     * Only a proof of payment whose state is "approved" forwards its payment id to the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode > 0){
            if(resultCode == Activity.RESULT_OK){
                //paypal
                dialog.show();
                PaymentConfirmation confirmation = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if(confirmation !=null) {
                    if (confirmation.getProofOfPayment().getState().equals("approved")) {
                        sendconfirmationToPaypal(requestCode, confirmation.getProofOfPayment().getPaymentId());
                    }
                }



            }
        }

    }

    /**
     * This posts the PayPal payment id and order id to the server. The member name and password
     * from the "Login" preferences go as form parameters. A body containing "done" anywhere shows
     * the completion dialog, and any other body only dismisses the spinner.
     */
    private void sendconfirmationToPaypal(int requestCode, String paymentId){

        String memberName, loginPW;
        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
        memberName= settings.getString("Unm","");
        loginPW = settings.getString("Psw","");

        // This reads the same "Login" file. severLink is used as a prefix with paths appended
        // directly, so it has to end with a slash.
        SharedPreferences settingsSever = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String sever = settingsSever.getString("severLink","");


        String url = sever + "payment/paymentDone.php?paymentType=paypal&orderID="+orderIDcompleted+"&paymentKey="+paymentId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", memberName, "loginPW", loginPW), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int statusCode, Header[] h, byte[] response) {

                if (dialog != null) {
                    dialog.dismiss();
                }

                String outPut = new String(response, StandardCharsets.UTF_8);
                // contains() is used rather than equals(), so any body holding the substring
                // "done" counts as success.
                if(outPut.contains("done")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment.this);
                    builder.setMessage(R.string.payment_complete_msg_shop).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Date currentTime = Calendar.getInstance().getTime();
                            DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                            String strDate = formatter.format(currentTime) + "/" + orderIDcompleted ;
                            Intent i = new Intent(marketPayment.this, marketPaymentDone.class);
                            i.putExtra("orderCode", strDate);

                            startActivity(i);
                            overridePendingTransition(R.anim.enter, R.anim.exit);

                        }
                    })
                            .setTitle(R.string.payment_complete).create();

                    builder.setCancelable(false);
                    builder.show();


                }
            }

            // A transport or HTTP error shows the no-network dialog and clears the spinner. The
            // payment already approved at PayPal is not resent.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable e) {

                nonetwork();

                if (dialog != null) {
                    dialog.dismiss();
                }
            }





            // The spinner is dismissed when the library retries, so the retry runs without a
            // visible spinner.
            @Override
            public void onRetry(int retryNo) {

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }




    //get init info
    private void getPaymentInfo(String paymentType){

        // Each call stores a new spinner in the shared field. The callbacks dismiss whatever
        // instance the field holds when they run.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String memberName, loginPW;
        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
        memberName= settings.getString("Unm","");
        loginPW = settings.getString("Psw","");

        SharedPreferences settingsSever = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String sever = settingsSever.getString("severLink","");


        // payaction carries the mode, "Sub" or empty, together with the order id.
        String url = sever + "marketgetPayInfo.php?dev=android&orderID="+orderIDcompleted+"&payaction=" + comInPaymentAction;
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", memberName, "loginPW", loginPW), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int statusCode, Header[] h, byte[] response) {

                if (dialog != null) {
                    dialog.dismiss();
                }

                String outPut = new String(response, StandardCharsets.UTF_8);


                try {

                    // The response must be a JSON array with the summary object at index 0 and the
                    // payment types at index 1. Code "1" in processFinish parses the same shape,
                    // so a format change needs both updated.
                    jArrayOrg = new JSONArray(outPut);
                    JSONObject jsonObj = jArrayOrg.getJSONObject(0);

                    String cartTotalForCompare = "";
                    if(comInPaymentAction.equals("Sub")){
                        cartTotalForCompare = comInPaymentActionSubAmount;
                    }else{
                        cartTotalForCompare = jsonObj.getString("cartTotalPrice");
                    }

                    float cartTotal = 0;
                    try {
                        cartTotal = Float.parseFloat(cartTotalForCompare);
                    } catch (NumberFormatException n) {
                        cartTotal = 0;
                    }
                    // Only a total above zero fills the screen. Otherwise the list stays empty and
                    // no gateway can be chosen.
                    if(cartTotal > 0){
                        if(comInPaymentAction.equals("Sub")){
                            item2.setText(getString(R.string.periodical_payments) + " " + comInPaymentActionSubCurr);
                            item1.setText( comInPaymentActionSubAmount );

                        }else{
                            item2.setText(getString(R.string.payment_total) +" " + jsonObj.getString("shopCurr"));
                            item1.setText( cartTotalForCompare );
                        }
                        amountToPay =  cartTotalForCompare ;
                        shopCurrForPayment = jsonObj.getString("shopCurrForPayment");

                        jArrayPayType = new JSONArray();
                        jArrayPayType = jArrayOrg.getJSONArray(1);

                        makePayTypeList();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            // The failure path runs nonetwork before clearing the spinner, so both dialogs are
            // handled in that order.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable e) {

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



    //goPayment
    private void readyFor(final String payType){
        // stripe and paypal pass only when makePayTypeList enabled them, while alipayhk, alipayprc
        // and wechatpay always pass. Passing types get a reminder dialog, and confirming it starts
        // the matching gateway. paymeqr is handled in the else branch, and every other type
        // reaches notOKForTHisType.
        if((Objects.equals(payType, "stripe") && stripeOpenOrNot) || (Objects.equals(payType, "paypal") && paypalOpenOrNot) || Objects.equals(payType, "alipayhk") || Objects.equals(payType, "alipayprc") || Objects.equals(payType, "wechatpay") ) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.Please_keep_statable_network);
            builder.setTitle(R.string.Reminder);
            builder.setCancelable(true);

            builder.setPositiveButton(
                    R.string.Yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Stripe is given the order id from the intent as its payid.
                            if (Objects.equals(payType, "stripe")) {
                                goStripe(orderIDcompleted);
                            }
                            if (Objects.equals(payType, "paypal")) {
                                // A non-numeric order id gives request code 0, and the value is
                                // passed on to goPaypal.
                                int requestCode = 0;
                                try {
                                    requestCode = Integer.parseInt(orderIDcompleted);
                                } catch (NumberFormatException n) {
                                    requestCode = 0;
                                }
                                goPaypal(requestCode);
                            }
                            if (Objects.equals(payType, "alipayhk")) {
                                // "HK" and the empty string become the alipayHKorNot query value,
                                // which is the only difference between the two Alipay paths.
                                getAlipayOrderString("HK");
                            }
                            if (Objects.equals(payType, "alipayprc")) {
                                getAlipayOrderString("");
                            }
                            if (Objects.equals(payType, "wechatpay")) {
                            }


                        }
                    });

            builder.setNegativeButton(
                    R.string.Back,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }else{
            // paymeqr is allowed only when stripeOpenOrNot is true. Confirming the dialog submits
            // the order without an online payment through noPaymentAction.
            if(Objects.equals(payType, "paymeqr") && stripeOpenOrNot) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(R.string.payme_qr_detail);
                builder.setTitle(R.string.payme_qr_topic);
                builder.setCancelable(true);
                builder.setPositiveButton(
                        R.string.Yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if(Objects.equals(payType, "paymeqr")){
                                    noPaymentAction();
                                }
                            }
                        });

                builder.setNegativeButton(
                        R.string.Back,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }else{
                notOKForTHisType();
            }
        }
    }

    /**
     * This dialog has only a Back button, so the user stays on the list and can pick another type.
     */
    private void notOKForTHisType(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.not_support_this_payment_type_msg);
        builder.setTitle(R.string.not_support_this_payment_type_topic);
        builder.setCancelable(true);


        builder.setNegativeButton(
                R.string.Back,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }


    /**
     * This launches PaymentActivityStripe with the public key, amount, payid, payment currency,
     * subscription name and charge mode in a bundle. The bundle keys form the contract between the
     * two screens. An empty key means no launch.
     */
    private  void  goStripe(String payID){

        if(stripePUblicKey.length() > 0){
            Intent i = new Intent(this, PaymentActivityStripe.class);

            Bundle bundle = new Bundle();
            bundle.putString("payKey",stripePUblicKey);
            bundle.putString("amount",amountToPay);
            bundle.putString("payid",payID);
            bundle.putString("curr",shopCurrForPayment);


            // Outside subscription mode, paySubStripeName and chargeAction are sent as empty
            // strings.
            bundle.putString("paySubStripeName",comInPaymentActionSubStripeSubName);
            bundle.putString("chargeAction",comInPaymentAction);


            i.putExtras(bundle);
            // The Stripe result returns with code 888 and goes through onActivityResult's
            // positive-code branch.
            startActivityForResult(i, m_stripeRequestCode);
        }

    }

    /**
     * This asks the server for a signed Alipay order string. The response is JSON with result and
     * a URL-encoded orderString, and only result "done" decodes it and starts doalipay. Other
     * results just dismiss the spinner with no message.
     */
    private void getAlipayOrderString(final String alipayHK){
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String memberName, loginPW;
        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
        memberName= settings.getString("Unm","");
        loginPW = settings.getString("Psw","");

        SharedPreferences settingsSever = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String sever = settingsSever.getString("severLink","");


        // alipayHKorNot is "HK" for the HK variant and empty otherwise.
        String url = sever + "payment/payment_alipay.php?orderID="+orderIDcompleted+"&alipayHKorNot="+alipayHK;
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", memberName, "loginPW", loginPW), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int statusCode, Header[] h, byte[] response) {

                if (dialog != null) {
                    dialog.dismiss();
                }

                String outPut = new String(response, StandardCharsets.UTF_8);

                try {
                    JSONObject jsonObj = new JSONObject(outPut);

                    String result = jsonObj.getString("result");


                    if(result.equals("done")){
                        String orderString = URLDecoder.decode(jsonObj.getString("orderString"), "UTF-8");

                        doalipay(orderString);


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable e) {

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
     * PayTask.pay runs on a new thread, and its result string is posted to mHandler. That moves
     * handling back to the thread that owns the handler before any dialog is shown.
     */
    private void doalipay(final String orderInfo){

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(marketPayment.this);
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The Message carries the raw SDK result in obj and SDK_PAY_FLAG in what. mHandler
                // reads both.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();


    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this activity, so
     * handleMessage runs where dialogs can be shown. It splits the result on ";" and each part on
     * "={" to pull out resultStatus and result.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            // The pay result looks like "resultStatus={...};memo={...};result={...}"
            String strRet = (String) msg.obj;
            String strResultNo = "";
            String strResult = "";
            String[] strPayLogList = strRet.split(";");
            for(int i = 0; i < strPayLogList.length; i++){
                // For "resultStatus={9000}" the split gives "resultStatus" and "9000}", and
                // removing "}" leaves "9000". "memo={}" yields an empty value that is not used.
                String[] strPayLogContent = strPayLogList[i].split("=\\{");

                if(strPayLogContent.length > 1){
                    String strPayLogContent1 = strPayLogContent[0].toString();
                    String strPayLogContent2 = strPayLogContent[1].toString().replace("}","");

                    if(strPayLogContent1.equals("resultStatus")){
                        strResultNo = strPayLogContent2;
                    }
                    if(strPayLogContent1.equals("memo")){


                    }
                    if(strPayLogContent1.equals("result")){
                        // result is re-read from the whole string after "result={" so that
                        // semicolons inside it survive. For example, "result={a;b}" gives "a;b"
                        // once every "}" is removed.
                        strResult = strRet.split("result=\\{")[1];
                        strResult = strResult.replace("}","");
                        try {
                            // The value is URL-encoded here and encoded again by Uri.encode in
                            // confirmCompleteAlipay. A ";" becomes %3B and then %253B, so changing
                            // either step changes what the server must decode. If encoding throws,
                            // the raw value is kept.
                            strResult = URLEncoder.encode(strResult, "UTF-8");
                        } catch (UnsupportedEncodingException e) {

                        }
                    }
                }
            }


            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // "9000" is the only resultStatus treated as success. Any other status,
                    // including an empty one when the key was never found, shows paymentfail.
                    if (strResultNo.equals("9000")){
                        confirmCompleteAlipay(orderIDcompleted, strResult);
                    }else{
                        paymentfail();
                    }

                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * This reports the Alipay result to the server with check=No. A body containing "done" shows
     * the completion dialog, and any other body shows the payment-failed dialog.
     */
    private void confirmCompleteAlipay(String orderID, String result){

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String memberName, loginPW;
        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
        memberName= settings.getString("Unm","");
        loginPW = settings.getString("Psw","");

        SharedPreferences settingsSever = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String sever = settingsSever.getString("severLink","");


        // completeCode is the already encoded result, encoded a second time by Uri.encode.
        String url = sever + "payment/payment_alipay_done.php?orderID="+orderID+"&completeCode="+Uri.encode(result.toString())+"&check=No";
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", memberName, "loginPW", loginPW), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int statusCode, Header[] h, byte[] response) {

                if (dialog != null) {
                    dialog.dismiss();
                }

                String outPut = new String(response, StandardCharsets.UTF_8);


                // As in the PayPal callback, a substring match on "done" is enough for success.
                if(outPut.contains("done")){

                    AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment.this);
                    builder.setMessage(R.string.payment_complete_msg_shop).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Date currentTime = Calendar.getInstance().getTime();
                            DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                            String strDate = formatter.format(currentTime) + "/" + orderIDcompleted ;
                            Intent i = new Intent(marketPayment.this, marketPaymentDone.class);
                            i.putExtra("orderCode", strDate);

                            startActivity(i);
                            overridePendingTransition(R.anim.enter, R.anim.exit);

                        }
                    })
                            .setTitle(R.string.payment_complete).create();
                    builder.setCancelable(false);
                    builder.show();

                }else{

                    paymentfail();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable e) {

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
     * The dialog cannot be cancelled from outside, but its button closes it. The activity stays
     * open, so the user can choose a payment type again.
     */
    private void paymentfail(){

        AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment.this);
        builder.setMessage(R.string.payment_fail_msg).setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        })
                .setTitle(R.string.payment_fail).create();
        builder.setCancelable(false);
        builder.show();

    }


    /**
     * This submits the order without an online payment and, on success, opens the PayMe QR screen.
     * The server must answer with JSON holding result and orderID.
     */
    private void noPaymentAction(){
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String memberName, loginPW;
        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
        memberName= settings.getString("Unm","");
        loginPW = settings.getString("Psw","");

        SharedPreferences settingsSever = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String sever = settingsSever.getString("severLink","");


        String url = sever + "paymentSubmitNoPayment.php?orderID="+orderIDcompleted;
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("memberName", memberName, "loginPW", loginPW), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int statusCode, Header[] h, byte[] response) {

                if (dialog != null) {
                    dialog.dismiss();
                }
                // These defaults stay empty if the body is not valid JSON or a key is missing,
                // which sends the flow to the error dialog.
                String resultNo = "", orderIDResult = "";
                String outPut = new String(response, StandardCharsets.UTF_8);
                try {

                    JSONObject jsonObj = new JSONObject(outPut);

                    resultNo = jsonObj.getString("result");
                    orderIDResult = jsonObj.getString("orderID");


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success needs both result "done" and a non-empty orderID.
                if(Objects.equals(resultNo, "done") && orderIDResult.length()>0) {
                    Date currentTime = Calendar.getInstance().getTime();
                    DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    String strDate = formatter.format(currentTime) + "/" + orderIDResult ;

                    // The order code uses the order id returned by the server, not
                    // orderIDcompleted, in the same date, slash, id form.
                    Intent i = new Intent(marketPayment.this, marketPayment_paymeqr.class);
                    i.putExtra("orderCode", strDate);

                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.exit);

                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(marketPayment.this);
                    builder.setMessage(R.string.fail_submit_order_unknown).setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Close finishes this activity as well as the dialog, returning the
                            // user to the previous screen.
                            finish();
                            dialog.dismiss();

                        }
                    })
                            .setTitle(R.string.fail_submit_order).create();
                    builder.show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable e) {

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

}
