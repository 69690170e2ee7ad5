// Stand-in for stripe-android (com.stripe.android), whose served package is not used here; no
// Stripe server is reached. createToken checks the card as Stripe would and, on a worker thread,
// makes a token "tok_" + 20 random characters + "_" + the card's last four digits (the last four
// let the replacement order server tell test cards apart), then calls back on the main thread:
// onSuccess with the token, or onError with Stripe's message for the first check that fails.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.security.SecureRandom;

public class Stripe {

    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context) {
    }

    public void createToken(final Card card, String publishableKey, final TokenCallback callback) {
        if (publishableKey == null || publishableKey.trim().isEmpty() || publishableKey.startsWith("sk_")) {
            throw new IllegalArgumentException("Invalid Publishable Key: "
                    + "You must use a valid publishable key to create a token.");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String error = cardError(card);
                final Token token = error == null ? new Token(newTokenId(card), card) : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (token != null) {
                            callback.onSuccess(token);
                        } else {
                            callback.onError(new Exception(error));
                        }
                    }
                });
            }
        }, "Stripe createToken").start();
    }

    private static String cardError(Card card) {
        if (!card.validateNumber()) {
            return "Your card number is incorrect.";
        }
        if (!card.validateExpMonth()) {
            return "Your card's expiration month is invalid.";
        }
        if (!card.validateExpiryDate()) {
            return "Your card's expiration year is invalid.";
        }
        if (!card.validateCard()) {
            return "Your card's security code is invalid.";
        }
        return null;
    }

    private static String newTokenId(Card card) {
        StringBuilder id = new StringBuilder("tok_");
        for (int i = 0; i < 20; i++) {
            id.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return id.append('_').append(card.getLast4()).toString();
    }
}
