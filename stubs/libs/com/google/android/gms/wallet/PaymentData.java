// Stand-in for Google Play services wallet (com.google.android.gms.wallet, Google Pay), which is
// not served here. This host has no Google Pay: no payment data ever comes back, so getFromIntent gives null.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {

    private final CardInfo cardInfo;
    private final PaymentMethodToken paymentMethodToken;

    private PaymentData(CardInfo cardInfo, PaymentMethodToken paymentMethodToken) {
        this.cardInfo = cardInfo;
        this.paymentMethodToken = paymentMethodToken;
    }

    public static PaymentData getFromIntent(Intent data) {
        return null;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }
}
