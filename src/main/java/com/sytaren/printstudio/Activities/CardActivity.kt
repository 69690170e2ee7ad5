/*
 * Collects a payment choice on one screen: either Google Pay, or a typed credit card that is
 * turned into a Stripe token. Every edit to the four card fields rebuilds card and recolours the
 * fields, and the add button is enabled only for a valid card. A successful token is stored on
 * customerDetails. The screen then either returns RESULT_OK with paymentMethod to its caller or
 * moves on to ConfirmOrderActivity. onStart decides whether back and Up are allowed, and when a
 * token already exists and no caller awaits a result, it offers to reuse that card.
 */
package com.sytaren.printstudio.Activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View

import com.sytaren.printstudio.R
import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.model.Card
import com.stripe.android.model.Token

import kotlinx.android.synthetic.main.activity_card.*

class CardActivity: BaseActivity() {

    // Gates onBackPressed; onStart sets it from who started this screen, and setGuiEnabled toggles
    // it while a token request runs.
    private var backButtonEnabled = false

    // Non-null only while the reuse dialog is open; onStart checks it so a repeated onStart does
    // not stack a second dialog, and both dialog buttons reset it to null.
    private var usePreviousCardDialog: AlertDialog? = null
    var card: Card? = null
    // Set in the extras branch or by the radio listener, and returned to the caller as the
    // paymentMethod extra; with no extras (from ProcessingActivity) it is the layout's checked card.
    var paymentMethod: PaymentMethod = PaymentMethod.CREDIT_CARD

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card)
        setSupportActionBar(cardToolbar)

        // When the extra is true, Google Pay is preselected and the card fields are hidden. When
        // it is false, only the card option is kept. With no extras, this whole block is skipped.
        intent.extras?.getBoolean("isGooglePayAvailable")?.let { isGooglePayAvailable ->
            if (isGooglePayAvailable) {
                radioGroup.check(R.id.radioButtonGooglePay)
                creditCardInfoGroup.visibility = View.INVISIBLE
                googlePayImageView.visibility = View.VISIBLE

                paymentMethod = PaymentMethod.GOOGLE_PAY
            } else {
                radioGroup.check(R.id.radioButtonCreditCard)
                creditCardInfoGroup.visibility = View.VISIBLE
                googlePayImageView.visibility = View.INVISIBLE
                // Removes the view at index 0 of radioGroup, so this depends on the order of the
                // options in the layout.
                radioGroup.removeViewAt(0)

                paymentMethod = PaymentMethod.CREDIT_CARD
            }
            creditCardInfoGroup.requestLayout()
        }

        // Card with no details; checkCard below immediately replaces it from the field contents.
        card = Card(null, null, null, null)

        progressBar.visibility = View.INVISIBLE

        // One watcher is shared by all four fields, so any change revalidates the whole card.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                checkCard()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
        cardNumberEditText.addTextChangedListener(watcher)
        monthEditText.addTextChangedListener(watcher)
        yearEditText.addTextChangedListener(watcher)
        cvvEditText.addTextChangedListener(watcher)

        // Runs once up front so colours and button state match the initial, possibly empty,
        // fields.
        checkCard()

        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioButtonCreditCard -> {
                    creditCardInfoGroup.visibility = View.VISIBLE
                    paymentMethod = PaymentMethod.CREDIT_CARD
                }
                R.id.radioButtonGooglePay -> {
                    creditCardInfoGroup.visibility = View.INVISIBLE
                    paymentMethod = PaymentMethod.GOOGLE_PAY
                }
            }
            creditCardInfoGroup.requestLayout()
        }
    }

    // Rebuilds card from the text fields and mirrors Stripe's client-side checks: each field turns
    // green when valid and red otherwise, and addCardButton is enabled only when validateCard
    // passes.
    private fun checkCard() {
        progressBar.visibility = View.INVISIBLE

        val cardNum = cardNumberEditText.text.toString()
        val cardMonth = monthEditText.text.toString()
        val cardYear = yearEditText.text.toString()
        val cardCVC = cvvEditText.text.toString()


        // A month or year that fails to parse, such as an empty field or "1a", stays 0. That fails
        // validation, so the field shows red; "13" parses but still fails validateExpMonth.
        var monthInt = 0
        try {
            monthInt = Integer.parseInt(cardMonth)
        } catch (ignored: NumberFormatException) {}
        var yearInt = 0
        try {
            yearInt = Integer.parseInt(cardYear)
        } catch (ignored: NumberFormatException) {}

        card = Card(cardNum, monthInt, yearInt, cardCVC)

        val green = ContextCompat.getColor(this, R.color.green_color)

        cardNumberEditText.setTextColor(if (card!!.validateNumber()) green else Color.RED)
        monthEditText.setTextColor(if (card!!.validateExpMonth()) green else Color.RED)
        cvvEditText.setTextColor(if (card!!.validateCVC()) green else Color.RED)
        // The year colour uses the combined expiry check, so a year that is valid on its own still
        // shows red if month plus year is already past.
        if (card!!.validateExpiryDate()) {
            yearEditText.setTextColor(green)
        } else {
            yearEditText.setTextColor(Color.RED)
        }

        addCardButton.isEnabled = card!!.validateCard()


        // Registered again on every check; the lambda reads card at click time, so it always
        // tokenises the latest entries.
        addCardButton.setOnClickListener {
            // Locks the form and shows the spinner until a callback runs, so the button can't fire
            // a second request meanwhile.
            setGuiEnabled(false)
            val stripe = Stripe(this)

            // Sends the card to Stripe asynchronously; whichever callback runs re-enables the GUI
            // first.
            stripe.createToken(
                card!!,
                "YOUR_STRIPE_PUBLISHABLE_KEY",
                object : TokenCallback {
                    override fun onSuccess(token: Token) {
                        setGuiEnabled(true)
                        // Keeps the token and its display details so onStart can later offer this
                        // card again.
                        customerDetails.cardToken = token
                        customerDetails.cardLast4 = token.card.last4
                        customerDetails.cardMonth = token.card.expMonth.toString()
                        customerDetails.cardYear = token.card.expYear.toString()
                        customerDetails.cardBrand = token.card.brand

                        // If started for a result, hand back the chosen method; otherwise continue
                        // the checkout flow directly.
                        if (callingActivity != null) {
                            val resultIntent = Intent()
                            resultIntent.putExtra("paymentMethod", paymentMethod)
                            setResult(Activity.RESULT_OK, resultIntent)
                            finish()
                        } else {
                            val confirmIntent =
                                Intent(this@CardActivity, ConfirmOrderActivity::class.java)
                            finish()
                            startActivity(confirmIntent)
                        }
                    }

                    // Every token failure shows the same connection message, and the fields keep
                    // their contents so the user can retry.
                    override fun onError(error: Exception) {
                        setGuiEnabled(true)
                        val builder = AlertDialog.Builder(this@CardActivity)

                        builder.setTitle("Connection Error")
                        builder.setMessage("Connecting to the server failed. Try checking your internet connection and trying again.")
                        builder.setPositiveButton("Okay", null)
                        val errorDialog = builder.create()
                        errorDialog.setCanceledOnTouchOutside(false)
                        errorDialog.setCancelable(false)
                        errorDialog.show()
                    }
                })
        }
    }

    override fun onStart() {
        super.onStart()

        if (!backAllowed) {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            backButtonEnabled = false
        } else {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            backButtonEnabled = true
        }

        // Offers reuse only when a token exists, no dialog is already open, and no caller awaits a
        // result.
        if (customerDetails.cardToken != null
            && usePreviousCardDialog == null
            && callingActivity == null) {

            // Shows the stored card summary in the number field while the dialog is open.
            dummifyEditTexts()

            val builder = AlertDialog.Builder(this )
            builder.setTitle("Use previously entered card?")
            builder.setMessage("Card ending in *${customerDetails.cardLast4!!}")
            // Yes skips card entry and goes straight to confirmation using the stored token.
            builder.setPositiveButton("Yes") { dialog, which ->
                usePreviousCardDialog = null
                val intent = Intent(this, ConfirmOrderActivity::class.java)
                finish()
                startActivity(intent)
            }
            builder.setNegativeButton("No") { dialog, which ->
                // Clears out edit text values
                cardNumberEditText.setText(null)
                // The watcher fires on each clear, so the emptied fields are revalidated and turn
                // red.
                monthEditText.setText(null)
                yearEditText.setText(null)
                cvvEditText.setText(null)
                usePreviousCardDialog = null
            }

            usePreviousCardDialog = builder.create()
            usePreviousCardDialog!!.setCanceledOnTouchOutside(false)
            usePreviousCardDialog!!.setCancelable(false)
            usePreviousCardDialog!!.show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up returns RESULT_OK with the current paymentMethod and animates the exit.
        return if (item.itemId == android.R.id.home) {
            val intent = Intent()
            intent.putExtra("paymentMethod", paymentMethod)
            setResult(Activity.RESULT_OK, intent)

            finish()
            overridePendingTransition(R.animator.slide_from_top, R.animator.slide_to_bottom)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    // Each setText here triggers the watcher, which recolours the fields; setting black afterwards
    // is what makes the black stick.
    private fun dummifyEditTexts() {
        cardNumberEditText.setText(customerDetails.creditCardInfo())
        monthEditText.setText("")
        yearEditText.setText("")
        cvvEditText.setText("")

        cardNumberEditText.setTextColor(Color.BLACK)
        monthEditText.setTextColor(Color.BLACK)
        yearEditText.setTextColor(Color.BLACK)
        cvvEditText.setTextColor(Color.BLACK)
    }

    // Toggles everything the user could act on, and flips the spinner to match; Up and the back
    // key come back only where onStart allows them.
    fun setGuiEnabled(guiEnabled: Boolean) {
        addCardButton.isEnabled = guiEnabled

        supportActionBar?.setDisplayHomeAsUpEnabled(guiEnabled && backAllowed)

        cardNumberEditText.isEnabled = guiEnabled
        monthEditText.isEnabled = guiEnabled
        yearEditText.isEnabled = guiEnabled
        cvvEditText.isEnabled = guiEnabled

        progressBar.visibility = if (guiEnabled) { View.INVISIBLE } else { View.VISIBLE }

        backButtonEnabled = guiEnabled && backAllowed
    }

    // Up and back are allowed only when ConfirmOrderActivity started this screen for a result.
    private val backAllowed: Boolean
        get() = callingActivity?.className == ConfirmOrderActivity::class.java.name

    // When back is not allowed, the press is swallowed and the activity stays open.
    override fun onBackPressed() {
        if (backButtonEnabled) {
            val intent = Intent()
            intent.putExtra("paymentMethod", paymentMethod)

            setResult(Activity.RESULT_OK, intent)
            super.onBackPressed()
        }
    }
}
