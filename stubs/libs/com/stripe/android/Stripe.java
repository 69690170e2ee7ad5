// Stand-in for the one part of stripe-android that reaches Stripe's servers (Card, Token and
// TokenCallback are the served package's own); no Stripe server is reached. createToken checks the
// card on a worker thread with the served Card's own validation, then calls back on the main
// thread: onSuccess with a token made on this machine, "tok_" + 20 random characters + "_" + the
// card's last four digits (the replacement order server declines test cards by them), whose card
// keeps only the last four, brand and expiry; or onError when the card is invalid.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.security.SecureRandom;
import java.util.Date;

public class Stripe {

    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context) {
    }

    public void createToken(final Card card, String publishableKey, final TokenCallback callback) {
        new Thread(() -> {
            final Token token = card.validateCard() ? new Token(newTokenId(card), false, new Date(), false,
                    new Card.Builder(null, card.getExpMonth(), card.getExpYear(), null)
                            .last4(card.getLast4()).brand(card.getBrand()).build()) : null;
            mainHandler.post(() -> {
                if (token != null) {
                    callback.onSuccess(token);
                } else {
                    callback.onError(new Exception("Your card's details are invalid."));
                }
            });
        }, "Stripe createToken").start();
    }

    private static String newTokenId(Card card) {
        StringBuilder id = new StringBuilder("tok_");
        for (int i = 0; i < 20; i++) {
            id.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return id.append('_').append(card.getLast4()).toString();
    }
}
