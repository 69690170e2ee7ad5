/*
 * Checks the review screens of each product type under Robolectric with real graphics, against a
 * stub server that each test starts and then stops. Each test writes made-up JPEG photos into the
 * device library and builds the current cart item on the application object. It then opens the
 * review screen through the same call the home screen uses and works it by clicks, touch drags and
 * round trips through the crop screen. Assertions read the cart state, the started activities and
 * the pixels of loaded image views, within a colour tolerance. Call photos before review, and call
 * crop only after a step that started the crop screen for a result.
 */
package com.sytaren.printstudio

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.sytaren.printstudio.Activities.ConfirmCartItemActivity
import com.sytaren.printstudio.Activities.Cropping.CropImage
import com.sytaren.printstudio.Activities.Cropping.CropImageView
import com.sytaren.printstudio.Activities.HomeActivity
import com.sytaren.printstudio.Activities.ReviewPhotoBooksActivity
import com.sytaren.printstudio.Activities.ReviewPhotoBooksCoverActivity
import com.sytaren.printstudio.Activities.ReviewPhotosActivity
import com.sytaren.printstudio.Activities.ReviewPhotostripsActivity
import com.sytaren.printstudio.Activities.ReviewPosterActivity
import com.sytaren.printstudio.Activities.ShoppingCartActivity
import com.sytaren.printstudio.Classes.CartActionInterface
import com.sytaren.printstudio.DevicePhotos.Photo
import com.sytaren.printstudio.ProductModel.OrnamentShapeType
import com.sytaren.printstudio.ProductModel.ProductItemBase.PhotobookProductItem
import com.sytaren.printstudio.ProductModel.ProductItemBase.PrintProductItem
import com.sytaren.printstudio.ProductModel.ProductItemBase.ProductType
import com.sytaren.printstudio.ShoppingCart.PhotobookPhotoAlbumCartItem
import com.sytaren.printstudio.ShoppingCart.PosterCartItem
import com.sytaren.printstudio.ShoppingCart.Print
import com.sytaren.printstudio.ShoppingCart.PrintsCartItem
import com.sytaren.printstudio.Util.BitmapUtil
import com.sytaren.printstudio.stubs.ReplacementServer
import com.sytaren.printstudio.stubs.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration

/**
 * Native graphics mode makes Bitmap, Canvas and JPEG encoding produce real pixels, and every
 * colour and alpha check depends on that.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReviewTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own started server, and
     * stop shuts it down afterwards.
     */
    private val server = Start.server(ReplacementServer())
    /**
     * The product model, photo library, current cart item and shopping cart all live on this
     * application object, which the tests read and change directly.
     */
    private val app = RuntimeEnvironment.getApplication() as PrintStudioApp
    /**
     * The left-half colour is picked by photo index modulo four, so photo 4 is red again, photo 5
     * green, and so on.
     */
    private val lefts = intArrayOf(Color.RED, Color.GREEN, Color.YELLOW, Color.MAGENTA)

    @After
    fun stop() = server.stop()

    /** Device photos whose left half is red, green, yellow or magenta (by turn) and right half blue. */
    private fun photos(count: Int, width: Int, height: Int) {
        // Each installed file is drawn in order: a full fill with the left colour, then blue in
        // the clipped right half. For width 1600, clipRect covers columns 800 to 1599.
        DevicePhotos.install(*Array(count) { Photo("Camera", width, height) }).forEachIndexed { i, file ->
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).apply { drawColor(lefts[i % 4]); clipRect(width / 2, 0, width, height); drawColor(Color.BLUE) }
            // JPEG is lossy, so edges and flat colours come back slightly changed, which the
            // per-channel tolerance in isColor allows for.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        }
        // The library is reloaded after the files are written, so that photoAlbums[0] lists the
        // new photos.
        app.loadPhotoLibrary()
    }

    /** The item as photo selection leaves it, then its review screen as the confirm button opens it. */
    private fun <T : Activity> review(type: ProductType, photos: Int, quantity: Int = 1): T {
        // Takes the first product item of the given type, and first throws if the model has none.
        app.setCurrentCartItemWithProduct(app.productModel.getProductItems().first { it.productType == type } as PrintProductItem)
        // Adds the first photos of the first album in album order, one print each, so print i
        // holds photo i.
        app.photoLibrary.photoAlbums[0].photos.take(photos).forEach { app.currentCartItem.addPrintWithPhoto(it) }
        // Quantities are set after every print exists; for example, quantity 27 on two prints
        // gives 54 slots.
        app.currentCartItem.prints.forEach { it.quantity = quantity }
        // A set-up home activity is the context that CartActionInterface.review starts from, and
        // next reads the started intent back from its shadow.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        CartActionInterface(home, app.currentCartItem).review()
        okDialog()
        return next(home)
    }

    /**
     * Builds and sets up whichever class the intent names, passing the intent so that its extras
     * reach the screen. Because of the unchecked cast, a wrong T only fails where the caller uses
     * the result.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> next(from: Activity, intent: Intent = shadowOf(from).nextStartedActivity): T =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get() as T

    /**
     * Accepts a confirmation dialog if one is up. A dialog left over from an earlier step that is
     * no longer showing is passed over by the isShowing check, and with no dialog the null chain
     * clicks nothing.
     */
    private fun okDialog() {
        Start.idle(100)
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
        Start.idle(100)
    }

    /**
     * Same path as the user's confirm tap: the action bar item, then any confirmation dialog.
     */
    private fun confirm(activity: Activity) {
        shadowOf(activity).clickMenuItem(R.id.action_confirm)
        okDialog()
    }

    /**
     * Reading the next started activity takes it off the shadow's queue, so a second call returns
     * the activity started after it.
     */
    private fun lastStarted(activity: Activity) = shadowOf(activity).nextStartedActivity.component!!.className

    /** A strip photo: strips of four in the container, each photo in its own frame. */
    private fun stripPhoto(review: Activity, i: Int) = ((review.findViewById<LinearLayout>(R.id.stripsContainerLayout)
            .getChildAt(i / 4) as LinearLayout).getChildAt(i % 4) as LinearLayout).getChildAt(0) as ImageView
    /**
     * Cell i counts every copy of every print in slot order; each cell is a LinearLayout whose
     * first child is the image.
     */
    private fun posterCell(review: Activity, i: Int) = (review.findViewById<GridLayout>(R.id.gridLayout).getChildAt(i) as LinearLayout).getChildAt(0) as ImageView

    /**
     * Throws a ClassCastException while the drawable is still not a bitmap, so callers wait with
     * loaded or an idle condition first.
     */
    private fun bitmap(view: ImageView) = (view.drawable as BitmapDrawable).bitmap
    /**
     * Positions are fractions of the bitmap, not the view, so the checks hold whatever size the
     * image is drawn at; for example, 0.4 of a 400-pixel-wide bitmap reads column 160.
     */
    private fun pixel(view: ImageView, fx: Float, fy: Float) = bitmap(view).let { it.getPixel((it.width * fx).toInt(), (it.height * fy).toInt()) }
    /**
     * Returns whether a bitmap arrived within the wait, which callers pass to assertTrue.
     */
    private fun loaded(view: ImageView) = Start.idle(10000) { view.drawable is BitmapDrawable }
    /**
     * Each RGB channel must be within 59 of the target, and alpha is ignored; a JPEG red of (250,
     * 5, 3) still counts as Color.RED.
     */
    private fun isColor(pixel: Int, color: Int) = Math.abs(Color.red(pixel) - Color.red(color)) < 60 &&
            Math.abs(Color.green(pixel) - Color.green(color)) < 60 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 60

    /** The crop screen: where it shows point (x, y) of an image of this aspect, fitted within its 16dp margin. */
    private fun at(view: View, aspect: Float, x: Float, y: Float): PointF {
        val margin = 16 * view.resources.displayMetrics.density
        val width = Math.min(view.width - 2 * margin, (view.height - 2 * margin) * aspect)
        val height = width / aspect
        return PointF((view.width - width) / 2 + x * width, (view.height - height) / 2 + y * height)
    }

    /**
     * Down at from, then four moves in quarter steps, then up at the end, each event one
     * millisecond apart. A dx of -100 passes through -25, -50 and -75 before reaching -100.
     */
    private fun drag(view: View, from: PointF, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0))
        for (i in 1..4) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, from.x + dx * i / 4, from.y + dy * i / 4, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, from.x + dx, from.y + dy, 0))
    }

    /** Press and hold, as a finger does: down, held past the long-press time, then up. */
    private fun hold(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        Start.idle(100)
    }

    /** Runs the crop screen that [from] started, lets [user] work it, and hands its result back. */
    private fun crop(from: Activity, user: (CropImage, CropImageView) -> Unit): Intent? {
        val started = shadowOf(from).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(CropImage::class.java, started.intent).setup().get()
        user(crop, crop.findViewById(R.id.cropImageView))
        shadowOf(from).receiveResult(started.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        return shadowOf(crop).resultIntent
    }

    /**
     * Each edge must match within 0.02, so 0.667 passes for two thirds. A null actual rect throws
     * at the !! before any comparison.
     */
    private fun assertRect(expected: RectF, actual: RectF?) {
        listOf(expected.left to actual!!.left, expected.top to actual.top, expected.right to actual.right, expected.bottom to actual.bottom)
                .forEach { assertEquals("$actual", it.first, it.second, 0.02f) }
    }

    /**
     * Uses two 1600 by 1200 photos on the square prints product, so the default square frame
     * covers three quarters of each photo's width.
     */
    @Test
    fun printsTakeAQuantityAndACropThenGoToTheCart() {
        photos(2, 1600, 1200)
        val review = review<ReviewPhotosActivity>(ProductType.PRODUCT_TYPE_SQUARES, 2)
        val list = review.findViewById<ListView>(R.id.printListView)
        // Child 1 of the list is the row of the first print, since cropping from it later changes
        // prints[0].
        val image = list.getChildAt(1).findViewById<ImageView>(R.id.printImageView)
        assertTrue(loaded(image))
        // With the centred frame from 0.125 to 0.875, column 0.4 of the shown square is 0.125 +
        // 0.4 × 0.75 = 0.425 of the photo, inside its red half.
        assertTrue(isColor(pixel(image, 0.4f, 0.5f), Color.RED))

        list.getChildAt(1).findViewById<View>(R.id.frameLayout).performClick()
        // Plus one on the first print makes the quantities 2 and 1, which is where the title's
        // count of three comes from.
        list.getChildAt(1).findViewById<View>(R.id.plus1QuantityButton).performClick()
        assertEquals("3 Photos Selected", review.supportActionBar!!.title)

        // The square frame starts centred on the 4:3 photo; it is made smaller by its corner, then dragged right.
        list.getChildAt(1).findViewById<View>(R.id.cropButton).performClick()
        // The expected start rect is the centred square: 1200 / 1600 = 0.75 of the width, so it
        // spans 0.125 to 0.875.
        crop(review) { crop, view ->
            assertRect(RectF(0.125f, 0f, 0.875f, 1f), view.normalizedCropRect)
            // quarter is the screen distance of a quarter of the image width, measured between two
            // fitted points.
            val quarter = at(view, 4 / 3f, 0.25f, 0f).x - at(view, 4 / 3f, 0f, 0f).x
            // Moving the bottom-right corner by quarter on both axes takes 0.25 off the width and,
            // on an image three quarters as tall, 0.25 × 4/3 = 0.333 off the height. This leaves
            // 0.125 to 0.625 by 0 to 0.667, which is 800 by 800 pixels.
            drag(view, at(view, 4 / 3f, 0.875f, 1f), -quarter, -quarter)
            // Dragging the inside of the frame by a whole view width is stopped at the image edge,
            // so the frame moves right to span 0.5 to 1.
            drag(view, at(view, 4 / 3f, 0.4f, 0.4f), view.width.toFloat(), 0f)
            crop.findViewById<View>(R.id.cropDoneButton).performClick()
        }
        val print = app.currentCartItem.prints[0]
        assertRect(RectF(0.5f, 0f, 1f, 0.667f), print.normalizedCropRect)
        // After the crop the row shows the photo's right half, so column 0.1 of the shown square
        // is 0.5 + 0.1 × 0.5 = 0.55 of the photo, which is blue.
        assertTrue(Start.idle(10000) { isColor(pixel(image, 0.1f, 0.5f), Color.BLUE) })

        confirm(review)
        assertEquals(ShoppingCartActivity::class.java.name, lastStarted(review))
        // Confirming moves the item into the cart and clears the current item, and the cart item
        // keeps the quantity total of three.
        val item = app.shoppingCart.cartItems.single() as PrintsCartItem
        assertEquals(3, item.numSelectedPhotos)
        assertEquals("$12.00", item.price.toString())
        assertNull(app.currentCartItem)
    }

    @Test
    fun cropScreenTurnsAndPadsTheImageAsThePrintWillBeMade() {
        photos(1, 1600, 1200)
        app.setCurrentCartItemWithProduct(app.productModel.getProductItems().first { it.productType == ProductType.PRODUCT_TYPE_SQUARES } as PrintProductItem)
        // The cart item is built by hand and the review screen is built without an intent, so
        // startCropImage can be called directly on a known print.
        app.currentCartItem.addPrintWithPhoto(app.photoLibrary.photoAlbums[0].photos[0])
        val print = app.currentCartItem.prints[0]
        val review = Robolectric.buildActivity(ReviewPhotosActivity::class.java).setup().get()

        // Turned a quarter, the red half is on top; the frame is dragged up onto it.
        review.startCropImage(print)
        val result = crop(review) { crop, view ->
            crop.findViewById<View>(R.id.cropRotateButton).performClick()
            assertRect(RectF(0f, 0.125f, 1f, 0.875f), view.normalizedCropRect)
            // A drag up by a whole view height is stopped at the top edge, which leaves the frame
            // from 0 to 0.75.
            drag(view, at(view, 0.75f, 0.5f, 0.5f), 0f, -view.height.toFloat())
            crop.findViewById<View>(R.id.cropDoneButton).performClick()
        }!!
        // The crop screen returns the turn and the whitespace choice as extras alongside the rect
        // stored on the print.
        assertEquals(Print.RotationAngle.DEGREES_90, result.getSerializableExtra("rotation-angle"))
        assertEquals(false, result.getBooleanExtra("whitespace-enabled", true))
        assertRect(RectF(0f, 0f, 1f, 0.75f), print.normalizedCropRect)
        // The print is rendered as it will be made; in the turned image the top half is red and
        // the bottom half blue.
        val made = BitmapUtil.writeImageToBitmap(print, 300, 300, false, true, print.rotationAngle, true)!!
        // The frame keeps the top 0.75 of the turned image, so red fills 0.5 / 0.75, the top two
        // thirds of the result. That puts row one tenth in red and row nine tenths in blue.
        assertTrue(isColor(made.getPixel(made.width / 4, made.height / 10), Color.RED))
        assertTrue(isColor(made.getPixel(made.width / 4, made.height * 9 / 10), Color.BLUE))

        // Whitespace pads the turned image to the print's square: the frame takes all of it. Cancel keeps the print.
        review.startCropImage(print)
        crop(review) { crop, view ->
            crop.findViewById<View>(R.id.cropWhitespaceCheckBox).performClick()
            assertRect(RectF(0f, 0f, 1f, 1f), view.normalizedCropRect)
            // Cancelling returns RESULT_CANCELED, so the rect and the whitespace flag set by the
            // first crop stay on the print.
            crop.findViewById<View>(R.id.cropCancelButton).performClick()
            assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).resultCode)
        }
        assertRect(RectF(0f, 0f, 1f, 0.75f), print.normalizedCropRect)
        assertEquals(false, print.whitespaceEnabled)
    }

    @Test
    fun ornamentShapePopupSetsTheShapeAndItsMask() {
        photos(2, 1600, 1200)
        // The ornament rows start with a circle mask, which is checked through the alpha channel
        // of the drawn bitmap.
        val review = review<ReviewPhotosActivity>(ProductType.PRODUCT_TYPE_ORNAMENTS, 2)
        val list = review.findViewById<ListView>(R.id.printListView)
        val image = list.getChildAt(1).findViewById<ImageView>(R.id.printImageView)
        assertTrue(loaded(image))
        // A circle: opaque just below its top, see-through in the corners.
        assertTrue(Color.alpha(pixel(image, 0.5f, 0.1f)) > 200)
        assertEquals(0, Color.alpha(pixel(image, 0.02f, 0.02f)))

        // The options popup belongs to the row of the first print, so only prints[0] becomes a
        // heart and the second print keeps its circle.
        list.getChildAt(1).findViewById<View>(R.id.ornamentOptionsButton).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.ornamentHeartButton).performClick()
        assertEquals(listOf(OrnamentShapeType.Heart, OrnamentShapeType.Circle), app.currentCartItem.prints.map { it.ornamentShapeType })
        // The heart's notch is see-through where the circle was not.
        val heart = list.getChildAt(1).findViewById<ImageView>(R.id.printImageView)
        // The row redraws asynchronously, so the test waits until the top centre, opaque under the
        // circle, turns see-through.
        assertTrue(Start.idle(10000) { heart.drawable is BitmapDrawable && Color.alpha(pixel(heart, 0.5f, 0.1f)) == 0 })
        assertTrue(Color.alpha(pixel(heart, 0.5f, 0.5f)) > 200)

        // Tapping the heart row starts the crop screen with a heart crop type and the ornament's
        // aspect extras.
        heart.performClick()
        val cropIntent = shadowOf(review).nextStartedActivityForResult.intent
        assertEquals(CropImage.CropType.Heart, cropIntent.getSerializableExtra("cropType"))
        assertEquals(975, cropIntent.getIntExtra("aspectX", 0))

        // Confirming puts one prints item with both ornaments into the cart.
        confirm(review)
        val item = app.shoppingCart.cartItems.single() as PrintsCartItem
        assertEquals(2, item.numSelectedPhotos)
        assertEquals("$30.00", item.price.toString())
    }

    @Test
    fun metalAndFramedRowsShowTheirOwnMaskAndHeader() {
        photos(2, 1600, 1200)
        // The second photo is gone from the device by the time its print is made.
        File(app.photoLibrary.photoAlbums[0].photos[1].path).delete()
        // Child 1 is the row of the first print, whose file is still on the device.
        val metal = review<ReviewPhotosActivity>(ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_5X7, 2)
        val row = metal.findViewById<ListView>(R.id.printListView).getChildAt(1)
        val image = row.findViewById<ImageView>(R.id.printImageView)
        // The wait holds until the bitmap is shown and the row's loading spinner is hidden.
        assertTrue(Start.idle(10000) { image.drawable is BitmapDrawable && row.findViewById<View>(R.id.reviewPhotosSpinner).visibility == View.GONE })
        // Round metal: an oval over the whole print, whatever the view's size.
        assertTrue(Color.alpha(pixel(image, 0.05f, 0.5f)) > 200)
        assertTrue(Color.alpha(pixel(image, 0.95f, 0.5f)) > 200)
        assertEquals(0, Color.alpha(pixel(image, 0.03f, 0.03f)))
        // Metal rows hide the ornament options button.
        assertEquals(View.GONE, row.findViewById<View>(R.id.ornamentOptionsButton).visibility)
        // The second print, whose file was deleted, ends in the failed-formatting status rather
        // than loading.
        assertTrue(Start.idle(10000) { app.currentCartItem.prints[1].printStatus == Print.PrintStatus.PRINT_STATUS_FAILED_FORMATTING })

        // A second review replaces the current cart item with a framed product, and the framed
        // screen's list header describes the matte.
        val frames = review<ReviewPhotosActivity>(ProductType.PRODUCT_TYPE_FRAME_BLACK, 2)
        val header = frames.findViewById<TextView>(R.id.listview_header_descriptionTextView).text.toString()
        assertTrue(header, header.contains("framed within a 2 inch white matte"))
    }

    @Test
    fun photostripsAreDuplicatedSwappedAndConfirmed() {
        photos(4, 800, 800)
        val review = review<ReviewPhotostripsActivity>(ProductType.PRODUCT_TYPE_PHOTO_STRIPS_NORMAL, 4)
        val photos = app.photoLibrary.photoAlbums[0].photos
        // Four photos fill all 36 slots, repeating in order; four slots make one strip, so there
        // are nine strips.
        assertEquals(36, app.currentCartItem.numSelectedPhotos)
        assertEquals("36/36", review.supportActionBar!!.title)

        // Tapping one strip photo and then another swaps those two slots only. The fifth slot
        // still holds photos[0], which shows that the repeated copy was not touched.
        stripPhoto(review, 0).performClick()
        stripPhoto(review, 1).performClick()
        assertEquals(listOf(photos[1], photos[0], photos[2], photos[3], photos[0]), app.currentCartItem.prints.take(5).map { it.photo })

        // The complete button opens the confirm screen directly, with no dialog; 36 photos at four
        // per strip gives the 9 strips described there.
        review.findViewById<View>(R.id.completeButton).performClick()
        val confirm = next<ConfirmCartItemActivity>(review)
        assertEquals("9 PHOTOSTRIPS", confirm.findViewById<TextView>(R.id.productDescriptionTextView).text.toString())
        assertEquals("= $10.00", confirm.findViewById<TextView>(R.id.totalPriceTextView).text.toString())
        confirm.findViewById<View>(R.id.selectProductButton).performClick()
        assertEquals(ShoppingCartActivity::class.java.name, lastStarted(confirm))
        assertEquals(36, (app.shoppingCart.cartItems.single() as PrintsCartItem).numSelectedPhotos)
    }

    @Test
    fun photobookTakesAChosenCoverAndATitle() {
        photos(38, 900, 600)
        // Thirty-eight photos are used, the page count the cover step and the price below are
        // checked against.
        val review = review<ReviewPhotoBooksActivity>(ProductType.PRODUCT_TYPE_PHOTO_BOOKS_BOOK, 38)
        review.findViewById<View>(R.id.shuffleAllButton).performClick()
        // Confirming the pages leads to the cover screen, not the cart.
        confirm(review)
        val cover = next<ReviewPhotoBooksCoverActivity>(review)
        val coverView = cover.findViewById<ImageView>(R.id.coverImageView)
        assertTrue(loaded(coverView))
        cover.findViewById<View>(R.id.shuffleButton).performClick()

        // Tapping the cover starts a content picker for a result; the picked file's URI is fed
        // back as if the user chose it.
        coverView.performClick()
        val pick = shadowOf(cover).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val chosen = File(cover.cacheDir, "chosen.jpg")
        chosen.outputStream().use { Bitmap.createBitmap(1400, 1400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(cover).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(chosen)))
        // The cover loads the picked image asynchronously, so the test waits until its centre is
        // green.
        assertTrue(Start.idle(10000) { isColor(pixel(coverView, 0.5f, 0.5f), Color.GREEN) })
        cover.findViewById<View>(R.id.addTitleButton).performClick()
        cover.findViewById<TextView>(R.id.titleEditText).text = "Summer 2019"

        confirm(cover)
        val item = app.shoppingCart.cartItems.single() as PhotobookPhotoAlbumCartItem
        assertEquals(chosen.path, item.cover!!.print.photo.path)
        assertEquals("Summer 2019", item.cover!!.text)
        // The 38 pages plus the chosen cover make 39.
        assertEquals(39, item.numSelectedPhotosIncludingCover)
        assertEquals("$25.00", item.price.toString())

        // A landscape page made at half size sits in the middle of its half-size white 4:5 page.
        val page = BitmapUtil.writeImageToBitmap(item.prints[0], 300, 300, false, true, item.prints[0].rotationAngle, false)!!
        // The page is 400 by 500, the 4:5 shape.
        assertEquals(listOf(400, 500), listOf(page.width, page.height))
        // If the 3:2 photo is fitted to the 400 width, it is about 267 tall, centred from about y
        // 117 to 383. That puts row 250 on the photo and row 50 in the white margin.
        assertFalse(isColor(page.getPixel(100, 250), Color.WHITE))
        assertTrue(isColor(page.getPixel(100, 50), Color.WHITE))
    }

    @Test
    fun minibookOfFiftyIsDoubledAndConfirmed() {
        photos(50, 300, 200)
        // The title shows 50 chosen against 100 slots; confirming fills the other half with
        // copies.
        val review = review<ReviewPhotoBooksActivity>(ProductType.PRODUCT_TYPE_MINIBOOK, 50)
        assertEquals("50/100", review.supportActionBar!!.title)
        // Unlike the photo book, the minibook goes straight to the cart with no cover screen.
        confirm(review)
        assertEquals(ShoppingCartActivity::class.java.name, lastStarted(review))
        val item = app.shoppingCart.cartItems.single() as PrintsCartItem
        assertEquals(100, item.photosJsonArray().length())
        assertEquals("$15.00", item.price.toString())
    }

    @Test
    fun posterCropsSwapsOneCopyAndGoesBlackAndLandscape() {
        photos(2, 800, 800)
        // Two prints at quantity 27 fill cells 0 to 53: a in cells 0 to 26 and b in cells 27 to
        // 53.
        val review = review<ReviewPosterActivity>(ProductType.PRODUCT_TYPE_POSTERS, 2, quantity = 27)
        val (a, b) = app.currentCartItem.prints
        // Waiting for the last cell to load means the whole grid has been built, and the width
        // check shows it has been laid out.
        assertTrue(loaded(posterCell(review, 53)))
        assertTrue(posterCell(review, 0).width > 0)

        // Press and hold the first cell: its photo gets a smaller frame, on all 27 copies, and the cell is not selected.
        hold(posterCell(review, 0))
        crop(review) { crop, view ->
            val quarter = at(view, 1f, 0.25f, 0f).x - at(view, 1f, 0f, 0f).x
            drag(view, at(view, 1f, 1f, 1f), -quarter, -quarter)
            crop.findViewById<View>(R.id.cropDoneButton).performClick()
        }
        assertRect(RectF(0f, 0f, 0.75f, 0.75f), a.normalizedCropRect)

        // The second cell (a copy of a) and the 28th (b's first) swap.
        posterCell(review, 1).performClick()
        posterCell(review, 27).performClick()
        val slots = app.currentCartItem.prints.flatMap { print -> List(print.quantity) { print } }
        assertEquals(List(54) { if (it == 1 || it >= 28) b.photo else a.photo }, slots.map { it.photo })
        assertSame(a, slots[27])
        // Every slot with a's photo still carries the crop, so the crop belongs to the print
        // shared by all its copies.
        slots.filter { it.photo == a.photo }.forEach { assertRect(RectF(0f, 0f, 0.75f, 0.75f), it.normalizedCropRect) }

        review.findViewById<View>(R.id.whiteBlackToggleButton).performClick()
        review.findViewById<View>(R.id.portraitLandscapeButton).performClick()
        val grid = review.findViewById<GridLayout>(R.id.gridLayout)
        // Turning landscape sets nine columns, so the 54 cells make six rows.
        assertEquals(9, grid.columnCount)
        assertEquals(Color.BLACK, (grid.background as ColorDrawable).color)
        // Cell 1 now holds b, the second photo, whose left half is green.
        assertTrue(Start.idle(10000) { posterCell(review, 1).let { it.drawable is BitmapDrawable && isColor(pixel(it, 0.2f, 0.5f), Color.GREEN) } })

        confirm(review)
        val item = app.shoppingCart.cartItems.single() as PosterCartItem
        // The product key reflects both the black and the landscape choices.
        assertEquals("poster20x30-bl-ln", item.productNameKey)
        assertEquals(54, item.numSelectedPhotos)
        assertEquals("$25.00", item.price.toString())
    }

    @Test
    fun discardedEditsLeaveThePosterAndTheBookCoverInTheCart() {
        photos(2, 800, 800)
        val (one, two) = app.photoLibrary.photoAlbums[0].photos
        val posterItem = app.productModel.getProductItems().first { it.productType == ProductType.PRODUCT_TYPE_POSTERS } as PrintProductItem
        // The third Print argument is the quantity, as the check of 27 copies below confirms.
        val poster = PosterCartItem(posterItem, arrayListOf(Print(posterItem, one, 27), Print(posterItem, two, 27)))
        val bookItem = app.productModel.getProductItems().first { it.productType == ProductType.PRODUCT_TYPE_PHOTO_BOOKS_BOOK } as PhotobookProductItem
        val book = PhotobookPhotoAlbumCartItem(bookItem).apply { setCover(Print(bookItem, one, 1), "Title") }
        val cart = app.shoppingCart
        cart.addCartItem(poster)
        cart.addCartItem(book)

        // Edits are made through app.currentCartItem. After the discard, the cart's own poster
        // still has its order and quantities and no crop, so the edits never reached it.
        cart.setEditableCartItem(poster)
        app.currentCartItem.swapPhotos(1, 54)
        app.currentCartItem.prints[0].normalizedCropRect = RectF(0f, 0f, 0.5f, 0.5f)
        cart.discardEditableCartItemChanges()
        assertEquals(listOf(one to 27, two to 27), poster.prints.map { it.photo to it.quantity })
        assertNull(poster.prints[0].normalizedCropRect)

        // The cover screen crops the cover's print in place.
        cart.setEditableCartItem(book)
        (app.currentCartItem as PhotobookPhotoAlbumCartItem).cover!!.print.normalizedCropRect = RectF(0f, 0f, 0.5f, 0.5f)
        // The cover's crop is also undone by the discard, although the cover screen edits that
        // print in place.
        cart.discardEditableCartItemChanges()
        assertNull(book.cover!!.print.normalizedCropRect)
    }
}
