/* Stand-in for Stripe's Android SDK: the card that CardMultilineWidget gives for Stripe.createToken. */
package com.stripe.android.model;

public class Card {
}
