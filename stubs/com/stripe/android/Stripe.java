/*
 * Stand-in for Stripe's Android SDK (the served one needs the old support library and Stripe's servers).
 * No card can be charged here: createToken answers onError (card declined) on the main thread.
 * Only test code (under src/test) may set paidInTest, to get a token instead.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {
    /** Set by tests only. */
    public static boolean paidInTest = false;

    public Stripe(Context context, String publishableKey) {
    }

    public void createToken(final Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (paidInTest) {
                    callback.onSuccess(new Token("tok_test_" + System.currentTimeMillis()));
                } else {
                    callback.onError(new Exception("Your card was declined."));
                }
            }
        });
    }
}
