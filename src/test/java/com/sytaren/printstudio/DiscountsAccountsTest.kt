/*
 * Robolectric tests for the discount screen, the account screens and DiscountManager, against a
 * ReplacementServer stub that each test instance starts with one existing account and stops after
 * each test. The discount test moves between a live order summary and the discount screen by hand,
 * reusing the summary controller, so each total read on return reflects the discount state shared
 * through the app. The account test walks home, info, the chooser, sign-up or log-in, and the
 * account screen using next, which builds whichever screen was started most recently. The last
 * test calls DiscountManager directly to check the order in which charges are taken.
 */
package com.sytaren.printstudio

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.sytaren.printstudio.Activities.AccountActivity
import com.sytaren.printstudio.Activities.ConfirmOrderActivity
import com.sytaren.printstudio.Activities.GetFiveActivity
import com.sytaren.printstudio.Activities.GiftcodeCouponActivity
import com.sytaren.printstudio.Activities.HomeActivity
import com.sytaren.printstudio.Activities.InfoActivity
import com.sytaren.printstudio.Activities.LoginActivity
import com.sytaren.printstudio.Activities.LoginSignupActivity
import com.sytaren.printstudio.Activities.SignupActivity
import com.sytaren.printstudio.Classes.CustomerAccount
import com.sytaren.printstudio.Classes.DiscountManager
import com.sytaren.printstudio.ProductModel.ProductItemBase
import com.sytaren.printstudio.ShoppingCart.CartItemBase
import com.sytaren.printstudio.ShoppingCart.Discount
import com.sytaren.printstudio.ShoppingCart.DiscountType
import com.sytaren.printstudio.ShoppingCart.FlatDiscount
import com.sytaren.printstudio.ShoppingCart.PercentageDiscount
import com.sytaren.printstudio.ShoppingCart.ShippingMethod
import com.sytaren.printstudio.ShoppingCart.ShoppingCart
import com.sytaren.printstudio.Util.Money
import com.sytaren.printstudio.stubs.ReplacementServer
import com.sytaren.printstudio.stubs.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/** Jobs 11 and 12: discounts in the order summary, and the accounts screens. */
@RunWith(RobolectricTestRunner::class)
class DiscountsAccountsTest {
    private val server = Start.server(ReplacementServer().account("old@example.com", "secret", 750))

    @After
    fun stop() = server.stop()

    /** The screen [from] started last, built as the system builds it. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // Consumes the most recent start. Unlike a system launch, this neither pauses nor stops
        // from, and it gives the new screen no calling activity.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Read on each access, so it is always the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PrintStudioApp

    /**
     * The pin display kit is the $12 item behind the summary totals below.
     */
    private fun pinKit() = CartItemBase.withProduct(
            app.productModel.findProductByProductNameKey("pin-display-kit") as ProductItemBase.DisplayProductItem)

    @Test
    fun discountsLowerTheOrderSummaryTotal() {
        // Codes and a second account that the discount screen checks against the server.
        server.flatCoupon("SAVE5", 500).percentageCoupon("TENOFF", 10.0).giftCard("GIFT3", 300)
                .account("friend@example.com", "pw", 0)
        val friendCode = server.referralCode("friend@example.com")!!
        app.addCartItem(pinKit())
        app.customerDetails.apply {
            firstName = "Ann"; lastName = "Lee"; addressLine1 = "1 Main St"; city = "Austin"; stateCode = "TX"
            zip = "78701"; emailAddress = "ann@example.com"; mobilePhone = "5125550100"
        }
        val summary = Robolectric.buildActivity(ConfirmOrderActivity::class.java).setup()
        val confirm = summary.get()
        val total = confirm.findViewById<TextView>(R.id.totalAmountPriceTextView)
        assertTrue(Start.idle(5000) { confirm.findViewById<View>(R.id.orderSummaryLayout).visibility == View.VISIBLE })
        assertEquals("$17.99", total.text.toString()) // $12 kit + $5.99 standard shipping

        var discounts: ActivityController<GiftcodeCouponActivity>? = null
        // Each call clicks the discounts row, stops the summary and builds a fresh discount screen
        // from the intent it started, replacing discounts.
        fun open(): GiftcodeCouponActivity {
            confirm.findViewById<View>(R.id.discountsDetailsLayout).performClick()
            summary.pause().stop()
            discounts = Robolectric.buildActivity(GiftcodeCouponActivity::class.java,
                    shadowOf(confirm).nextStartedActivity).setup()
            return discounts!!.get()
        }
        // Destroys the discount screen and brings the summary back to the front; the idle lets it
        // recompute before the total is read.
        fun back(): String {
            discounts!!.pause().stop().destroy()
            summary.restart().start().resume()
            Start.idle(300)
            return total.text.toString()
        }
        // Waits until the apply spinner hides, meaning the server has answered, then lets the
        // result be drawn.
        fun apply(screen: Activity, code: String) {
            screen.findViewById<EditText>(R.id.giftcodeCouponEditText).setText(code)
            screen.findViewById<Button>(R.id.applyButton).performClick()
            Start.idle(5000) { screen.findViewById<View>(R.id.giftcardCouponSpinner).visibility != View.VISIBLE }
            Start.idle(100)
        }
        // Each row reads as its code and amount: its first two TextViews joined by a space.
        fun rows(screen: Activity): List<String> {
            val container = screen.findViewById<ViewGroup>(R.id.usedCodesContainer)
            return (0 until container.childCount).map {
                val row = container.getChildAt(it) as ViewGroup
                "${(row.getChildAt(0) as TextView).text} ${(row.getChildAt(1) as TextView).text}"
            }
        }
        fun dialogTitle() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString()

        var gift = open()
        apply(gift, "SAVE5")
        assertEquals(listOf("SAVE5 -$5.00"), rows(gift))
        // $17.99 less the $5.00 coupon.
        assertEquals("$12.99", back())

        // A second coupon is refused; removed, undone, removed again, the percentage one takes its place.
        gift = open()
        // Only one coupon is allowed, so the second is refused with a dialog and the first stays.
        apply(gift, "TENOFF")
        assertEquals("Oh noes!", dialogTitle())
        assertEquals(listOf("SAVE5 -$5.00"), rows(gift))
        // Deleting a row shows a removed banner with undo, and undo restores the row.
        gift.findViewById<ViewGroup>(R.id.usedCodesContainer).getChildAt(0).findViewById<View>(R.id.deleteButton).performClick()
        Start.idle(500)
        assertEquals(emptyList<String>(), rows(gift))
        assertEquals("SAVE5 - Removed", gift.findViewById<TextView>(R.id.removedDiscountTextView).text.toString())
        gift.findViewById<View>(R.id.undoTextView).performClick()
        Start.idle(100)
        assertEquals(listOf("SAVE5 -$5.00"), rows(gift))
        // 10% of the $12 subtotal is $1.20, giving $17.99 - $1.20 = $16.79.
        gift.findViewById<ViewGroup>(R.id.usedCodesContainer).getChildAt(0).findViewById<View>(R.id.deleteButton).performClick()
        apply(gift, "TENOFF")
        assertEquals(listOf("TENOFF -$1.20"), rows(gift))
        assertEquals("$16.79", back())

        // An unknown code, then a gift code.
        gift = open()
        // An unknown code shows its own dialog and adds no row.
        apply(gift, "NOPE")
        assertEquals("Invalid Gift code!", dialogTitle())
        apply(gift, "GIFT3")
        assertEquals(listOf("TENOFF -$1.20", "GIFT3 -$3.00"), rows(gift))

        // A referral code asks for an account; after signing in it is checked again and applied.
        apply(gift, friendCode)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Start.idle(100)
        val login = next(gift, LoginActivity::class.java)
        login.findViewById<EditText>(R.id.emailEditText).setText("old@example.com")
        login.findViewById<EditText>(R.id.passwordEditText).setText("secret")
        Start.idle(100)
        login.findViewById<Button>(R.id.loginSignupButton).performClick()
        assertTrue(Start.idle(5000) { login.isFinishing })
        // Only the result code is handed back; the discount screen then checks the referral code
        // again.
        shadowOf(gift).receiveResult(login.intent, shadowOf(login).resultCode, null)
        val signIn = gift.findViewById<TextView>(R.id.signInTextView)
        // Once signed in, the screen shows the account's email and credit and adds the referral
        // code as the third row.
        assertTrue(Start.idle(5000) { rows(gift).size == 3 && signIn.text.toString() == "old@example.com - $7.50" })
        assertEquals("$friendCode -$5.00", rows(gift)[2])
        // $17.99 - $1.20 - $3.00 - $5.00 = $8.79.
        assertEquals("$8.79", back())

        // Account credit on, then off.
        gift = open()
        val credit = gift.findViewById<CheckBox>(R.id.useCreditCheckBox)
        Start.idle(300)
        // The $7.50 credit brings $8.79 down to $1.29.
        credit.performClick()
        assertEquals("Account Credit Applied!", credit.text.toString())
        assertEquals("$1.29", back())
        gift = open()
        // With the box unticked, the total is back to $8.79.
        gift.findViewById<CheckBox>(R.id.useCreditCheckBox).performClick()
        assertEquals("$8.79", back())

        // Logged out on the account screen with credit on, coming back asks for no log-in.
        gift = open()
        gift.findViewById<CheckBox>(R.id.useCreditCheckBox).performClick()
        signIn.performClick()
        discounts!!.pause().stop()
        // Logs out on the account screen while credit is still ticked.
        next(gift, AccountActivity::class.java).findViewById<View>(R.id.logoutButton).performClick()
        discounts!!.restart().start().resume()
        Start.idle(300)
        // On return, no log-in screen is started and the credit box is hidden, since no account
        // remains.
        assertNull(shadowOf(gift).nextStartedActivity)
        assertEquals(View.GONE, gift.findViewById<View>(R.id.useCreditCheckBox).visibility)
    }

    @Test
    fun signUpLogOutLogInShowsCreditAndSharesReferralCode() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Start.launcher returns the launcher activity.
        val home = Start.launcher() as HomeActivity

        // Home's learn-more button opens the info list, and its first section opens the
        // log-in/sign-up chooser.
        fun openLoginSignup(): LoginSignupActivity {
            home.learnMoreButtonPressed(View(home))
            val info = next(home, InfoActivity::class.java)
            Start.idle(300)
            info.findViewById<ListView>(R.id.infoListView).getChildAt(0)
                    .findViewById<View>(R.id.sectionNameTextView).performClick()
            return next(info, LoginSignupActivity::class.java)
        }

        // Waits until the spinner hides, meaning the server has answered.
        fun submit(screen: Activity, email: String, password: String) {
            screen.findViewById<EditText>(R.id.emailEditText).setText(email)
            screen.findViewById<EditText>(R.id.passwordEditText).setText(password)
            Start.idle(100)
            screen.findViewById<Button>(R.id.loginSignupButton).performClick()
            Start.idle(5000) { screen.findViewById<View>(R.id.spinner).visibility != View.VISIBLE }
        }

        // The chooser receives the finished screen's result and starts the account screen, which
        // fills its subtitle once the account data arrives.
        fun accountScreen(chooser: Activity, screen: Activity): AccountActivity {
            assertTrue(screen.isFinishing)
            shadowOf(chooser).receiveResult(screen.intent,
                    shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
            val account = next(chooser, AccountActivity::class.java)
            Start.idle(5000) { account.findViewById<TextView>(R.id.toolbarSubtitleTextView).text.isNotEmpty() }
            return account
        }

        // Sign up: a new account with no credit, saved so a restarted app is still signed in.
        var chooser = openLoginSignup()
        chooser.findViewById<Button>(R.id.signupButton).performClick()
        val signup = next(chooser, SignupActivity::class.java)
        // An address that already has an account is refused, and nobody is signed in.
        submit(signup, "old@example.com", "pw1")
        assertEquals("Error Signing Up", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertNull(app.account)
        submit(signup, "new@example.com", "pw1")
        var account = accountScreen(chooser, signup)
        assertEquals("new@example.com", account.findViewById<TextView>(R.id.toolbarSubtitleTextView).text.toString())
        assertEquals("Account Credit: $0.00", account.findViewById<TextView>(R.id.accountCreditTextView).text.toString())
        // The signed-in account is also written to the default shared preferences, so a restarted
        // app finds it.
        assertEquals(app.account!!.id, CustomerAccount.getSavedAccount(prefs)!!.id)

        // Log out, then log in again: a wrong password shows its dialog, the right one the server's credit.
        account.findViewById<View>(R.id.logoutButton).performClick()
        assertNull(app.account)
        assertNull(CustomerAccount.getSavedAccount(prefs))
        // The server now reports 1250 cents for this account, shown as $12.50 after log-in.
        server.account("new@example.com", "pw1", 1250)
        chooser = openLoginSignup()
        chooser.findViewById<Button>(R.id.loginButton).performClick()
        val login = next(chooser, LoginActivity::class.java)
        submit(login, "new@example.com", "wrong")
        assertEquals("Error Logging In", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertNull(app.account)
        submit(login, "new@example.com", "pw1")
        account = accountScreen(chooser, login)
        assertEquals("new@example.com", account.findViewById<TextView>(R.id.toolbarSubtitleTextView).text.toString())
        assertEquals("Account Credit: $12.50", account.findViewById<TextView>(R.id.accountCreditTextView).text.toString())

        // Get $5: the account's own referral code, carried by each share intent.
        account.findViewById<View>(R.id.getFiveButton).performClick()
        val getFive = next(account, GetFiveActivity::class.java)
        // The referral code the server holds for the account must appear on the screen once it
        // loads.
        val code = server.referralCode("new@example.com")!!
        val codeView = getFive.findViewById<TextView>(R.id.shareCodeTextView)
        assertTrue(Start.idle(5000) { codeView.text.toString() == "Your share code: $code" })
        // Registers an app for mailto SENDTO intents, so the email button finds a handler.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "Compose" } })
        getFive.findViewById<View>(R.id.emailButton).performClick()
        val email = shadowOf(getFive).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("use my code $code to get a \$5 discount"))
        getFive.findViewById<View>(R.id.tweetButton).performClick()
        // The tweet button opens a twitter.com web link with the message in its text parameter.
        val tweet = shadowOf(getFive).nextStartedActivity.data!!
        assertEquals("twitter.com", tweet.host)
        assertTrue(tweet.getQueryParameter("text")!!.contains("use my code $code"))
        getFive.findViewById<View>(R.id.shareButton).performClick()
        // Share opens a chooser whose wrapped EXTRA_INTENT carries the same text as the email.
        val send = shadowOf(getFive).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(email.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun discountManagerTakesEachChargeInTurnFromWhatRemains() {
        val cart = ShoppingCart()
        cart.addCartItem(pinKit())
        // A price of 600 plus 100 on top of the $12 kit makes the $19.00 total.
        cart.selectedShippingMethod = ShippingMethod("STANDARD", "", 600, "", 100, false) // total $19.00
        val manager = DiscountManager()
        manager.addDiscount(Discount(DiscountType.COUPON, "HALF", PercentageDiscount(50.0))) // of the $12 subtotal
        manager.addDiscount(Discount(DiscountType.GIFTCODE, "BIG", FlatDiscount(Money.fromDollars(10))))
        manager.addDiscount(Discount(DiscountType.REFERRAL, "1AB2", FlatDiscount(Money.fromDollars(5))))
        manager.shouldUseAccountCredit = true

        // Coupon, referral, then the gift code takes only what remains, and the credit nothing.
        val charges = manager(cart, app.customerDetails, Money.fromDollars(3))
        // $19.00 less the coupon's 50% of $12 = $6.00 leaves $13.00; the referral's $5.00 leaves
        // $8.00; the $10 gift code is cut to $8.00, leaving 0, so the $3 credit charges 0.
        assertEquals(listOf(0, 600, 500, 800, 0).map { Money.fromCents(it) },
                listOf(charges.remaining, charges.couponCharge, charges.referralCharge, charges.giftcodeCharge, charges.creditCharge))
    }
}
