/*
 * Drives the final checkout screen. It shows the customer's contact and shipping details, fetches
 * shipping options in the background and recomputes the order summary from the cart, discounts and
 * account credit. It then takes payment either through Google Pay or through a stored card.
 * `paymentMethod` and `detailsConfirmed` together decide which pay button is shown and whether it
 * is active. The shipping task must finish before the summary becomes visible, and it also picks
 * the default shipping method. Both payment paths end by starting `ProcessingActivity`.
 */
package com.sytaren.printstudio.Activities

import android.animation.TimeInterpolator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.sytaren.printstudio.Classes.GooglePayService
import com.sytaren.printstudio.OrderApi
import com.sytaren.printstudio.R
import com.sytaren.printstudio.ShoppingCart.ShippingMethod
import com.sytaren.printstudio.Util.FromJson
import com.sytaren.printstudio.Util.HttpUtil
import com.sytaren.printstudio.Util.Money
import com.stripe.android.model.Token

import org.json.JSONObject

class ConfirmOrderActivity : BaseActivity() {

    /**
     * Shipping options sorted by price ascending; the selection dialog lists them in this order,
     * so `checkedItem` indexes into it directly.
     */
    private var shippingMethods: List<ShippingMethod> = listOf()
    /**
     * Index of the selected shipping option, shared between the dialog and `updateShippingOption`;
     * it starts at 0, matching the cheapest option chosen by default.
     */
    private var checkedItem: Int = 0
    /**
     * Flipped by each tap on the confirm-details check, and cleared where a change of payment
     * method greys the check.
     */
    private var detailsConfirmed: Boolean = false
    /**
     * Starts as Google Pay until `isReadyToPay` or the card screen reports otherwise.
     */
    private var paymentMethod: PaymentMethod = PaymentMethod.GOOGLE_PAY
    /**
     * Set from the discounted total in `renderView`; when false, a card order can be placed even
     * with no card on file.
     */
    private var isAmountRemaining: Boolean = true

    private var finalAmountRemaining: String? = null

    /**
     * Built on first use, either by the readiness check in `onCreate` or by a Google Pay tap, and
     * always against the production wallet environment.
     */
    private val paymentsClient: PaymentsClient by lazy {
        Wallet.getPaymentsClient(
            this,
            Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                .build()
        )
    }

    companion object {
        /**
         * Shake parameters: `FREQ` oscillations over the animation and exponential decay rate
         * `DECAY`.
         */
        private const val FREQ = 3f
        private const val DECAY = 2f

        /**
         * Request codes that `onActivityResult` uses to tell a Google Pay result from the card
         * screen's result.
         */
        private const val LOAD_PAYMENT_DATA_REQUEST_CODE = 0
        private const val CHOOSE_PAYMENT_METHOD_CODE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_order)

        setSupportActionBar(findViewById(R.id.confirmOrderToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Runs while `paymentMethod` is still the Google Pay default, so the Google Pay button
        // starts hidden and the check starts grey.
        updateConfirmDetailsButton(false)
        findViewById<LinearLayout>(R.id.orderSummaryLayout).visibility = View.GONE
        findViewById<TextView>(R.id.contactDetailsTextView).text = customerDetails.contactInfo()
        findViewById<TextView>(R.id.shippingDetailsTextView).text = customerDetails.shippingInfo()

        // The summary layout stays hidden until this task returns shipping options.
        ShippingPriceTask().execute()

        findViewById<RelativeLayout>(R.id.discountsDetailsLayout).setOnClickListener {
            startActivity(Intent(this, GiftcodeCouponActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.paymentDetailsLayout).setOnClickListener {
            val intent = Intent(this, CardActivity::class.java).apply {
                // True when the current selection is Google Pay.
                putExtra("isGooglePayAvailable", paymentMethod == PaymentMethod.GOOGLE_PAY)
            }
            startActivityForResult(intent, CHOOSE_PAYMENT_METHOD_CODE)
        }

        findViewById<View>(R.id.googlePayButton).setOnClickListener {
            // Uses the displayed discounted total as the charge; if the text is "$12.50", the
            // request gets "12.50".
            val remainingPrice = findViewById<TextView>(R.id.totalAmountPriceTextView).text.toString().replace("$", "")
            val paymentDataRequest = GooglePayService.createPaymentDataRequestWithTotalAmount(remainingPrice)
            if (paymentDataRequest != null) {
                val task = paymentsClient.loadPaymentData(paymentDataRequest)
                AutoResolveHelper.resolveTask(task, this, LOAD_PAYMENT_DATA_REQUEST_CODE)
            }
        }
        // Asynchronous: the views are switched to card or Google Pay mode only once the wallet
        // answers.
        isReadyToPay()
    }

    /**
     * Runs again whenever the screen returns to view, for example after the gift code screen, so
     * new discounts show in the totals.
     */
    override fun onStart() {
        super.onStart()
        updateOrderSummaryView()
    }

    private fun isReadyToPay() {
        val request = IsReadyToPayRequest.newBuilder()
            .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
            .build()
        // A true result keeps Google Pay; false, or an `ApiException` such as missing play
        // services, switches to card mode.
        paymentsClient.isReadyToPay(request)
            .addOnCompleteListener(
                { task ->
                    try {
                        val result = task.getResult(ApiException::class.java)
                        if (result == true) {
                            paymentMethod = PaymentMethod.GOOGLE_PAY
                            updateViewsBasedOnPaymentMethod()
                        } else {
                            paymentMethod = PaymentMethod.CREDIT_CARD
                            updateViewsBasedOnPaymentMethod()
                        }
                    } catch (exception: ApiException) {
                        paymentMethod = PaymentMethod.CREDIT_CARD
                        updateViewsBasedOnPaymentMethod()
                    }
                })
    }

    /**
     * The Google Pay result fills the card fields of `customerDetails`; the card screen result
     * only changes the payment method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            LOAD_PAYMENT_DATA_REQUEST_CODE -> when (resultCode) {
                Activity.RESULT_OK -> {
                    val paymentData = PaymentData.getFromIntent(data!!)!!
                    val cardInfo = paymentData.cardInfo
                    val paymentToken = paymentData.paymentMethodToken!!.token
                    // The wallet token string is parsed as a Stripe token; processing starts only
                    // if parsing succeeds.
                    val token = Token.fromString(paymentToken)
                    if (token != null) {
                        customerDetails.cardToken = token
                        // The last-four field takes the wallet's card details text, while expiry
                        // and brand come from the Stripe token's card.
                        customerDetails.cardLast4 = cardInfo.cardDetails
                        customerDetails.cardMonth = token.card!!.expMonth.toString()
                        customerDetails.cardYear = token.card!!.expYear.toString()
                        customerDetails.cardBrand = token.card!!.brand
                        startActivity(Intent(this, ProcessingActivity::class.java))
                    }
                }
                Activity.RESULT_CANCELED -> {}
                AutoResolveHelper.RESULT_ERROR -> {
                    val status = AutoResolveHelper.getStatusFromIntent(data)
                    Log.d("GOOGLE PAY ERROR", status.toString())
                }
            }
            CHOOSE_PAYMENT_METHOD_CODE -> when (resultCode) {
                Activity.RESULT_OK -> {
                    val result = data?.extras
                    // The card screen returns a `PaymentMethod` enum under the "paymentMethod"
                    // extra.
                    paymentMethod = result!!.get("paymentMethod") as PaymentMethod
                    updateViewsBasedOnPaymentMethod()
                }
            }
        }
    }

    /**
     * Shows the rows that belong to the chosen method. In Google Pay mode it always resets the
     * confirm state to unconfirmed. In card mode it does so only when no card is stored; a stored
     * card keeps the confirm state and shows the buttons for it.
     */
    private fun updateViewsBasedOnPaymentMethod() {
        when (paymentMethod) {
            PaymentMethod.GOOGLE_PAY -> {
                findViewById<Button>(R.id.placeOrderButton).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.paymentArrowImageView).visibility = View.INVISIBLE
                findViewById<Button>(R.id.paymentEditButton).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.paymentMethodImageView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.paymentMethodTextView).text = ""
                detailsConfirmed = false
                updateConfirmDetailsButton(false)
            }
            PaymentMethod.CREDIT_CARD -> {
                findViewById<Button>(R.id.placeOrderButton).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.paymentArrowImageView).visibility = View.VISIBLE
                findViewById<Button>(R.id.paymentEditButton).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.paymentMethodImageView).visibility = View.GONE
                if (customerDetails.creditCardInfo().isNotEmpty()) {
                    findViewById<TextView>(R.id.paymentMethodTextView).text = customerDetails.creditCardInfo()
                    updateConfirmDetailsButton(detailsConfirmed)
                } else {
                    findViewById<TextView>(R.id.paymentMethodTextView).text = "Add Payment Method"
                    detailsConfirmed = false
                    updateConfirmDetailsButton(false)
                }
            }
        }
    }

    /**
     * `isValidInfoAvailable` is the user's confirmation. In Google Pay mode it only toggles the
     * Google Pay button. In card mode the place-order button is also enabled only if a card exists
     * or nothing is left to pay.
     */
    private fun updateConfirmDetailsButton(isValidInfoAvailable: Boolean) {
        when (paymentMethod) {
            PaymentMethod.GOOGLE_PAY -> {
                findViewById<Button>(R.id.placeOrderButton).visibility = View.INVISIBLE
                if (isValidInfoAvailable) {
                    findViewById<View>(R.id.googlePayButton).visibility = View.VISIBLE
                    findViewById<ImageButton>(R.id.confirmDetailsImageButton).setImageResource(R.drawable.circle_check_color)
                } else {
                    findViewById<View>(R.id.googlePayButton).visibility = View.INVISIBLE
                    findViewById<ImageButton>(R.id.confirmDetailsImageButton).setImageResource(R.drawable.circle_check_grayedout)
                }
            }
            PaymentMethod.CREDIT_CARD -> {
                findViewById<Button>(R.id.placeOrderButton).visibility = View.VISIBLE
                findViewById<View>(R.id.googlePayButton).visibility = View.INVISIBLE
                val validCreditCardInfo = customerDetails.creditCardInfo()
                // Example: a gift code covers the whole total, so remaining is 0,
                // `isAmountRemaining` is false, and a confirmed order with no card enables the
                // button.
                if (isValidInfoAvailable && (validCreditCardInfo.isNotEmpty() || !isAmountRemaining)) {
                    findViewById<Button>(R.id.placeOrderButton).isEnabled = true
                    findViewById<ImageButton>(R.id.confirmDetailsImageButton).setImageResource(R.drawable.circle_check_color)
                } else {
                    findViewById<Button>(R.id.placeOrderButton).isEnabled = false
                    findViewById<ImageButton>(R.id.confirmDetailsImageButton).setImageResource(R.drawable.circle_check_grayedout)
                    if (validCreditCardInfo.isEmpty()) {
                        // Shake the payment row with a decaying sine wave to point at the missing card
                        val interpolator = TimeInterpolator {
                            (Math.exp((-it * DECAY).toDouble()) * Math.sin(FREQ * 2 * Math.PI * it)).toFloat()
                        }
                        // The interpolator scales the -100 px offset. At t = 1/12 it gives
                        // e^(-1/6)·sin(π/2) ≈ 0.85, moving the row about 85 px left. At t = 1
                        // sin(6π) = 0, so the row ends where it started.
                        findViewById<RelativeLayout>(R.id.paymentDetailsLayout)
                            .animate()
                            .xBy(-100f)
                            .setInterpolator(interpolator)
                            .setDuration(500)
                            .start()
                    }
                }
            }
        }
    }

    /**
     * Card path: processing starts straight away, using the card already stored in
     * `customerDetails`.
     */
    fun placeOrderButtonPressed(view: View) {
        startActivity(Intent(this, ProcessingActivity::class.java))
    }

    /**
     * Bound from the layout; each tap toggles confirmation and refreshes the pay buttons.
     */
    fun confirmDetailsImageButtonPressed(view: View) {
        detailsConfirmed = !detailsConfirmed
        updateConfirmDetailsButton(detailsConfirmed)
    }

    /**
     * The list labels pair each option's display text with its price in cents converted to money.
     * Choosing an item only updates `checkedItem`; the cart changes on "Done".
     */
    fun selectShippingOption(view: View) {
        val methodStrings = shippingMethods.map { "${it.displayInfo} - ${Money.fromCents(it.price)}" }
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Select a Shipping Option")
        builder.setSingleChoiceItems(methodStrings.toTypedArray(), checkedItem) { _: DialogInterface, which: Int ->
            checkedItem = which
        }
        builder.setNegativeButton("Cancel") { dialog: DialogInterface, _: Int ->
        }
        builder.setPositiveButton("Done") { dialog: DialogInterface, _: Int ->
            updateShippingOption()
        }
        builder.create().show()
    }

    private fun updateShippingOption() {
        // The dialog items were built from `shippingMethods` in the same order, so the chosen
        // index picks the matching method.
        shoppingCart.selectedShippingMethod = shippingMethods[checkedItem]
        updateOrderSummaryView()
    }

    /**
     * Passes the account's credit when account data has a value; when `account` is null or the
     * chain yields null, it renders with no credit. onHasValue may call back on the thread that
     * fetches the data, so the view is rendered on the main thread.
     */
    private fun updateOrderSummaryView() {
        account?.data
            ?.onHasValue { data ->
                runOnUiThread { renderView(data.credit) }
            } ?: renderView(null)
    }

    /**
     * All totals come from `discountManager` applied to the cart, customer details and credit. The
     * Google Pay charge is later read back from the total field set here.
     */
    private fun renderView(credit: Money?) {
        val discounts = discountManager(shoppingCart, customerDetails, credit)
        val discountList = discounts.discountList
        // A line break is added only when more than one discount applies.
        val newLine = if (discountList.count() > 1) "\n" else ""
        if (discountList.isNotEmpty()) {
            findViewById<TextView>(R.id.discountsTextView).text = ""
            for (discount in discountList) {
                findViewById<TextView>(R.id.discountsTextView).append(discount.name + newLine + " - " + discount.amount.toString() + newLine)
                findViewById<TextView>(R.id.discountsTextView).setTextColor(Color.BLACK)
            }
            findViewById<TextView>(R.id.discountTitleTextView).text = "Discount"
            findViewById<TextView>(R.id.discountPriceTextView).text = "-" + discounts.totalDiscount.toString()
        } else {
            findViewById<TextView>(R.id.discountTitleTextView).text = ""
            findViewById<TextView>(R.id.discountPriceTextView).text = ""
            findViewById<TextView>(R.id.discountsTextView).text = "Add Gift Code or Account Credit"
            findViewById<TextView>(R.id.discountsTextView).setTextColor(ContextCompat.getColor(this, R.color.blue_color))
        }

        findViewById<TextView>(R.id.subtotalPriceTextView).text = shoppingCart.subtotal.toString()
        findViewById<TextView>(R.id.shippingPriceTextView).text = shoppingCart.shippingPrice.toString()
        findViewById<TextView>(R.id.taxPriceTextView).text = shoppingCart.taxPrice.toString()
        // The total shown is the amount still owed after discounts.
        findViewById<TextView>(R.id.totalAmountPriceTextView).text = discounts.remaining.toString()
        // Read by `updateConfirmDetailsButton` to allow card orders with nothing left to pay.
        isAmountRemaining = discounts.remaining.isPositive()
    }

    /**
     * Carries either the decoded shipping methods or the error message from the background thread
     * to `onPostExecute`.
     */
    inner class ShippingPriceTaskResult {
        internal var shippingMethods:ArrayList<ShippingMethod>? = null
        internal var exceptionMessage:String? = null
    }

    /**
     * Inner task holding a reference to the activity. Its pre- and post-execute steps run on the
     * main thread and show or hide the spinner around the network call.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ShippingPriceTask: AsyncTask<JSONObject, Void, ShippingPriceTaskResult>() {

        override fun onPreExecute() {
            super.onPreExecute()
            findViewById<ProgressBar>(R.id.confirmOrderSpinner).visibility = View.VISIBLE
        }

        /**
         * Builds the order payload from the cart and customer details and posts it. It then
         * decodes the "shipping_options" array, so on success `shippingMethods` is set.
         */
        override fun doInBackground(vararg orderObj: JSONObject): ShippingPriceTaskResult {
            val result = ShippingPriceTaskResult()

            val obj = OrderApi.getShippingPrice(app, shoppingCart, customerDetails)
            try {
                val resultObject = HttpUtil.postJson("https://api.shop-backend.example/api/orders/shippingOptions?tax", obj)
                Log.d("ConfirmOrderActivity", "resultObject: ${resultObject.toString(2)}")
                val shipping = resultObject.getJSONArray("shipping_options")
                val fromJson = FromJson.ShippingMethodsFromJson()
                result.shippingMethods = fromJson.decode(shipping)
            } catch (e: Exception) {
                e.printStackTrace()
                result.exceptionMessage = e.message
                Log.d("BaseActivity", "EXCEPTION: " + result.exceptionMessage)
            }

            return result
        }

        /**
         * On success it reveals the summary, stores the options and sets the default shipping
         * method. On failure the summary stays hidden and the error is only logged.
         */
        override fun onPostExecute(result: ShippingPriceTaskResult) {
            super.onPostExecute(result)
            findViewById<ProgressBar>(R.id.confirmOrderSpinner).visibility = View.GONE
            if (result.shippingMethods != null) {
                findViewById<LinearLayout>(R.id.orderSummaryLayout).visibility = View.VISIBLE
                Log.d("ConfirmOrderActivity", "result.shippingMethods: ${result.shippingMethods}")
                // Example: options priced 999 and 499 cents become [499, 999], so the 499 option
                // is the default and matches `checkedItem` 0.
                shippingMethods = result.shippingMethods!!.sortedBy { it.price }
                shoppingCart.selectedShippingMethod = shippingMethods.first()
                updateOrderSummaryView()
            } else if (result.exceptionMessage != null) {
                Log.d("ConfirmOrderActivity", "${result.exceptionMessage!!}")
            }
        }
    }
}
