/* Stand-in for PayPal's Android SDK (not served): the state and id of a payment in a PaymentConfirmation. */
package com.paypal.android.sdk.payments;

public class ProofOfPayment {
    private final String state;
    private final String paymentId;

    ProofOfPayment(String state, String paymentId) {
        this.state = state;
        this.paymentId = paymentId;
    }

    public String getState() {
        return state;
    }

    public String getPaymentId() {
        return paymentId;
    }
}
