/*
 * Drives the checkout screens under Robolectric against a ReplacementServer stub that each test
 * instance starts and the @After method stops: cart, shipping address, contact, order summary,
 * card entry, processing, success and sharing. Tests seed the shared PrintStudioApp state (cart,
 * customer details, discounts) through cartWithTwoItems and readyToOrder, then either walk the
 * screens in turn or build one screen alone. The open and back helpers imitate the system's screen
 * changes. Each screen must already have started the expected activity before open is called, and
 * back needs a caller that open has stopped. Start.idle runs the main looper until a condition
 * holds or its limit passes, which is how server replies and posted UI updates are awaited.
 */
package com.sytaren.printstudio

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.stripe.android.model.Card
import com.stripe.android.model.Token
import com.sytaren.printstudio.Activities.CardActivity
import com.sytaren.printstudio.Activities.ConfirmOrderActivity
import com.sytaren.printstudio.Activities.ContactActivity
import com.sytaren.printstudio.Activities.GiftcodeCouponActivity
import com.sytaren.printstudio.Activities.HomeActivity
import com.sytaren.printstudio.Activities.ProcessingActivity
import com.sytaren.printstudio.Activities.ShareYourLoveActivity
import com.sytaren.printstudio.Activities.ShippingActivity
import com.sytaren.printstudio.Activities.ShoppingCartActivity
import com.sytaren.printstudio.Activities.SuccessActivity
import com.sytaren.printstudio.Classes.CustomerAccount
import com.sytaren.printstudio.DevicePhotos.Photo
import com.sytaren.printstudio.PhotoLibrary.ChosenPhoto
import com.sytaren.printstudio.ProductModel.ProductFamily.ProductFamilyType
import com.sytaren.printstudio.ProductModel.ProductItemBase.PrintProductItem
import com.sytaren.printstudio.ShoppingCart.CartItemBase
import com.sytaren.printstudio.ShoppingCart.Country
import com.sytaren.printstudio.ShoppingCart.Discount
import com.sytaren.printstudio.ShoppingCart.DiscountType
import com.sytaren.printstudio.ShoppingCart.FlatDiscount
import com.sytaren.printstudio.ShoppingCart.ShippingMethod
import com.sytaren.printstudio.Util.CartSaverLoader
import com.sytaren.printstudio.Util.Money
import com.sytaren.printstudio.stubs.ReplacementServer
import com.sytaren.printstudio.stubs.ReplacementServer.CardError
import com.sytaren.printstudio.stubs.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class CheckoutTest {
    /**
     * The summary lists Express at $15.99, its 1499 plus the last argument 100. The tax asserted
     * later is $0.60 with Economy and $1.90 with Express; the $1.30 difference is 10% of the
     * $13.00 shipping difference, matching the 10.0 rate for US/CA.
     */
    private val server = Start.server(ReplacementServer()
            .shippingOption("STANDARD", "Standard", "5-7 business days", 599, 1299, 0)
            .shippingOption("ECONOMY", "Economy", "8-12 business days", 299, 999, 0)
            .shippingOption("EXPRESS", "Express", "1-2 business days", 1499, 2999, 100)
            .defaultPrice(100)
            .taxRate("US", "CA", 10.0))
    /**
     * Every screen built in a test reads and writes this same application object's cart, customer
     * details and discount manager, so state set on it before a screen is built is what that
     * screen sees.
     */
    private val app = RuntimeEnvironment.getApplication() as PrintStudioApp

    @After
    fun stop() = server.stop()

    /**
     * Looks up the view in the controller's current activity; the type parameter comes from the
     * call site, so asking for the wrong view class fails with a cast error at the use.
     */
    private fun <T : View> ActivityController<out Activity>.view(id: Int): T = get().findViewById(id)
    private fun ActivityController<out Activity>.text(id: Int) = view<TextView>(id).text.toString()
    private fun ActivityController<out Activity>.type(id: Int, text: String) = view<EditText>(id).setText(text)

    /** Opens the screen that [from] started last, as the system does: [from] pauses, the new one shows, [from] stops. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(from: ActivityController<out Activity>, type: Class<T>): ActivityController<T> {
        val shadow = shadowOf(from.get())
        // nextStartedActivity removes the most recent intent from the queue, so each start can be
        // opened once; the !! fails the test when from started nothing.
        val intent = shadow.nextStartedActivity!!
        assertEquals(type.name, intent.component!!.className)
        // filterEquals compares action, data, type, component and categories but not extras. When
        // the same intent heads the for-result queue, it is consumed there too, so a later open
        // does not meet a stale entry.
        val forResult = shadow.peekNextStartedActivityForResult()?.intent?.filterEquals(intent) == true
        if (forResult) shadow.nextStartedActivityForResult
        // Pause, then set up the new screen (create, start, resume), then stop the old one, in the
        // order the system uses when one screen covers another; back relies on the caller being
        // stopped so that restart is valid.
        from.pause()
        val next = Robolectric.buildActivity(type, intent)
        // This gives the new screen a non-null calling activity, as a real startActivityForResult
        // would.
        if (forResult) shadowOf(next.get()).setCallingActivity(from.get().componentName)
        next.setup()
        from.stop()
        return next
    }

    /** [screen] has finished with its result: [caller] receives it and comes back to the front. */
    private fun back(screen: ActivityController<out Activity>, caller: ActivityController<out Activity>) {
        // Start.idle returns false once the 10000 limit passes without the screen calling finish,
        // which fails the assert.
        assertTrue(Start.idle(10000) { screen.get().isFinishing })
        // Hands the screen's result code and data to the caller's onActivityResult, matched by the
        // intent that started the screen.
        shadowOf(caller.get()).receiveResult(screen.get().intent, shadowOf(screen.get()).resultCode, shadowOf(screen.get()).resultIntent)
        // The caller was stopped in open, so restart then resume brings it back through onRestart,
        // onStart and onResume, where it can show the result.
        caller.restart().resume()
    }

    private fun dialog(title: String): android.app.AlertDialog {
        // The latest dialog may be an older one still tracked, so the wait checks its title, not
        // just its presence; the long limit covers dialogs that follow server replies.
        assertTrue(Start.idle(60000) { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title == title } == true })
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /** A dialog button answers through the main looper. */
    private fun android.app.AlertDialog.press(which: Int) {
        getButton(which).performClick()
        Start.idle(100)
    }

    private fun ActivityController<out Activity>.tap(text: String) {
        // Depth-first search over the view tree. The first TextView whose whole text equals text
        // wins, with case counting; buttons match too, since Button extends TextView. The !! fails
        // the test when nothing matches.
        fun find(view: View): View? = if (view is TextView && view.text.toString() == text) view
                else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        find(get().window.decorView)!!.performClick()
    }

    /** Two prints items confirmed into the cart (and saved), as the review screens leave them. */
    private fun cartWithTwoItems(): List<File> {
        // Three photos, so an order built from this cart carries three uploads; this is why the
        // processing counter ends at "3/3".
        val files = DevicePhotos.install(Photo("Camera", 1600, 1200), Photo("Camera", 1200, 1600), Photo("Camera", 1500, 1500))
        val prints = app.productModel.productFamilies.first { it.productFamilyType == ProductFamilyType.PRODUCT_FAMILY_TYPE_PHOTO_PRINTS }.products
        // Needs at least two products in the photo prints family. The first item gets two prints
        // (photos 0 and 1) and the second gets one (photo 2).
        val first = CartItemBase.withProduct(prints[0] as PrintProductItem)
        first.addPrintWithPhoto(ChosenPhoto(files[0].path))
        first.addPrintWithPhoto(ChosenPhoto(files[1].path))
        app.addCartItem(first)
        val second = CartItemBase.withProduct(prints[1] as PrintProductItem)
        second.addPrintWithPhoto(ChosenPhoto(files[2].path))
        app.addCartItem(second)
        // Saved so the retry test can check that a successful order deletes the saved cart file.
        CartSaverLoader.save(app, app.shoppingCart)
        return files
    }

    /** What the address, contact, summary and card screens leave behind before the order is placed. */
    private fun readyToOrder(): List<File> {
        val files = cartWithTwoItems()
        app.customerDetails.apply {
            firstName = "Ada"; lastName = "Lovelace"; addressLine1 = "1 Main St"; city = "Springfield"
            countryCode = "US"; stateCode = "CA"; zip = "90210"; emailAddress = "ada@example.com"; mobilePhone = "5551234567"
            // The token id is what the declined-card test checks the placed order no longer
            // carries; cardLast4 "4242" matches the card server.declineCard refuses there.
            cardToken = Token("tok_first_4242", false, Date(), false, Card("4242424242424242", 12, 2040, "123"))
            cardLast4 = "4242"; cardMonth = "12"; cardYear = "2040"; cardBrand = "Visa"
        }
        // Standard is preselected, yet the account credit test computes its total with Economy's
        // 299 cents, so the summary screen does not keep this choice.
        app.shoppingCart.selectedShippingMethod = ShippingMethod("STANDARD", "5-7 business days", 599, "Standard", 0, false)
        return files
    }

    /**
     * Counts recorded requests equal to what exactly, such as "POST /api/uploads".
     */
    private fun requests(what: String) = server.requests().count { it == what }

    @Test
    fun userChecksOutTwoItemsWithACard() {
        // Home is built while the cart is still empty; the cart is filled afterwards and read when
        // the cart screen opens.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        cartWithTwoItems()
        home.view<View>(R.id.shoppingCartButton).performClick()
        val cart = open(home, ShoppingCartActivity::class.java)
        cart.view<View>(R.id.checkoutButton).performClick()

        // Address: a bad zip and an empty city are refused; a state must be picked.
        val shipping = open(cart, ShippingActivity::class.java)
        val confirm = shipping.view<Button>(R.id.confirmButton)
        shipping.type(R.id.firstNameEditText, "Ada")
        shipping.type(R.id.lastNameEditText, "Lovelace")
        shipping.type(R.id.addressLine1EditText, "1 Main St")
        // The '#' breaks the zip rule quoted in the dialog below, and city and state are still
        // empty, so confirm stays disabled.
        shipping.type(R.id.zipEditText, "90#10")
        assertFalse(confirm.isEnabled)
        // performClick calls the listener even on a disabled view, which is how the validation
        // dialog is reached; it lists every problem, one per line, city first.
        confirm.performClick()
        assertEquals("'City' is required.\n'Zip/Postal code' may only contain letters, numbers, spaces and -\nState/Province/Region is required.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        shipping.type(R.id.cityEditText, "Springfield")
        shipping.type(R.id.zipEditText, "90210")
        assertFalse(confirm.isEnabled)
        val states = shipping.view<Spinner>(R.id.stateSpinner)
        // States are Country items found by code. The selection listener runs from the looper,
        // hence the idle before confirm is checked.
        states.setSelection((0 until states.count).first { (states.getItemAtPosition(it) as Country).code == "CA" })
        Start.idle(200)
        assertTrue(confirm.isEnabled)
        confirm.performClick()

        val contact = open(shipping, ContactActivity::class.java)
        contact.type(R.id.emailAddressTextView, "ada@example.com")
        contact.type(R.id.mobilePhoneTextView, "5551234567")
        contact.view<View>(R.id.confirmButton).performClick()

        // Summary: the server's options, the cheapest chosen, then Express picked.
        val order = open(contact, ConfirmOrderActivity::class.java)
        // The summary stays hidden until the server's shipping options and prices have arrived.
        assertTrue(Start.idle(30000) { order.view<View>(R.id.orderSummaryLayout).visibility == View.VISIBLE })
        val subtotal = app.shoppingCart.subtotal
        assertEquals("Ada Lovelace\n1 Main St\nSpringfield, CA 90210\nUS", order.text(R.id.shippingDetailsTextView))
        // With nothing chosen, the cheapest option, Economy, is used: $2.99 shipping plus $0.60
        // tax is the 359 cents added to the subtotal.
        assertEquals(listOf("$2.99", "$0.60", (subtotal + Money.fromCents(359)).toString()),
                listOf(order.text(R.id.shippingPriceTextView), order.text(R.id.taxPriceTextView), order.text(R.id.totalAmountPriceTextView)))
        (order.view<View>(R.id.shippingPriceTextView).parent as View).performClick()
        val options = ShadowAlertDialog.getLatestAlertDialog()
        // Options are listed by price, each as name and price; Express shows 1499 + 100 = $15.99.
        assertEquals(listOf("Economy - $2.99", "Standard - $5.99", "Express - $15.99"), (0 until options.listView.count).map { options.listView.getItemAtPosition(it) })
        // Position 2 is Express; the choice takes effect only after the positive button.
        shadowOf(options.listView).performItemClick(2)
        options.press(DialogInterface.BUTTON_POSITIVE)
        // $15.99 + $1.90 = 1789 cents on top of the subtotal.
        assertEquals(listOf("$15.99", "$1.90", (subtotal + Money.fromCents(1789)).toString()),
                listOf(order.text(R.id.shippingPriceTextView), order.text(R.id.taxPriceTextView), order.text(R.id.totalAmountPriceTextView)))

        // Card: details confirmed first wait for one; a wrong number keeps "add" disabled; a good one is tokenised and shown.
        Start.idle(500)
        assertEquals("Add Payment Method", order.text(R.id.paymentMethodTextView))
        // Confirming details with no card leaves Place Order disabled until a card is added.
        order.view<View>(R.id.confirmDetailsImageButton).performClick()
        assertFalse(order.view<View>(R.id.placeOrderButton).isEnabled)
        order.view<View>(R.id.paymentDetailsLayout).performClick()
        val card = open(order, CardActivity::class.java)
        // This number differs from the accepted one only in its last digit; the screen refuses it
        // before any tap, so add stays disabled.
        card.type(R.id.cardNumberEditText, "4242424242424241")
        card.type(R.id.monthEditText, "12")
        card.type(R.id.yearEditText, "2040")
        card.type(R.id.cvvEditText, "123")
        assertFalse(card.view<View>(R.id.addCardButton).isEnabled)
        Start.idle(100)
        card.type(R.id.cardNumberEditText, "4242424242424242")
        card.view<View>(R.id.addCardButton).performClick()
        // The card screen was started for a result, so open set its caller, and back delivers the
        // new card to the summary.
        back(card, order)
        // Only the last four digits, the expiry and the brand are shown.
        assertEquals("******4242 12/2040 Visa", order.text(R.id.paymentMethodTextView))
        assertTrue(order.view<View>(R.id.placeOrderButton).isEnabled)
        order.view<View>(R.id.placeOrderButton).performClick()

        // Processing: the counter reaches its total, the server holds the order with its photos.
        val processing = open(order, ProcessingActivity::class.java)
        // The success screen is started only after the uploads and the order complete, so its
        // start marks the order as done.
        assertTrue(Start.idle(60000) { shadowOf(processing.get()).peekNextStartedActivity() != null })
        assertEquals("3/3", processing.text(R.id.countTextView))
        val placed = server.orders().single()
        assertEquals("EXPRESS", placed.shippingMethod)
        // The uploaded paths, in upload order, are exactly the order's photo paths, so each photo
        // went up once.
        assertEquals(server.uploads().keys.toList(), placed.photoPaths)
        assertEquals(3, placed.photoPaths.size)
        assertEquals("1.0", placed.order.getString("source_version"))

        val success = open(processing, SuccessActivity::class.java)
        // The success screen's continue control is found by its exact text.
        success.tap("CONTINUE")
        val share = open(success, ShareYourLoveActivity::class.java)
        share.view<View>(R.id.homeButton).performClick()
        val homeAgain = open(share, HomeActivity::class.java)
        // Once the order is placed, the cart badge on the new home screen reads 0.
        assertEquals("0", homeAgain.text(R.id.cartItemQuantityTextView))
    }

    @Test
    fun addressWantsAStateOnlyWhereTheCountryHasStates() {
        // Name, street, city and zip are filled, so only country and state decide whether confirm
        // is enabled.
        app.customerDetails.apply { firstName = "Ada"; lastName = "Lovelace"; addressLine1 = "1 Main St"; city = "Springfield"; zip = "90210" }
        val shipping = Robolectric.buildActivity(ShippingActivity::class.java).setup()
        Start.idle(200)
        val confirm = shipping.view<Button>(R.id.confirmButton)
        val countries = shipping.view<Spinner>(R.id.countrySpinner)
        val states = shipping.view<Spinner>(R.id.stateSpinner)
        // Selects by code, then lets the spinner's selection callback run.
        fun pick(spinner: Spinner, code: String) {
            spinner.setSelection((0 until spinner.count).first { (spinner.getItemAtPosition(it) as Country).code == code })
            Start.idle(200)
        }
        // The states list opens on its empty placeholder, which is refused.
        assertEquals("", (states.selectedItem as Country).code)
        assertFalse(confirm.isEnabled)

        // A country without a state list hides the spinner and shows a free-text field, and
        // confirm is enabled with no state given.
        pick(countries, "GB")
        assertEquals(View.GONE, states.visibility)
        assertEquals(View.VISIBLE, shipping.view<View>(R.id.stateEditText).visibility)
        assertTrue(confirm.isEnabled)

        // Canada brings back the state list, with its placeholder at position 0 and the first
        // province at 1, so confirm stays off until a province is picked.
        pick(countries, "CA")
        assertEquals(View.VISIBLE, states.visibility)
        assertEquals("Alberta", (states.getItemAtPosition(1) as Country).name)
        assertFalse(confirm.isEnabled)
        pick(states, "BC")
        assertTrue(confirm.isEnabled)

        // Pausing writes the chosen codes into customerDetails.
        shipping.pause()
        assertEquals(listOf("CA", "BC"), listOf(app.customerDetails.countryCode, app.customerDetails.stateCode))
    }

    @Test
    fun summaryListsEveryDiscountAndTheCreditOfAnAccountSignedInMeanwhile() {
        // 700 cents of credit, later listed as $7.00.
        server.account("ada@example.com", "secret", 700)
        // Signs in now; the account is attached to the app only later, imitating one restored at
        // start with its data not yet fetched.
        val signedIn = Accounts.login("ada@example.com", "secret")!!
        readyToOrder()
        // The two flat discounts make the $5.00 line before any credit.
        app.discountManager.addDiscount(Discount(DiscountType.COUPON, "SAVE2", FlatDiscount(Money.fromDollars(2))))
        app.discountManager.addDiscount(Discount(DiscountType.GIFTCODE, "GIFT3", FlatDiscount(Money.fromDollars(3))))
        val order = Robolectric.buildActivity(ConfirmOrderActivity::class.java).setup()
        assertTrue(Start.idle(30000) { order.view<View>(R.id.orderSummaryLayout).visibility == View.VISIBLE })
        assertEquals("Coupon\n - $2.00\nGift Code\n - $3.00\n", order.text(R.id.discountsTextView))
        assertEquals("-$5.00", order.text(R.id.discountPriceTextView))

        // On the discounts screen the user takes the credit of an account signed in earlier, restored
        // as at the app's start (its data not fetched yet), and comes back: the data arrives off the main thread.
        order.view<View>(R.id.discountsDetailsLayout).performClick()
        // Only the started intent is checked. The discounts screen itself is not built; its
        // outcome is set directly below.
        assertEquals(GiftcodeCouponActivity::class.java.name, shadowOf(order.get()).nextStartedActivity.component!!.className)
        order.pause().stop()
        app.setAndSaveAccount(CustomerAccount(signedIn.id, signedIn.token, false))
        app.discountManager.shouldUseAccountCredit = true
        // Restarting refreshes the summary. The account data arrives in the background, so the
        // credit line shows only after the wait.
        order.restart().resume()
        assertTrue(Start.idle(30000) { order.text(R.id.discountsTextView).contains("Account Credit") })
        assertEquals("Coupon\n - $2.00\nGift Code\n - $3.00\nAccount Credit\n - $7.00\n", order.text(R.id.discountsTextView))
        // 299 and 60 are Economy shipping and its tax; 12 dollars is the 2 + 3 + 7 of discounts
        // and credit.
        val total = app.shoppingCart.subtotal + Money.fromCents(299 + 60) - Money.fromDollars(12)
        assertEquals(listOf("-$12.00", total.toString()), listOf(order.text(R.id.discountPriceTextView), order.text(R.id.totalAmountPriceTextView)))
    }

    @Test
    fun declinedCardGoesToTheCardScreenAndASecondCardCompletesTheOrder() {
        // Refuses the card ending 4242 that readyToOrder sets up.
        server.declineCard("4242", CardError.DECLINED)
        readyToOrder()
        val processing = Robolectric.buildActivity(ProcessingActivity::class.java).setup()
        // Processing starts the order during setup, and the decline comes back as this dialog.
        val error = dialog("Credit Card Error")
        assertEquals("The credit card was declined. Please try again.", shadowOf(error).message.toString())
        // A card error hides retry; the way forward is a new card.
        assertEquals(View.INVISIBLE, processing.view<View>(R.id.retryOrderButton).visibility)
        assertTrue(server.orders().isEmpty())
        // The negative button opens the card screen for a result.
        error.press(DialogInterface.BUTTON_NEGATIVE)

        val card = open(processing, CardActivity::class.java)
        card.type(R.id.cardNumberEditText, "5555555555554444")
        card.type(R.id.monthEditText, "11")
        card.type(R.id.yearEditText, "2041")
        card.type(R.id.cvvEditText, "321")
        card.view<View>(R.id.addCardButton).performClick()
        // The new card goes back to processing, which resumes the order.
        back(card, processing)
        assertTrue(Start.idle(60000) { shadowOf(processing.get()).peekNextStartedActivity() != null })
        open(processing, SuccessActivity::class.java)

        // Completion is resumed with the new token: no new order id, no upload again.
        assertFalse(server.orders().single().stripeToken == "tok_first_4242")
        // One order-id request and three uploads for three photos across both attempts, so neither
        // is repeated.
        assertEquals(listOf(1, 3), listOf(requests("POST /api/orders/id"), requests("POST /api/uploads")))
        assertEquals("3/3", processing.text(R.id.countTextView))
    }

    @Test
    fun serverStoppedMidOrderGivesRetryThatSkipsUploadedPhotosAndSuccessClearsTheOrder() {
        // The server accepts one upload and then stops, so the order fails part way with a
        // connection error.
        server.flatCoupon("SAVE2", 200).stopAfterUploads(1)
        readyToOrder()
        app.discountManager.addDiscount(Discount(DiscountType.COUPON, "SAVE2", FlatDiscount(Money.fromDollars(2))))
        // Set so the test can check that success clears it.
        app.currentCartItem = app.shoppingCart.cartItems[0] as com.sytaren.printstudio.ShoppingCart.PrintsCartItem
        val processing = Robolectric.buildActivity(ProcessingActivity::class.java).setup()
        dialog("Connection Error").press(DialogInterface.BUTTON_NEGATIVE)
        val retry = processing.view<View>(R.id.retryOrderButton)
        assertEquals(View.VISIBLE, retry.visibility)
        // One of the three photos reached the server before it stopped.
        assertEquals("1/3", processing.text(R.id.countTextView))

        // The server is back up before retry is pressed.
        server.start()
        retry.performClick()
        assertEquals(View.INVISIBLE, retry.visibility)
        assertTrue(Start.idle(60000) { shadowOf(processing.get()).peekNextStartedActivity() != null })
        open(processing, SuccessActivity::class.java)
        assertEquals("3/3", processing.text(R.id.countTextView))
        // Two more uploads on retry make three, and the order id from the first attempt is reused.
        assertEquals(listOf(1, 3), listOf(requests("POST /api/orders/id"), requests("POST /api/uploads")))
        assertEquals(3, server.orders().single().photoPaths.size)

        // The placed order is gone from the app: cart, item, discounts, card and saved cart.
        assertEquals(0, app.shoppingCart.getNumCartItems())
        assertNull(app.currentCartItem)
        assertTrue(app.discountManager.discounts.isEmpty())
        assertNull(app.customerDetails.cardToken)
        // The saved cart file written by cartWithTwoItems is deleted.
        assertFalse(File(app.filesDir, CartSaverLoader.FILENAME).exists())
    }

    @Test
    fun unreadablePhotoStopsTheOrderAndGoesBackToTheCart() {
        // Deletes the second photo file, one of the first item's two prints.
        readyToOrder()[1].delete()
        val processing = Robolectric.buildActivity(ProcessingActivity::class.java).setup()
        dialog("Image Error").press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(View.INVISIBLE, processing.view<View>(R.id.retryOrderButton).visibility)
        // nextStartedActivity returns the newest start first: the cart screen, then the home
        // screen started before it.
        assertEquals(ShoppingCartActivity::class.java.name, shadowOf(processing.get()).nextStartedActivity.component!!.className)
        assertEquals(HomeActivity::class.java.name, shadowOf(processing.get()).nextStartedActivity.component!!.className)
        assertTrue(server.orders().isEmpty())
        // No order was placed, and both cart items are kept.
        assertEquals(2, app.shoppingCart.getNumCartItems())
    }
}
