/*
 * Robolectric tests cover the cart screen and the state behind it. They check quantity changes and
 * removal after a confirm dialog, editing an item through the album and photo screens, the cart
 * coming back from its saved file after a restart, and the reminder alarm with its notification.
 * Helpers install device photos and load the library, build print items from product keys and open
 * the cart from Home. They move between screens by building the activity that the latest started
 * intent names. savedQuantities and the restart test read the cart file in filesDir, so
 * persistence is checked on disk, while restart() makes a new application on the same base context
 * with fresh in-memory state.
 */
package com.sytaren.printstudio

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.sytaren.printstudio.Activities.HomeActivity
import com.sytaren.printstudio.Activities.ReviewPhotosActivity
import com.sytaren.printstudio.Activities.SelectAlbumActivity
import com.sytaren.printstudio.Activities.SelectPhotosActivity
import com.sytaren.printstudio.Activities.ShoppingCartActivity
import com.sytaren.printstudio.PhotoLibrary.LocalPhoto
import com.sytaren.printstudio.ProductModel.ProductItemBase.DisplayProductItem
import com.sytaren.printstudio.ProductModel.ProductItemBase.PhotobookProductItem
import com.sytaren.printstudio.ProductModel.ProductItemBase.PrintProductItem
import com.sytaren.printstudio.ShoppingCart.CartItemBase
import com.sytaren.printstudio.ShoppingCart.PhotobookPhotoAlbumCartItem
import com.sytaren.printstudio.ShoppingCart.PrintsCartItem
import com.sytaren.printstudio.Util.CartSaverLoader
import com.sytaren.printstudio.stubs.ReplacementServer
import com.sytaren.printstudio.stubs.Start
import org.json.JSONObject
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CartTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own server, which stop()
     * ends.
     */
    private val server = Start.server(ReplacementServer())

    @After
    fun stop() = server.stop()

    /**
     * A getter, so once restart() replaces RuntimeEnvironment.application it returns the new
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PrintStudioApp

    /**
     * Runs the tasks queued on the main looper, so posted work and dialog listeners finish before
     * the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Device photos, the library read as the photo screens read it, and the photos in album order. */
    private fun photos(): List<LocalPhoto> {
        // Three photos of the same size in one "Camera" album; the helper returns them as
        // photos[0] to photos[2] in album order.
        DevicePhotos.install(DevicePhotos.Photo("Camera", 1600, 1200), DevicePhotos.Photo("Camera", 1600, 1200),
                DevicePhotos.Photo("Camera", 1600, 1200))
        app.loadPhotoLibrary()
        // Lets the load's main-looper work finish before photoLibrary is read with !!.
        idle()
        return app.photoLibrary!!.photoAlbums[0].photos.map { it as LocalPhoto }
    }

    private fun printsItem(key: String, vararg photos: LocalPhoto): PrintsCartItem =
            CartItemBase.withProduct(app.productModel.findProductByProductNameKey(key) as PrintProductItem).apply {
                // Adds one print for each photo, in the order given.
                photos.forEach { addPrintWithPhoto(it) }
            }

    private fun openCart(): ShoppingCartActivity {
        val home = Start.launcher()
        home.findViewById<View>(R.id.shoppingCartButton).performClick()
        val cart = Robolectric.buildActivity(ShoppingCartActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idle()
        return cart
    }

    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        // Checks the screen class first, so a wrong start fails on its name rather than inside
        // buildActivity.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** From the cart's Edit on row [i] through the album list to the photo grid of the first album. */
    private fun editRow(cart: ShoppingCartActivity, i: Int): Pair<SelectAlbumActivity, SelectPhotosActivity> {
        cart.row(i).tap(R.id.editButton)
        val albums = next(cart, SelectAlbumActivity::class.java)
        val list = albums.findViewById<ListView>(R.id.albumListView)
        list.performItemClick(list.getChildAt(1), 1, 0)
        return Pair(albums, next(albums, SelectPhotosActivity::class.java))
    }

    private fun SelectPhotosActivity.tapPhoto(i: Int) =
            findViewById<GridView>(R.id.gridView).getChildAt(i).tap(R.id.imageView1)

    /**
     * getChildAt counts the list's laid-out children, so i refers to a row on screen.
     */
    private fun ShoppingCartActivity.row(i: Int): View = findViewById<ListView>(R.id.cartItemsListView).getChildAt(i)
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    private fun dialogButton(which: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        idle()
    }

    private fun savedQuantities(): List<Int> {
        val json = JSONObject(File(app.filesDir, CartSaverLoader.FILENAME).readText())
        // The file nests the cart as data.data.cartItems, with each item's quantity under its own
        // data.
        val items = json.getJSONObject("data").getJSONObject("data").getJSONArray("cartItems")
        return (0 until items.length()).map { items.getJSONObject(it).getJSONObject("data").getInt("quantity") }
    }

    @Test
    fun cartChangesQuantitiesAndRemovesItemsAfterAsking() {
        val photos = photos()
        val kit = CartItemBase.withProduct(app.productModel.findProductByProductNameKey("pin-display-kit") as DisplayProductItem)
        val squares = printsItem("squares", photos[0])
        val minis = printsItem("minisquares", photos[1], photos[2])
        // Added in this order, the kit, squares and minis become rows 0, 1 and 2.
        listOf(kit, squares, minis).forEach { app.addCartItem(it) }

        val cart = openCart()
        // The title sums quantities, not prints. It shows 1 + 1 + 1 = 3 even though minis hold two
        // photos, and the plus on row 1 makes it 4.
        assertEquals("Cart (3)", cart.supportActionBar!!.title)
        // The display kit's row hides its Edit button.
        assertEquals(View.INVISIBLE, cart.row(0).findViewById<View>(R.id.editButton).visibility)

        cart.row(1).tap(R.id.plusButton)
        assertEquals("x 2", cart.row(1).findViewById<TextView>(R.id.quantityTextView).text.toString())
        assertEquals("Cart (4)", cart.supportActionBar!!.title)
        // Each change is written to disk at once: [1, 2, 1] after plus, then back to [1, 1, 1]
        // after minus.
        assertEquals(listOf(1, 2, 1), savedQuantities())
        cart.row(1).tap(R.id.minusButton)
        assertEquals(listOf(1, 1, 1), savedQuantities())

        // At one unit the minus asks first: Cancel keeps the kit, OK removes it.
        cart.row(0).tap(R.id.minusButton)
        assertEquals("Remove from order?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(3, app.shoppingCart.cartItems.size)
        cart.row(0).tap(R.id.minusButton)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // The kit is gone and the other two items keep their order.
        assertEquals(listOf(squares, minis), app.shoppingCart.cartItems)
        assertEquals(listOf(1, 1), savedQuantities())
        assertEquals("Cart (2)", cart.supportActionBar!!.title)
        // The first row, recycled from the kit's, now shows the squares with their Edit button.
        assertEquals("4X4 SQUARES", cart.row(0).findViewById<TextView>(R.id.nameTextView).text.toString())
        assertEquals(View.VISIBLE, cart.row(0).findViewById<View>(R.id.editButton).visibility)
    }

    @Test
    fun editConfirmedChangesTheItemAndEditDiscardedLeavesIt() {
        val photos = photos()
        val squares = printsItem("squares", photos[0])
        val minis = printsItem("minisquares", photos[1], photos[2])
        listOf(squares, minis).forEach { app.addCartItem(it) }
        val cart = openCart()

        // Row 0 is the squares item with photos[0], and tapping grid photo 1 adds photos[1].
        val (_, picker) = editRow(cart, 0)
        picker.tapPhoto(1)
        shadowOf(picker).clickMenuItem(R.id.action_confirm)
        val review = next(picker, ReviewPhotosActivity::class.java)
        shadowOf(review).clickMenuItem(R.id.action_confirm)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        val updated = next(review, ShoppingCartActivity::class.java)
        val edited = app.shoppingCart.cartItems[0] as PrintsCartItem
        assertEquals(listOf(photos[0], photos[1]), edited.prints.map { it.photo })
        assertEquals(listOf(edited, minis), app.shoppingCart.cartItems)
        // The editable copy is cleared once the edit is confirmed.
        assertNull(app.shoppingCart.getEditableCartItem())
        // The saved first item now has two prints.
        assertEquals(2, JSONObject(File(app.filesDir, CartSaverLoader.FILENAME).readText()).getJSONObject("data")
                .getJSONObject("data").getJSONArray("cartItems").getJSONObject(0).getJSONObject("data").getJSONArray("prints").length())

        // Unselecting a photo changes only the copy; leaving the album screen discards it.
        val (albums, picker2) = editRow(updated, 1)
        picker2.tapPhoto(2)
        // The original minis item still holds both prints while only the copy changes.
        assertEquals(2, minis.prints.size)
        // Finishing the photo grid goes back to the album screen, whose back button asks before
        // discarding.
        picker2.finish()
        albums.onBackPressed()
        assertEquals("Are you sure you want to discard changes?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(albums.isFinishing)
        assertNull(app.shoppingCart.getEditableCartItem())
        assertEquals(listOf(photos[1], photos[2]), minis.prints.map { it.photo })
        assertEquals(listOf(edited, minis), app.shoppingCart.cartItems)
    }

    /** A new start of the app: a new PrintStudioApp on the same device files, its onCreate, then the launcher. */
    private fun restart(): PrintStudioApp {
        val fresh = PrintStudioApp()
        // Application.attach is hidden, hence reflection. Using the same base context keeps
        // filesDir, so the new application finds the saved cart.
        ReflectionHelpers.callInstanceMethod<Any>(Application::class.java, fresh, "attach",
                ReflectionHelpers.ClassParameter.from(Context::class.java, app.baseContext))
        // Set before onCreate, so the app getter already returns the new application.
        RuntimeEnvironment.application = fresh
        fresh.onCreate()
        return fresh
    }

    @Test
    fun cartComesBackWithItsPhotosAfterARestart() {
        val photos = photos()
        // Quantity 3 with two photos, so the saved quantity and the print count differ.
        val squares = printsItem("squares", photos[0], photos[1]).apply { quantity = 3 }
        val book = CartItemBase.withProduct(app.productModel.findProductByProductNameKey("photo-books38-fullbleed") as PhotobookProductItem)
                as PhotobookPhotoAlbumCartItem
        photos.forEach { book.addPrintWithPhoto(it) }
        app.addCartItem(squares)
        app.addCartItem(book)

        val fresh = restart()
        val home = Start.launcher()
        // The first Home screen already counts the restored items: 3 squares and a book.
        assertEquals("4", home.findViewById<TextView>(R.id.cartItemQuantityTextView).text.toString())
        // Both restored items are cast to PrintsCartItem, the book included.
        val restored = fresh.shoppingCart.cartItems.map { it as PrintsCartItem }
        assertEquals(listOf(3, 1), restored.map { it.quantity })
        assertEquals(listOf(photos[0].path, photos[1].path), restored[0].prints.map { it.photo.path })
        assertEquals(photos.map { it.path }, restored[1].prints.map { it.photo.path })
        // The photos are found again in the new library: its album, the same media ids.
        assertEquals(fresh.photoLibrary!!.photoAlbums[0].photos, restored[1].prints.map { it.photo })
        // === checks identity: each restored photo points at the new library's album object
        // itself.
        assertTrue(restored[1].prints.all { (it.photo as LocalPhoto).album === fresh.photoLibrary!!.photoAlbums[0] })
        // No cover was set before the restart, and none comes back.
        assertNull((restored[1] as PhotobookPhotoAlbumCartItem).cover)
        assertNull(restored[0].prints[0].serverPath)
        // A later library load (a photo screen's) leaves the cart in use alone.
        val inUse = fresh.shoppingCart
        fresh.loadPhotoLibrary()
        idle()
        // Identity check: the same cart object is still in use.
        assertTrue(fresh.shoppingCart === inUse)

        home.findViewById<View>(R.id.shoppingCartButton).performClick()
        val cart = Robolectric.buildActivity(ShoppingCartActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idle()
        assertEquals("Cart (4)", cart.supportActionBar!!.title)
        // Row 1 is the book, showing its three photos.
        assertEquals("3 PHOTOS", cart.row(1).findViewById<TextView>(R.id.productQuantityTextView).text.toString())
    }

    @Test
    fun reminderAlarmPostsNotificationThatOpensTheCart() {
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        assertNull(alarms.nextScheduledAlarm)
        // Read before the item is added, so the difference below is a lower bound on the delay.
        val added = SystemClock.elapsedRealtime()
        app.addCartItem(printsItem("squares", *photos().take(1).toTypedArray()))
        Start.launcher()
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type)
        // INTERVAL_DAY is 86,400,000 ms, so the alarm fires at least a day after the item was
        // added.
        assertTrue(alarm.triggerAtTime - added >= AlarmManager.INTERVAL_DAY)

        // Sends the alarm's PendingIntent directly instead of moving the clock forward.
        alarm.operation!!.send()
        idle()
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        // It has no channel, which a phone shows only for an app that targets below Android 8.
        assertTrue(notification.channelId == null && app.applicationInfo.targetSdkVersion < Build.VERSION_CODES.O)
        assertEquals("Complete your Print Studio order? :-)", shadowOf(notification).contentTitle)
        // Tapping it opens the cart from the reminder, with Home beneath.
        notification.contentIntent.send()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ShoppingCartActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra(ShoppingCartActivity.FROM_REMINDER_KEY, false))
        // The pending intent holds two intents, Home first and then the cart, which puts Home
        // beneath the cart.
        assertEquals(listOf(HomeActivity::class.java.name, ShoppingCartActivity::class.java.name),
                shadowOf(notification.contentIntent).savedIntents.map { it.component!!.className })
        val cart = Robolectric.buildActivity(ShoppingCartActivity::class.java, started).setup().get()
        assertEquals("Cart (1)", cart.supportActionBar!!.title)
        // No alarm remains scheduled once the cart has opened.
        assertNull(alarms.nextScheduledAlarm)
    }
}
