// Stand-in for Google Play services wallet (com.google.android.gms.wallet, Google Pay), which is
// not served here. This host has no Google Pay: the card part of PaymentData.
package com.google.android.gms.wallet;

public final class CardInfo {

    private final String cardDetails;

    CardInfo(String cardDetails) {
        this.cardDetails = cardDetails;
    }

    public String getCardDetails() {
        return cardDetails;
    }
}
