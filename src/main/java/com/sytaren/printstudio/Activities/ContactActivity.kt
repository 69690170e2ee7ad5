/*
 * Lets the customer enter an email address and mobile number, checking both on every keystroke and
 * enabling the confirm button only when both pass. The fields are prefilled from customerDetails
 * and written back in onPause, which also saves them to the default shared preferences. Confirming
 * opens ConfirmOrderActivity.
 */
package com.sytaren.printstudio.Activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.widget.Button
import android.widget.EditText

import com.sytaren.printstudio.R
import com.sytaren.printstudio.Util.Money

class ContactActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        setSupportActionBar(findViewById<Toolbar>(R.id.contactToolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<EditText>(R.id.emailAddressTextView).setText(customerDetails.emailAddress)
        findViewById<EditText>(R.id.mobilePhoneTextView).setText(customerDetails.mobilePhone)

        // One watcher serves both fields because checkFields always re-checks both fields, not
        // just the one that changed.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                checkFields()
            }
        }

        findViewById<EditText>(R.id.emailAddressTextView).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.mobilePhoneTextView).addTextChangedListener(textWatcher)

        // Runs once at start so the prefilled values are coloured and the button state is set
        // before any typing.
        checkFields()
    }

    /**
     * Each invalid field is shown in opaque red (ARGB 0xFFFF0000) and each valid one in opaque
     * black. The button is disabled and drawn at half opacity unless every check passes.
     */
    private fun checkFields() {
        var allCorrect = true

        val enteredEmailAddress = findViewById<EditText>(R.id.emailAddressTextView).text.toString()
        val enteredMobilePhone = findViewById<EditText>(R.id.mobilePhoneTextView).text.toString()

        if (Patterns.EMAIL_ADDRESS.matcher(enteredEmailAddress).matches()) {
            findViewById<EditText>(R.id.emailAddressTextView).setTextColor(Color.BLACK)
        } else {
            findViewById<EditText>(R.id.emailAddressTextView).setTextColor(Color.RED)
            allCorrect = false
        }
        // A number longer than 14 characters, for example 15 digits, is marked invalid.
        if (enteredMobilePhone.matches(Regex("""""")) || enteredMobilePhone.length > 14) {
            findViewById<EditText>(R.id.mobilePhoneTextView).setTextColor(Color.RED)
            allCorrect = false
        } else {
            findViewById<EditText>(R.id.mobilePhoneTextView).setTextColor(Color.BLACK)
        }
        findViewById<Button>(R.id.confirmButton).isEnabled = allCorrect
        findViewById<Button>(R.id.confirmButton).alpha = if (allCorrect) 1.0f else 0.5f
        // Reassigned on every check, replacing the previous listener, and it only fires while the
        // button is enabled.
        findViewById<Button>(R.id.confirmButton).setOnClickListener {
            startActivity(Intent(this, ConfirmOrderActivity::class.java))
        }
    }

    override fun onPause() {
        super.onPause()
        // Saving in onPause keeps edits even when the user leaves by the up button or back
        // navigation rather than confirming.
        customerDetails.emailAddress = findViewById<EditText>(R.id.emailAddressTextView).text.toString()
        customerDetails.mobilePhone = findViewById<EditText>(R.id.mobilePhoneTextView).text.toString()
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        customerDetails.saveContactDetails(sharedPref)
    }

    private fun proceedToNextScreen(accountCredit: Money) {
        // The discount manager works out what is still owed after the account credit. A positive
        // remainder selects the card screen; zero or less selects order confirmation.
        val outstandingBalance = app.discountManager(shoppingCart,
                customerDetails, accountCredit).remaining
        if (outstandingBalance.isPositive())
            Intent(this, CardActivity::class.java)
        else
            Intent(this, ConfirmOrderActivity::class.java)
    }

}
