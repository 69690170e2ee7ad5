// Stand-in for stripe-android (com.stripe.android), whose served package is not used here: a
// card token, with its id and the tokenized card (last four, brand, expiry; no number or CVC).
package com.stripe.android.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

public class Token {

    private final String id;
    private final Card card;

    /** A token for card, keeping only what Stripe returns of it; a two-digit year gets its century. */
    public Token(String id, Card card) {
        this.id = id;
        Integer expYear = card.getExpYear();
        this.card = new Card(card.getLast4(), card.getBrand(), card.getExpMonth(),
                expYear == null ? null : Card.normalizeYear(expYear, Calendar.getInstance()));
    }

    public String getId() {
        return id;
    }

    public Card getCard() {
        return card;
    }

    /**
     * Reads a token in Stripe's JSON form: {"id": ..., "card": {"last4", "brand", "exp_month",
     * "exp_year"}}. Null when the text is not such a token.
     */
    public static Token fromString(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONObject card = json.getJSONObject("card");
            return new Token(json.getString("id"), new Card(card.getString("last4"), card.getString("brand"),
                    card.getInt("exp_month"), card.getInt("exp_year")));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
