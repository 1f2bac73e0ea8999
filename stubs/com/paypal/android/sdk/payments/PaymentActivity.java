/*
 * Stand-in for PayPal's Android SDK (not served): the screen where the member would pay with PayPal.
 * No payment can be made here: it ends at once as cancelled (RESULT_CANCELED, no data).
 * Only test code (under src/test) may set paidInTest, to get an approved confirmation instead.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_PAYPAL_CONFIGURATION = PayPalService.EXTRA_PAYPAL_CONFIGURATION;
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

    /** Set by tests only. */
    public static boolean paidInTest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (paidInTest) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION,
                    new PaymentConfirmation(new ProofOfPayment("approved", "PAY-TEST-" + System.currentTimeMillis()))));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
