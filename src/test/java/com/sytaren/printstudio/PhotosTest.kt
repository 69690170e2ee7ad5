/*
 * Tests photo picking under Robolectric with native graphics: device albums, the photo grid, the
 * single-photo pager, photo-book limits, giant strips and Instagram accounts served by a
 * replacement server. Screens are chained as the system would chain them: next waits until an
 * activity has started an intent, builds the named class from it and lets frames run, while
 * description and albums reach the album list from a chosen product. Album rows are tapped through
 * real touch events so the list's own click handling runs, and grid thumbnails are scrolled into
 * view before they are clicked. Results are read from action-bar titles, dialogs, started intents
 * and the app's current cart item and photo library.
 */
package com.sytaren.printstudio

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.daimajia.swipe.SwipeLayout
import com.sytaren.printstudio.Activities.ProductDescriptionActivity
import com.sytaren.printstudio.Activities.ReviewPhotoBooksActivity
import com.sytaren.printstudio.Activities.ReviewPhotosActivity
import com.sytaren.printstudio.Activities.ReviewPhotostripsActivity
import com.sytaren.printstudio.Activities.SelectAlbumActivity
import com.sytaren.printstudio.Activities.SelectPhotosActivity
import com.sytaren.printstudio.Activities.SelectPhotosPagerActivity
import com.sytaren.printstudio.Activities.WebviewActivity
import com.sytaren.printstudio.DevicePhotos.Photo
import com.sytaren.printstudio.PhotoLibrary.InstagramPhoto
import com.sytaren.printstudio.ProductModel.ProductItemBase.ProductType
import com.sytaren.printstudio.ShoppingCart.CustomerDetails
import com.sytaren.printstudio.stubs.ReplacementServer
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotosTest {
    /**
     * Sets the server's Instagram page size to 2, so an account with five photos needs several
     * page requests before its album is full.
     */
    private val server = Start.server(ReplacementServer().instagramPageSize(2))
    /**
     * A stored value, read once per test instance.
     */
    private val app = RuntimeEnvironment.getApplication() as PrintStudioApp

    @After
    fun stop() = server.stop()

    /**
     * Advances the main looper clock by 200 ms, running every task due in that time, such as
     * delayed posts and results posted back from background work.
     */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /** Builds the screen that [from] started last, as the system would. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> next(from: Activity): ActivityController<T> {
        // Polls for up to 10 s, since some screens are started only after background work ends.
        assertTrue(Start.idle(10000) { shadowOf(from).peekNextStartedActivity() != null })
        // Taking the intent removes it from the shadow's record, so the next call sees only later
        // starts.
        val intent: Intent = shadowOf(from).nextStartedActivity
        // The cast is unchecked: T must match the class named in the intent, or a
        // ClassCastException comes where the caller uses the activity.
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
        frames()
        return controller
    }

    /** The product's description screen, whose select button leads to the albums. */
    private fun description(type: ProductType): ProductDescriptionActivity {
        // The product is chosen before the screen is built, so its onCreate sees it; first throws
        // if the model has no item of this type.
        app.productModel.selectedProductItem = app.productModel.getProductItems().first { it.productType == type }
        return Robolectric.buildActivity(ProductDescriptionActivity::class.java).setup().get()
    }

    private fun albums(type: ProductType): ActivityController<SelectAlbumActivity> {
        val description = description(type)
        description.findViewById<View>(R.id.selectProductButton).performClick()
        return next(description)
    }

    /** A finger's tap on the middle of [row] of [list], as the touch system delivers it. */
    private fun tap(list: ListView, row: View) {
        // left and top are in the list's coordinates, so this is the row's centre as the list
        // receives touches.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        // Down and then up 30 ms later at the same point is short of a long press, so the list
        // treats it as a click; frames then runs the click the list posts.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, y, 0))
        frames()
    }

    /**
     * Children without an album name view are skipped, and each album row is rendered as name and
     * count.
     */
    private fun rows(list: ListView) = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.albumNameTextView) != null }
            .map { "${it.findViewById<TextView>(R.id.albumNameTextView).text} ${it.findViewById<TextView>(R.id.albumCountTextView).text}" }

    /** Scrolls the grid to a photo and gives its thumbnail. */
    private fun thumbnail(grid: GridView, position: Int): View {
        // setSelection scrolls the grid so the position has a child view.
        grid.setSelection(position)
        frames()
        // Only visible cells are children, so the child index is the position minus the first
        // visible one: position 38 with 30 first visible gives child 8.
        return grid.getChildAt(position - grid.firstVisiblePosition).findViewById(R.id.imageView1)
    }

    private fun dialogMessage(): String {
        // The message is read, then the dialog is dismissed so it is closed before the next step.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val message = shadowOf(dialog).message.toString()
        dialog.dismiss()
        return message
    }

    /**
     * Also removes the started intent; null when nothing was started.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun devicePhotosArePickedFromAlbumsAndConfirmedIntoReview() {
        // grant = false leaves the storage permission unheld, so the app has to ask for it.
        DevicePhotos.install(Photo("Camera", 1600, 1200), Photo("Camera", 400, 300), Photo("Screenshots", 1200, 1600), grant = false)
        val description = description(ProductType.PRODUCT_TYPE_FRAME_BLACK)
        description.findViewById<View>(R.id.selectProductButton).performClick()
        // asked first, the library is read only once the permission is granted
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        frames()
        // The shadow records the request's code and permissions for answering it by hand below.
        val request = shadowOf(description).lastRequestedPermission
        shadowOf(description).nextStartedActivity // the system's permission screen, answered below
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // The library is still unread while the permission is pending.
        assertNull(app.photoLibrary)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The grant is set on the shadow first, then the result is delivered by hand with the
        // recorded request code.
        description.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val albums = next<SelectAlbumActivity>(description).get()

        val list = albums.findViewById<ListView>(R.id.albumListView)
        // Camera holds two photos and Screenshots one.
        assertEquals(listOf("Camera 2 PHOTOS", "Screenshots 1 PHOTOS"), rows(list))
        // Child 0 is not an album row (rows skips it), so tapping it starts nothing; child 1 is
        // Camera, whose grid has 2 photos.
        tap(list, list.getChildAt(0))
        assertNull(started(albums))
        tap(list, list.getChildAt(1))
        val photos = next<SelectPhotosActivity>(albums).get()
        val grid = photos.findViewById<GridView>(R.id.gridView)
        val confirm = photos.findViewById<View>(R.id.action_confirm)
        assertEquals(2, grid.count)
        // Confirm is disabled while nothing is selected.
        assertFalse(confirm.isEnabled)

        // Photo 1 is 400x300, below the 800x800 minimum, so it is refused with a dialog and the
        // count stays at 0.
        thumbnail(grid, 1).performClick()
        assertEquals("We're sorry :( photo must be bigger than 800x800px in order to ensure top print quality", dialogMessage())
        assertEquals("0 Photos Selected", photos.supportActionBar!!.title)
        // Photo 0 is 1600x1200 and is accepted; a second click deselects it.
        thumbnail(grid, 0).performClick()
        assertEquals("1 Photo Selected", photos.supportActionBar!!.title)
        assertTrue(confirm.isEnabled)
        thumbnail(grid, 0).performClick()
        assertEquals("0 Photos Selected", photos.supportActionBar!!.title)
        assertFalse(confirm.isEnabled)
        // The first cell's imageButton1 is pressed after the deselect; the confirm below then
        // leaves one print in the cart item.
        grid.getChildAt(0).findViewById<View>(R.id.imageButton1).performClick()
        frames()

        confirm.performClick()
        assertEquals(ReviewPhotosActivity::class.java.name, started(photos))
        assertEquals(1, app.currentCartItem.prints.size)
    }

    @Test
    fun photobookRefusesPhotosPastItsLimitAndConfirmsIntoBookReview() {
        // 39 photos: one more than the photo book takes.
        DevicePhotos.install(*Array(39) { Photo("Camera", 1200, 1200) })
        val albums = albums(ProductType.PRODUCT_TYPE_PHOTO_BOOKS_BOOK).get()
        val list = albums.findViewById<ListView>(R.id.albumListView)
        // Child 1 is the Camera album, as child 0 is not an album row.
        tap(list, list.getChildAt(1))
        val photos = next<SelectPhotosActivity>(albums).get()
        val grid = photos.findViewById<GridView>(R.id.gridView)
        val confirm = photos.findViewById<View>(R.id.action_confirm)
        for (i in 0 until 38) thumbnail(grid, i).performClick()
        // The title shows the selected count against the limit, here 38 of 38.
        assertEquals("38/38", photos.supportActionBar!!.title)
        assertTrue(confirm.isEnabled)

        // The 39th photo is refused with a dialog, and the cart stays at 38 prints.
        thumbnail(grid, 38).performClick()
        assertEquals("Sorry, but you can't select more than 38 photos for PHOTOBOOK", dialogMessage())
        assertEquals(38, app.currentCartItem.prints.size)
        confirm.performClick()
        assertEquals(ReviewPhotoBooksActivity::class.java.name, started(photos))
    }

    @Test
    fun pagerOpensAtItsPositionAndSelectsCountsAndConfirms() {
        // Three photos, all at least 1200 on each side.
        DevicePhotos.install(Photo("Camera", 1600, 1200), Photo("Camera", 1200, 1600), Photo("Camera", 1500, 1500))
        val albums = albums(ProductType.PRODUCT_TYPE_FRAME_BLACK).get()
        val list = albums.findViewById<ListView>(R.id.albumListView)
        tap(list, list.getChildAt(1))
        val photosController = next<SelectPhotosActivity>(albums)
        val photos = photosController.get()
        val grid = photos.findViewById<GridView>(R.id.gridView)
        // A long press on a thumbnail opens the pager at that photo.
        thumbnail(grid, 1).performLongClick()
        // The grid is paused and stopped, as it would be while the pager covers it.
        photosController.pause().stop()
        val pagerController = next<SelectPhotosPagerActivity>(photos)
        val pager = pagerController.get()
        fun view(id: Int) = pager.findViewById<View>(id)
        fun text(id: Int) = pager.findViewById<TextView>(id).text.toString()
        // The album photo at position 1, the one the pager opened on.
        val photo = app.photoLibrary.currentlyViewedAlbum!!.photos[1]
        assertEquals(1, pager.findViewById<ViewPager>(R.id.pager).currentItem)
        assertEquals("x 0", text(R.id.quantityTextView))
        assertFalse(view(R.id.confirmButton).isEnabled)

        // The image button toggles the photo: off to x1, then two increments make x3, shown in
        // both quantity views, and the title counts copies, giving 3.
        view(R.id.imageButton).performClick()
        assertEquals("x 1", text(R.id.quantityTextView))
        view(R.id.incrementButton).performClick()
        view(R.id.incrementButton).performClick()
        assertEquals("x 3", text(R.id.quantityTextView))
        assertEquals("3", text(R.id.quantityTextView2))
        assertEquals("3 Photos Selected", text(R.id.titleTextView))
        view(R.id.decrementButton).performClick()
        assertEquals("x 2", text(R.id.quantityTextView))
        // After a decrement to x2, the image button clears the photo back to x0, and confirm is
        // disabled again.
        view(R.id.imageButton).performClick()
        assertEquals("x 0", text(R.id.quantityTextView))
        assertFalse(view(R.id.confirmButton).isEnabled)
        // From x0, an increment gives one print of this photo; two more make 3.
        view(R.id.incrementButton).performClick()
        assertEquals(1, app.currentCartItem.printsWithPhoto(photo).size)
        assertTrue(view(R.id.confirmButton).isEnabled)
        view(R.id.incrementButton).performClick()
        view(R.id.incrementButton).performClick()

        view(R.id.confirmButton).performClick()
        assertEquals(ReviewPhotosActivity::class.java.name, started(pager))
        // Back on the grid, the photo's cell shows the quantity chosen in the pager.
        pagerController.pause().stop().destroy()
        // After the pager is destroyed, the grid is restarted and resumed, so its cells show the
        // quantity that was chosen in the pager.
        photosController.restart().resume()
        frames()
        assertEquals("3", grid.getChildAt(1).findViewById<TextView>(R.id.quantityTextView).text.toString())
    }

    @Test
    fun giantStripsHideInstagramAndOfferToDuplicateFourPhotos() {
        // Four square photos.
        DevicePhotos.install(*Array(4) { Photo("Camera", 1200, 1200) })
        val albums = albums(ProductType.PRODUCT_TYPE_PHOTO_STRIPS_GIANT).get()
        // For giant strips, the Instagram button and its line are both hidden.
        assertEquals(View.GONE, albums.findViewById<View>(R.id.instagramButton).visibility)
        assertEquals(View.GONE, albums.findViewById<View>(R.id.lineView).visibility)
        val list = albums.findViewById<ListView>(R.id.albumListView)
        tap(list, list.getChildAt(1))
        next<SelectPhotosActivity>(albums)
        // Built from a plain intent without extras, so anything it pages comes from app state set
        // while the album was opened.
        val pager = Robolectric.buildActivity(SelectPhotosPagerActivity::class.java,
                Intent(albums, SelectPhotosPagerActivity::class.java)).setup().get()
        frames()
        // The increment button is hidden: each photo is selected once.
        assertEquals(View.GONE, pager.findViewById<View>(R.id.incrementButton).visibility)
        for (i in 0 until 4) {
            pager.findViewById<ViewPager>(R.id.pager).currentItem = i
            pager.findViewById<View>(R.id.imageButton).performClick()
        }
        // Four photos chosen of the strip's eight.
        assertEquals("4/8", pager.findViewById<TextView>(R.id.titleTextView).text.toString())

        pager.findViewById<View>(R.id.confirmButton).performClick()
        // Confirming with fewer than eight opens a dialog; accepting it reuses the 4 photos,
        // giving 4 + 4 = 8 selected photos, and moves on to the strips review.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("You can select 4 more photos or we will give you 1 more identical strips from these 4 photos.",
                shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        frames()
        assertEquals(8, app.currentCartItem.numSelectedPhotos)
        assertEquals(ReviewPhotostripsActivity::class.java.name, started(pager))
    }

    @Test
    fun instagramAccountsSignInListPageInAndSwipeAway() {
        // install returns the photo files; the first five are served as alice's photos and the
        // last two as bob's.
        val files = DevicePhotos.install(*Array(7) { Photo("Camera", 1200, 1200) })
        server.instagramAccount("tok-alice", "alice", *files.take(5).map { it.toPath() }.toTypedArray())
                .instagramAccount("tok-bob", "bob", *files.drop(5).map { it.toPath() }.toTypedArray())
        val controller = albums(ProductType.PRODUCT_TYPE_MINI_SQUARES)
        val albums = controller.get()
        val list = albums.findViewById<ListView>(R.id.albumListView)
        // Switches the album list to the Instagram source; with no account signed in, the button
        // reads Log In.
        albums.findViewById<View>(R.id.instagramButton).performClick()
        frames()
        val login = albums.findViewById<Button>(R.id.instagramLoginButton)
        assertEquals("Log In", login.text.toString())

        // Each pass signs in one account, so after pass n the list holds n + 1 rows.
        for ((n, token) in listOf("tok-alice", "tok-bob").withIndex()) {
            login.performClick()
            // The album screen is paused and stopped while the sign-in screen covers it.
            controller.pause().stop()
            val signIn = next<WebviewActivity>(albums).get()
            // The sign-in screen's WebView is the first child of its content view.
            val web = (signIn.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as WebView
            // Calling the client directly plays the redirect that carries the access token in its
            // fragment; the sign-in screen then finishes with a result.
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://printstudio.example/instagram#access_token=$token")
            assertTrue(signIn.isFinishing)
            // Restart, result, then resume: the same order in which the system brings back a
            // screen that receives a result.
            controller.restart()
            shadowOf(albums).receiveResult(signIn.intent, shadowOf(signIn).resultCode, null)
            controller.resume()
            // The app loads the accounts twice (onStart's build and the sign-in result's); both
            // builds, run in turn by AsyncTask, must be over before a row is tapped.
            val loaded = CountDownLatch(1)
            // SERIAL_EXECUTOR runs its tasks one at a time in order, so this runnable runs only
            // after both builds queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute { loaded.countDown() }
            assertTrue(loaded.await(10, TimeUnit.SECONDS))
            frames()
            // No blank row means every account's name and count has loaded.
            assertTrue(rows(list).size == n + 1 && rows(list).none { it.isBlank() })
        }
        assertEquals(listOf("alice 5 PHOTOS", "bob 2 PHOTOS"), rows(list))
        // Once an account exists, the button offers to add another.
        assertEquals("Add Account", login.text.toString())

        // The first page is asked for while the server is down; the grid asks again when it shows again.
        server.stop()
        // Child 1 is alice's row; child 0 is skipped by rows, and child 2 is bob's, swiped away
        // below.
        tap(list, list.getChildAt(1))
        val photosController = next<SelectPhotosActivity>(albums)
        val photos = photosController.get()
        val album = app.photoLibrary.currentlyViewedAlbum!!
        val grid = photos.findViewById<GridView>(R.id.gridView)
        // Waits until the second cell's progress bar is gone, meaning the failed request is over;
        // the album stays empty.
        assertTrue(Start.idle(20000) { frames(); grid.getChildAt(1)?.findViewById<View>(R.id.progressBar)?.visibility == View.GONE })
        assertEquals(0, album.photos.size)
        server.start()
        // With the server back, the grid is cycled through stop and restart, which makes it ask
        // for the photos again.
        photosController.pause().stop().restart().resume()
        // The five photos arrive over several pages of two.
        assertTrue(Start.idle(20000) { frames(); album.photos.size == 5 })
        assertEquals(listOf("0_1001", "1_1001", "2_1001", "3_1001", "4_1001"), album.photos.map { (it as InstagramPhoto).instagramId })
        // Selects photo 4, the last of the five.
        thumbnail(grid, 4).performClick()
        assertEquals("1 Photo Selected", photos.supportActionBar!!.title)
        photosController.pause().stop().destroy()

        // Back on the album list after the grid is destroyed.
        controller.pause().stop().restart().resume()
        frames()
        (list.getChildAt(2) as SwipeLayout).open(false, true)
        frames()
        assertEquals(listOf("alice 5 PHOTOS"), rows(list))
        // Only alice's token is left in the stored preferences.
        assertEquals(listOf("tok-alice"), CustomerDetails(PreferenceManager.getDefaultSharedPreferences(app)).instagramUserTokens)
    }
}
