/*
 * Lets a shopper enter a gift, coupon or referral code, apply account credit, and review or remove
 * the discounts already applied. A typed code is sorted into two kinds: referral codes need a
 * signed-in account and are checked with Accounts, and all others are checked with OrderApi
 * against the cart. Each check runs on an AsyncTask whose main-thread result adds the discount to
 * discountManager. update() is the single redraw of sign-in state, the credit checkbox and the
 * used-codes list. Login and signup screens return through onActivityResult, where the request
 * code decides whether to turn on credit or resubmit the code.
 */
package com.sytaren.printstudio.Activities

import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.agera.Updatable
import com.sytaren.printstudio.Accounts
import com.sytaren.printstudio.Classes.CustomerAccount
import com.sytaren.printstudio.OrderApi
import com.sytaren.printstudio.R
import com.sytaren.printstudio.ShoppingCart.Discount
import com.sytaren.printstudio.ShoppingCart.ShoppingCart
import com.sytaren.printstudio.databinding.ActivityGiftcodeCouponBinding
import com.sytaren.printstudio.databinding.RowUsedDiscountBinding

class GiftcodeCouponActivity : BaseActivity(), Updatable {

    /**
     * The first access inflates the layout and makes it the content view, so onCreate must touch
     * binding only after super.onCreate.
     */
    val binding by lazy<ActivityGiftcodeCouponBinding> {
        DataBindingUtil.setContentView<ActivityGiftcodeCouponBinding>(this,
                R.layout.activity_giftcode_coupon)
    }

    /**
     * Handler() binds to the Looper of the thread that first reads this; the first read is in a
     * click listener, which runs on the main thread.
     */
    val handler by lazy<Handler> { Handler() }

    /**
     * Started for a result so onActivityResult can switch account credit on after a successful
     * login.
     */
    fun sendUserToLogin() {
        startActivityForResult(Intent(this, LoginActivity::class.java), LOGIN_REQUEST)
        overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left)
    }

    fun sendUserToSignUp() {
        startActivityForResult(Intent(this, SignupActivity::class.java), SIGNUP_REQUEST)
        overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.apply {
            setSupportActionBar(giftCodeToolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            // Runs the check, then hides the soft keyboard using the focused view's window token;
            // nothing is hidden when no view has focus.
            applyButton.setOnClickListener(View.OnClickListener {
                checkCode()
                val view = currentFocus
                view?.let {
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(it.windowToken, 0)
                }
            })

            giftcodeCouponEditText.setOnEditorActionListener(TextView.OnEditorActionListener { view, actionId, keyEvent ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkCode()
                }
                // Returning false leaves the keyboard's own Done handling in place after the
                // check.
                false
            })

            useCreditCheckBox.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, checked ->
                // update() sets the box in code to the state already held; only a tap differs from it.
                if (checked == (discountManager.shouldUseAccountCredit && loggedIn())) return@OnCheckedChangeListener
                discountManager.shouldUseAccountCredit = checked
                if (!loggedIn()) {
                    sendUserToLogin()
                }
                update()
            })

            signInTextView.setOnClickListener(View.OnClickListener {
                if (loggedIn()) {
                    val intent = Intent(this@GiftcodeCouponActivity,
                            AccountActivity::class.java)
                    startActivity(intent)
                } else {
                    sendUserToLogin()
                }
            })

            createAccountTextView.setOnClickListener(View.OnClickListener {
                sendUserToSignUp()
            })

            undoTextView.setOnClickListener(View.OnClickListener {
                // removedDiscount is set only by a row's delete button, and this undo link is
                // shown only after such a delete.
                discountManager.addDiscount(binding.removedDiscount!!)
                undoLayout.visibility = View.GONE
                update()
            })

            val layoutTransition = LayoutTransition()
            // Replaces the default fade-in with an animator that changes nothing, so rows rebuilt
            // by every update() appear at once.
            layoutTransition.setAnimator(LayoutTransition.APPEARING,
                    ValueAnimator.ofInt(0))
            usedCodesContainer.layoutTransition = layoutTransition
            update()
        }
    }

    private fun checkCode() {

        with(binding) {
            // The trim drops spaces and control characters at both ends; blank input returns
            // before any dialog or network call.
            val discountCode = giftcodeCouponEditText.text.toString().trim { it <= ' ' }

            if (discountCode.isEmpty()) {
                return
            }

            binding.giftcodeCouponEditText.clearFocus()
            // Referral checks need the account id and token. Without an account, the dialog's
            // buttons open login or signup with the REFERRAL request codes, and onActivityResult
            // then clicks apply again on the text still in the field.
            if (Accounts.isReferralCode(discountCode)) {
                val account = account
                if (account != null) {
                    checkReferralCode(account, discountCode)
                    startSpinner()
                } else {
                    val dialogBuilder = AlertDialog.Builder(this@GiftcodeCouponActivity)
                    dialogBuilder.setTitle("Please sign in to use this referral code")
                    dialogBuilder.setPositiveButton("Sign In") { dialog, which ->
                        val intent = Intent(this@GiftcodeCouponActivity,
                                LoginActivity::class.java)
                        this@GiftcodeCouponActivity.startActivityForResult(intent, REFERRAL_LOGIN_REQUEST)
                    }
                    dialogBuilder.setNegativeButton("Create Account") { dialog, which ->
                        val intent = Intent(this@GiftcodeCouponActivity, SignupActivity::class.java)
                        this@GiftcodeCouponActivity.startActivityForResult(intent, REFERRAL_SIGNUP_REQUEST)
                    }
                    dialogBuilder.create().show()
                }
            } else {
                // Non-referral codes are checked against the current cart, and the spinner stays
                // visible until onPostExecute.
                checkOrderApiCode(discountCode, shoppingCart)
                startSpinner()
            }
        }
    }

    private fun checkOrderApiCode(code: String, cart: ShoppingCart) {
        CheckOrderApiCodeTask().execute(CheckOrderApiCodeParams(code, cart))
    }

    private fun checkReferralCode(account: CustomerAccount, code: String) {
        CheckReferralCodeTask().execute(CheckReferralCodeParams(account, code))
    }

    private inner class CheckOrderApiCodeTask : CheckCodeTask<CheckOrderApiCodeParams>() {

        override fun doInBackground(vararg params: CheckOrderApiCodeParams): Discount? {
            // Only the first parameter is used, because execute is always called with one.
            return OrderApi.checkCodeNew(params[0].code, params[0].cart)
        }
    }

    private inner class CheckReferralCodeTask : CheckCodeTask<CheckReferralCodeParams>() {

        override fun doInBackground(vararg params: CheckReferralCodeParams): Discount? {
            // Destructures the data class by position: account first, then code.
            val (account, code) = params[0]
            return Accounts.checkReferralCode(account.id, account.token, code)
        }
    }

    /**
     * Shared result handling for both checks: a subclass only supplies doInBackground, and a null
     * Discount counts as a rejected code.
     */
    private abstract inner class CheckCodeTask<T> : AsyncTask<T, Void, Discount>() {

        override fun onPostExecute(discount: Discount?) {
            stopSpinner()
            if (discount != null) {
                // A false return from addDiscount is reported as a clash of discount types; the
                // code stays in the field so it can be edited, and it is cleared only on success.
                if (!discountManager.addDiscount(discount)) {
                    val dialog = AlertDialog.Builder(this@GiftcodeCouponActivity)
                    dialog.setTitle("Oh noes!")
                    dialog.setMessage(
                            "Multiple " + discount.discountType.displayName + "s can not be applied in the same transaction.")
                    dialog.setPositiveButton("Okay") { dialog, which ->
                        // dismiss
                    }
                    dialog.create().show()
                } else {
                    findViewById<EditText>(R.id.giftcodeCouponEditText).setText("")
                }
                update()
            } else {
                // Any null result from either check shows the same invalid-code message.
                displayBadDiscountCodeMessage()
            }
        }

        private fun displayBadDiscountCodeMessage() {
            val dialog = AlertDialog.Builder(this@GiftcodeCouponActivity)
            dialog.setTitle("Invalid Gift code!")
            dialog.setMessage("Please try again.")
            dialog.setPositiveButton("Okay") { dialog, which ->
                // dismiss
            }
            dialog.create().show()
        }
    }

    private fun startSpinner() {
        binding.giftcardCouponSpinner.visibility = View.VISIBLE
    }

    private fun stopSpinner() {
        // INVISIBLE rather than GONE keeps the spinner's space, so the layout does not shift when
        // it is shown or hidden.
        binding.giftcardCouponSpinner.visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        update()
    }

    /**
     * Rebuilds the whole screen from the account, discountManager and the cart, so it can be
     * called after any change. Signed in, the label shows email and credit once the account data
     * is available.
     */
    override fun update() {
        if (account == null) {
            findViewById<TextView>(R.id.signInTextView).text = "SIGN IN"
            findViewById<RelativeLayout>(R.id.createAccountLayout).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.useCreditCheckBox).visibility = View.GONE
        } else {
            findViewById<CheckBox>(R.id.useCreditCheckBox).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.createAccountLayout).visibility = View.GONE
            account?.data?.onHasLiveData(this, {
                findViewById<TextView>(R.id.signInTextView).text = "${it.email} - ${it.credit}"
            })
        }
        binding.useCreditCheckBox.isChecked =
                (discountManager.shouldUseAccountCredit && loggedIn())
        if (binding.useCreditCheckBox.isChecked) {
            binding.useCreditCheckBox.text = "Account Credit Applied!"
        } else {
            binding.useCreditCheckBox.text = "Apply Account Credit"
        }
        val container = findViewById<LinearLayout>(R.id.usedCodesContainer)
        // The list is cleared and refilled every time, and each row's amount is recomputed from
        // the current subtotal. For example, a percentage discount grows with the cart.
        container.removeAllViews()
        for (discount in discountManager.discounts) {
            val binding = RowUsedDiscountBinding.inflate(layoutInflater, container, true)
            binding.discountCode = discount.code
            binding.discountAmount = discount.amount(shoppingCart.subtotal)
            // The row shrinks to zero height from its top edge, and update() rebuilds the list
            // when the animation ends. The discount is removed at once and kept for undo. All
            // earlier pending hides are cancelled, so the undo link stays for 5000 ms after the
            // latest delete.
            binding.deleteButton.setOnClickListener {
                binding.root.pivotY = 0f
                binding.root.animate().scaleY(0f).withEndAction { update() }.start()
                // The row's local binding shadows the activity's, so this.binding is needed to
                // reach the screen layout.
                this.binding.removedDiscount = discount
                discountManager.removeDiscount(discount)
                this.binding.undoLayout.visibility = View.VISIBLE
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ this.binding.undoLayout.visibility = View.GONE }, 5000);
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that are cancelled, or that leave the user logged out, change nothing here;
        // onResume still calls update().
        if (resultCode == Activity.RESULT_OK && loggedIn()) {
            when (requestCode) {
                // A plain login or signup turns account credit on.
                LOGIN_REQUEST, SIGNUP_REQUEST -> discountManager.shouldUseAccountCredit = true
                REFERRAL_LOGIN_REQUEST, REFERRAL_SIGNUP_REQUEST ->
                    findViewById<Button>(R.id.applyButton).performClick() // check the same code again
            }
            update()
        }
    }

    companion object {
        /**
         * Separate codes let onActivityResult tell a plain login or signup from one started to use
         * a referral code.
         */
        val LOGIN_REQUEST = 1
        val SIGNUP_REQUEST = 2
        val REFERRAL_SIGNUP_REQUEST = 3
        val REFERRAL_LOGIN_REQUEST = 4
    }

    data class CheckReferralCodeParams(val account: CustomerAccount, val code: String)

    /**
     * An inner, non-data class, read by property name rather than destructured.
     */
    private inner class CheckOrderApiCodeParams(val code: String, val cart: ShoppingCart)
}
