/* Stand-in for Stripe's Android SDK: the card entry view of payment_activity; it gives a card to tokenize. */
package com.stripe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardMultilineWidget extends LinearLayout {
    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Card getCard() {
        return new Card();
    }
}
