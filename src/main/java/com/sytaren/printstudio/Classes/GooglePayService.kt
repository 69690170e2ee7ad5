package com.sytaren.printstudio.Classes

import com.google.android.gms.wallet.PaymentDataRequest

import org.json.JSONArray
import org.json.JSONObject

import java.math.BigDecimal

/**
 * Builds the Google Pay requests (Google Pay API JSON): card payments in US dollars, tokenised
 * through Stripe, so the returned token can be read as a Stripe token.
 */
object GooglePayService {
    private const val CURRENCY_CODE = "USD"
    private const val STRIPE_PUBLISHABLE_KEY = "YOUR_STRIPE_PUBLISHABLE_KEY"
    private const val STRIPE_VERSION = "2018-11-08"

    /**
     * A request to charge totalAmount, a decimal dollar amount such as "12.50". Returns null when
     * the text is not an amount of at least one cent.
     */
    fun createPaymentDataRequestWithTotalAmount(totalAmount: String): PaymentDataRequest? {
        val amount = totalAmount.trim().toBigDecimalOrNull() ?: return null
        if (amount.scale() > 2 || amount < BigDecimal("0.01")) return null

        val tokenizationSpecification = JSONObject()
            .put("type", "PAYMENT_GATEWAY")
            .put("parameters", JSONObject()
                .put("gateway", "stripe")
                .put("stripe:version", STRIPE_VERSION)
                .put("stripe:publishableKey", STRIPE_PUBLISHABLE_KEY))

        val cardPaymentMethod = JSONObject()
            .put("type", "CARD")
            .put("parameters", JSONObject()
                .put("allowedAuthMethods", JSONArray(listOf("PAN_ONLY", "CRYPTOGRAM_3DS")))
                .put("allowedCardNetworks", JSONArray(listOf("AMEX", "DISCOVER", "MASTERCARD", "VISA"))))
            .put("tokenizationSpecification", tokenizationSpecification)

        val transactionInfo = JSONObject()
            .put("totalPriceStatus", "FINAL")
            .put("totalPrice", amount.setScale(2).toPlainString())
            .put("currencyCode", CURRENCY_CODE)

        val request = JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod))
            .put("transactionInfo", transactionInfo)

        return PaymentDataRequest.fromJson(request.toString())
    }
}
