// Stand-in for Google Play services wallet (com.google.android.gms.wallet, Google Pay), which is
// not served here. This host has no Google Pay: a payment request, made from its Google Pay JSON,
// that PaymentsClient.loadPaymentData refuses.
package com.google.android.gms.wallet;

public final class PaymentDataRequest {

    private PaymentDataRequest() {}

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest();
    }
}
