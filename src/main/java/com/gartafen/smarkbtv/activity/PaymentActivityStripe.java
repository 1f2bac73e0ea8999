/*
 * Collects card details for a charge whose amount, currency, order id and publishable key arrive
 * as intent extras, and turns the card into a Stripe token. The token then goes with the order
 * fields and the stored login to the server's payment script. onCreate reads the extras and wires
 * the save button, whose token callback hands the token to sendbackToService. That method posts
 * the request and picks a completion or failure dialog from the response body; processFinish does
 * the same for results delivered through AsyncResponse. A closed completion dialog opens
 * marketPaymentDone with an order code, and the shared progress dialog field is dismissed on every
 * outcome path.
 */
package com.gartafen.smarkbtv.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardMultilineWidget;
import com.gartafen.smarkbtv.AsyncResponse;
import com.gartafen.smarkbtv.R;
import com.gartafen.smarkbtv.controller.ErrorDialogHandler;
import com.gartafen.smarkbtv.controller.ProgressDialogController;
import com.gartafen.smarkbtv.marketPaymentDone;
import com.gartafen.smarkbtv.module.DependencyHandler;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * Implements AsyncResponse so that processFinish can receive a result string together with a
 * connection tag.
 */
public class PaymentActivityStripe extends AppCompatActivity implements AsyncResponse {

    private static final String TAG = "stripe";
    /**
     * Spinner created on each save click that has a valid card; dismissed by token failure, server
     * success, failure, retry and processFinish, and the last does so without a null check, so it
     * expects a click to have created it first.
     */
    ProgressDialog dialog;
    String payKey;
    String tokenid;
    String amount;
    String curr;
    String payid;
    //this is sub stripe name
    String subPlanName="";
    /**
     * The value "Sub" switches the order code shown after payment to the subscription form; a
     * missing extra is turned into "" so the later equals("Sub") calls cannot throw.
     */
    String chargeAction="";
    TextView topic;
    private CardMultilineWidget mCardInputWidget;
    private Context mContext;
    private ProgressDialogController mProgressDialogController;
    private ErrorDialogHandler mErrorDialogHandler;
    private DependencyHandler mDependencyHandler;
    Button cancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment_activity);

        Intent intent = getIntent();
        // The launching intent must carry extras, since getExtras() returns null when there are
        // none and every read here would then throw.
        amount = intent.getExtras().getString("amount");
        payid = intent.getExtras().getString("payid");
        curr = intent.getExtras().getString("curr");
        payKey = intent.getExtras().getString("payKey");
        subPlanName = intent.getExtras().getString("paySubStripeName");//for sub。
        chargeAction = intent.getExtras().getString("chargeAction");
        // Only chargeAction is normalised; amount, payid and curr stay null when absent and would
        // appear as "null" in the title and request.
        if(chargeAction!=null)
        {
            if(chargeAction.equals("Sub"))
            {
                subPlanName = intent.getExtras().getString("paySubStripeName");
            }
        }else
        {
            chargeAction="";
        }
        // Builds the order label shown as the title: for payid 42, curr "USD" and amount "10" it
        // reads today's date as yyyyMMdd, then "/42 USD10".
        Date date = Calendar.getInstance().getTime();
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        String formattedDate = df.format(date);
        formattedDate =  formattedDate+"/"+payid;
        topic =  findViewById(R.id.payment_form_title);
        topic.setText(formattedDate+" "+curr+amount);
        Intent intent2 = getIntent();

        mCardInputWidget = findViewById(R.id.card_input_widget);
        Button button = findViewById(R.id.save);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Haptic feedback is given even when the card is incomplete and nothing else
                // happens.
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // The card widget yields null while its input is incomplete or invalid, so such a
                // click shows no spinner and sends nothing.
                Card cardToSave = mCardInputWidget.getCard();
                if (cardToSave != null) {
                    // Not cancellable by touching outside, so the spinner stays until a token or
                    // server callback dismisses it.
                    dialog = new ProgressDialog(PaymentActivityStripe.this);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setMessage("Loading. Please wait...");
                    dialog.setIndeterminate(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // A new Stripe client is made per click from the key passed in the intent
                    // extras.
                    Stripe stripe = new Stripe(
                            PaymentActivityStripe.this,
                            payKey
                    );
                    // Token creation is asynchronous; the card is read from the widget again here,
                    // and the result arrives in one of the two callbacks below.
                    stripe.createToken(
                            mCardInputWidget.getCard(),
                            new TokenCallback() {
                                public void onSuccess(Token token) {
                                    sendbackToService(token);
                                }

                                // Token failure never reaches the server: the spinner goes away
                                // and a non-cancellable alert is shown whose close button only
                                // dismisses it.
                                public void onError(Exception error) {
                                    dialog.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivityStripe.this);
                                    builder.setMessage(R.string.stripe_pay_fail_msg)
                                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Date date = Calendar.getInstance().getTime();

                                                }
                                            })
                                            .setTitle(R.string.stripe_pay_fail_topic).create();
                                    builder.setCancelable(false);
                                    builder.show();
                                }
                            }
                    );
                }
            }
        });



    }
    /**
     * Sends the token to the server's payment script: order fields go in the query string, the
     * stored login name and password go as form parameters, and the response decides which dialog
     * appears.
     */
    private void sendbackToService(Token token) {

        AsyncHttpClient client = new AsyncHttpClient();
        // With URL encoding off the query string goes out exactly as built; subPlanName is the
        // only value escaped here, by Uri.encode, so a plan name "Gold Plan" is sent as
        // "Gold%20Plan".
        client.setURLEncodingEnabled(false);
        // The description sent to the server is the same date/payid label as the title, for
        // example today's yyyyMMdd followed by "/42".
        Date date = Calendar.getInstance().getTime();
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        String formattedDate = df.format(date);
        formattedDate =  formattedDate+"/"+payid;
        // Login credentials saved under "Unm" and "Psw" in the "Login" preferences; each falls
        // back to an empty string when absent.
        SharedPreferences sharedPref = PaymentActivityStripe.this.getSharedPreferences(
                "Login", Context.MODE_PRIVATE);
        String memberName = sharedPref.getString("Unm","");
        String loginPW = sharedPref.getString("Psw","");


        // The server base stored under "severLink" in the same preferences is prefixed to the
        // script path.
        String URL = getSharedPreferences("Login",Context.MODE_PRIVATE).getString("severLink","") + "payment/payment.php?" +
                "source="+token.getId()+"&" +
                "amount="+amount+"&" +
                "currency="+curr+"&" +
                "description="+formattedDate+"&" +
                "orderID="+payid+"&" +
                "subPlanName="+ Uri.encode(subPlanName)+"&" +
                "chargeAction="+ chargeAction;


        client.post(URL, new RequestParams("memberName", memberName, "loginPW", loginPW), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Checked for null before dismissing, as in every handler of this request.
                if(dialog!=null)
                {
                    dialog.dismiss();
                }
                String resoponseBODY;
                // The body is decoded as UTF-8 and success is a substring test, so any body
                // containing "done" anywhere counts as paid.
                resoponseBODY = new String( response, StandardCharsets.UTF_8);
                if(resoponseBODY.contains("done"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivityStripe.this);
                    builder.setMessage(R.string.payment_complete_msg_shop)
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                // The order code is computed when the user closes the dialog, not
                                // when the server answered, so its date is the close time.
                                public void onClick(DialogInterface dialog, int id) {
                                    Date date = Calendar.getInstance().getTime();

                                    DateFormat df = new SimpleDateFormat("yyyyMMdd");
                                    String formattedDate = df.format(date);
                                    String orderCode=formattedDate+"/"+payid;

                                    // Subscriptions use date plus hh/mm (hh is the 12-hour hour)
                                    // and the part of the stored login name before "@", so
                                    // "ann@host" at 3:07 gives today's yyyyMMdd, then
                                    // "/03/07/ann".
                                    if(PaymentActivityStripe.this.chargeAction.equals("Sub"))
                                    {
                                        Date timestamp = Calendar.getInstance().getTime();

                                        DateFormat df2 = new SimpleDateFormat("yyyyMMdd/hh/mm");
                                        String forsubcode = df2.format(timestamp);
                                        SharedPreferences sharedPref = PaymentActivityStripe.this.getSharedPreferences(
                                                "Login", Context.MODE_PRIVATE);
                                        String memberName = sharedPref.getString("Unm","");
                                        // split drops trailing empty strings, so a name made only
                                        // of "@" characters yields an empty array and the
                                        // date/payid code is kept, while an empty name yields one
                                        // empty part.
                                        String[] parts = memberName.split("@");
                                        if(parts.length>0)
                                        {
                                            orderCode = forsubcode+"/"+parts[0];
                                        }
                                    }
                                    // The result screen is started on top without finishing this
                                    // activity, so back returns here.
                                    Intent intent = new Intent(PaymentActivityStripe.this, marketPaymentDone.class);
                                    intent.putExtra("orderCode",orderCode);
                                    startActivity(intent);
                                    PaymentActivityStripe.this.overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            })
                            .setTitle(R.string.payment_complete).create();

                    builder.setCancelable(false);
                    builder.show();
                }else
                {
                    // Any body without "done" is reported as a failed charge; closing this alert
                    // leaves the user on the card form to try again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivityStripe.this);
                    builder.setMessage(R.string.fail_in_stripe_msg)
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .setTitle(R.string.fail_in_stripe_topic).create();
                    builder.setCancelable(false);
                    builder.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                PaymentActivityStripe.this.nonetwork();
                if(dialog!=null)
                {
                    dialog.dismiss();
                }

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if(dialog!=null)
                {
                    // Dismissing on retry hides the spinner while the request may still be
                    // running, so a later success or failure dialog can appear without it.
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Handles results from AsyncResponse tasks: a null output means no network, tag "1" means a
     * payment result, and any other tag only dismisses the spinner.
     */
    @Override
    public void processFinish(StringBuilder output, String connectString) {
        dialog.dismiss();
        if(output==null)
        {
            nonetwork();
        } else
        {
            if(connectString.equals("1"))
            {
                // Unlike the substring test in sendbackToService, this needs an exact match after
                // removing double spaces: "done  " becomes "done" and matches, but "done " with
                // one space does not.
                if(Objects.equals(output.toString().replaceAll("  ", ""), "done"))
                {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.payment_complete_msg_shop)
                        .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                            // Builds the same order code as the handler in sendbackToService,
                            // date/payid or the subscription form, and opens marketPaymentDone
                            // with it.
                            public void onClick(DialogInterface dialog, int id) {
                                Date date = Calendar.getInstance().getTime();


                                DateFormat df = new SimpleDateFormat("yyyyMMdd");
                                String formattedDate = df.format(date);
                                String orderCode=formattedDate+"/"+payid;

                                if(PaymentActivityStripe.this.chargeAction.equals("Sub"))
                                {
                                    Date timestamp = Calendar.getInstance().getTime();

                                    DateFormat df2 = new SimpleDateFormat("yyyyMMdd/hh/mm");
                                    String forsubcode = df2.format(timestamp);
                                    SharedPreferences sharedPref = PaymentActivityStripe.this.getSharedPreferences(
                                            "Login", Context.MODE_PRIVATE);
                                    String memberName = sharedPref.getString("Unm","");
                                    String[] parts = memberName.split("@");
                                    if(parts.length>0)
                                    {
                                        orderCode = forsubcode+"/"+parts[0];
                                    }
                                }
                                Intent intent = new Intent(PaymentActivityStripe.this, marketPaymentDone.class);
                                intent.putExtra("orderCode",orderCode);
                                startActivity(intent);
                                PaymentActivityStripe.this.overridePendingTransition(R.anim.enter, R.anim.exit);

                            }
                        })
                        .setTitle(R.string.payment_complete).create();

                builder.setCancelable(false);
                builder.show();
            }else
                {
                    // Tag "1" with any other text is treated as a failed charge; the alert's
                    // button only closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.fail_in_stripe_msg)
                            .setPositiveButton(R.string.payment_complete_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .setTitle(R.string.fail_in_stripe_topic).create();
                    builder.setCancelable(false);
                    builder.show();
                }
        }
            }
    }


    /**
     * Shows a cancellable alert whose close button dismisses it; callers handle the spinner
     * themselves.
     */
    public void nonetwork(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title).create();

        builder.show();
    }
    /**
     * Back closes the payment form with a slide transition instead of the default animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
