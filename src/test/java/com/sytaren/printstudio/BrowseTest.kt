/*
 * Robolectric tests drive browsing from Home through the product families to product pages. They
 * also cover the help dialog, deep links, a display product that goes straight into the cart, and
 * the continue path to the album screen with storage permission granted or denied. Robolectric
 * records started intents instead of showing screens, so next() builds the activity named by the
 * latest intent. tapRow, families and the other helpers are built on next() to move from screen to
 * screen. Assertions read the views and the application's productModel, shoppingCart,
 * currentCartItem and photoLibrary, which the screens change as the test taps.
 */
package com.sytaren.printstudio

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.sytaren.printstudio.Activities.*
import com.sytaren.printstudio.ProductModel.OrnamentShapeType
import com.sytaren.printstudio.stubs.ReplacementServer
import com.sytaren.printstudio.stubs.Start
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrowseTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server here, and stop()
     * ends it afterwards.
     */
    private val server = Start.server(ReplacementServer())
    /**
     * A getter, so it reads the current application each time it is used.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PrintStudioApp

    @After
    fun stop() = server.stop()

    /** Builds the screen that [from] started last, as the system would. */
    private fun next(from: Activity): ActivityController<Activity> {
        // nextStartedActivity removes the intent it returns, so the same start is not found twice.
        // The !! fails the test when nothing was started.
        val intent = shadowOf(from).nextStartedActivity!!
        // setup() takes the new activity through create, start and resume until it is visible.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
    }

    /** Taps the list row that shows [label], and builds the screen it opens. */
    private fun tapRow(screen: Activity, label: String): Activity {
        val list = screen.findViewById<ListView>(R.id.productListView)
        // Rows are built from the adapter with no recycled view, so every position is searched,
        // whether it has been laid out or not.
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        // A missing label gives -1, and rows[-1] then throws, which fails the test.
        val pos = rows.indexOfFirst { it.findViewById<TextView>(R.id.textView).text == label }
        // The row's position is also passed as its id.
        list.performItemClick(rows[pos], pos, pos.toLong())
        return next(screen).get()
    }

    /** Home → "make prints" → the family list. */
    private fun families(): Activity {
        val home = Start.launcher()
        home.findViewById<View>(R.id.makePrintsButton).performClick()
        return next(home).get()
    }

    /** Taps a button of the dialog shown last; its listener runs from the main looper. */
    private fun answer(which: Int) {
        // getLatestAlertDialog is null when no dialog has been shown, which fails the test here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The toolbar title, dimensions and pricing, in that order, so tests can compare one
     * three-item list.
     */
    private fun description(a: Activity) = listOf(a.findViewById<Toolbar>(R.id.productDescriptionToolbar).title.toString(),
            text(a, R.id.dimensionsTextView), text(a, R.id.pricingTextView))

    /** The size texts that a shape button puts in the grid. */
    private fun sizes(a: Activity, shapeButton: Int): List<String> {
        a.findViewById<View>(shapeButton).performClick()
        // Laid out tall enough for every row, as a scrolled grid would show them.
        val grid = a.findViewById<RecyclerView>(R.id.recyclerView)
        // Exact 1000 by 4000 px specs, followed by a layout at that size, give the RecyclerView
        // room to bind its rows as children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1000, 4000)
        // Each grid child is a ViewGroup whose first child is the size TextView, and the list
        // follows child order.
        return (0 until grid.childCount).map { (grid.getChildAt(it) as ViewGroup).getChildAt(0) as TextView }.map { it.text.toString() }
    }

    /** Whether the family page's banner shows an icon above each of its three lines. */
    private fun bannerIcons(a: Activity) = listOf(R.id.numOfSizesImageView, R.id.materialImageView, R.id.uniqueFeatureImageView)
            .all { a.findViewById<ImageView>(it).drawable != null }

    /**
     * Collects texts depth-first in child order; views that are neither text views nor groups add
     * nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun makePrintsReachesProductsByEveryRoute() {
        val families = families()
        // A family with a product list, and one with a single product, open the product's page.
        val prints = tapRow(families, "PHOTO PRINTS")
        assertTrue(prints is SelectProductActivity)
        assertEquals(listOf("Mighty Prints", "4 x 6", "24 PRINTS for $15.00"), description(tapRow(prints, "MIGHTY PRINTS")))
        val cards = tapRow(families, "GREETING CARDS")
        assertEquals(listOf("5x7 Cards", "5 x 7", "24 CARDS for $30.00"), description(tapRow(cards, "5x7")))
        assertEquals(listOf("Posters", "20 x 30", "54 Photos per POSTER: $25.00"), description(tapRow(families, "POSTERS")))

        // Metal and wood: family page, then sizes by shape; a tapped size shows its name and price.
        val metalPage = tapRow(families, "METAL PRINTS")
        assertEquals("Metal Prints", (metalPage as ProductFamilyDescriptionActivity).supportActionBar!!.title)
        assertTrue(bannerIcons(metalPage))
        metalPage.findViewById<View>(R.id.continueButtonOrnaments).performClick()
        val metal = next(metalPage).get()
        assertTrue(metal is ProductSelectionActivity)
        assertEquals("METAL PRINTS", text(metal, R.id.productNameTextView))
        assertEquals(listOf("4 x 4", "5 x 5", "8 x 8", "10 x 10", "16 x 16", "20 x 20", "24 x 24", "30 x 30"), sizes(metal, R.id.shapeTypeSquareButton))
        // Each sizes call taps a shape, so the grid then holds that shape's sizes.
        assertFalse("16 x 16" in sizes(metal, R.id.shapeTypeRectangleButton))
        assertEquals(13, sizes(metal, R.id.shapeTypeCircleButton).size)
        // The circle sizes from the sizes call above are still in the grid, so child 1 is the
        // second circle size.
        metal.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).findViewById<View>(R.id.printSizeTextView).performClick()
        assertEquals("5x7 Round Metal Prints", text(metal, R.id.productNameTextView))
        assertEquals("$18.00", text(metal, R.id.productPriceTextView))
        // assertSame checks identity: the selected item is the very object held in the model's
        // family list.
        assertSame(app.productModel.selectedProductItem, app.productModel.productFamilies.first { it.name == "METAL PRINTS" }.products.first { it.name == "5x7 Round Metal Prints" })

        val woodPage = tapRow(families, "WOOD PRINTS")
        assertTrue(bannerIcons(woodPage))
        assertTrue(text(woodPage, R.id.summaryTextView).contains("onto 100% sustainably sourced Maple Wood. Each print is a hefty 1/2\" thick"))
        woodPage.findViewById<View>(R.id.continueButtonOrnaments).performClick()
        val wood = next(woodPage).get()
        // GONE rather than INVISIBLE, so the hidden circle button takes no space.
        assertEquals(View.GONE, wood.findViewById<View>(R.id.shapeTypeCircleButton).visibility)
        assertEquals(13, sizes(wood, R.id.shapeTypeRectangleButton).size)

        // Ornaments: family page, then shapes; the chosen shape lands on the ornament product.
        val ornamentPage = tapRow(families, "ORNAMENTS")
        assertTrue(ornamentPage is ProductFamilyDescriptionActivity)
        assertTrue(bannerIcons(ornamentPage))
        ornamentPage.findViewById<View>(R.id.continueButtonOrnaments).performClick()
        val ornaments = next(ornamentPage).get()
        assertTrue(ornaments is OrnamentsDetailsActivity)
        ornaments.findViewById<View>(R.id.ornamentStarButton).performClick()
        assertEquals(View.VISIBLE, ornaments.findViewById<View>(R.id.starTextView).visibility)
        // INVISIBLE rather than GONE, so the circle label keeps its space in the layout.
        assertEquals(View.INVISIBLE, ornaments.findViewById<View>(R.id.circleTextView).visibility)
        assertEquals("Metal Ornaments", app.productModel.selectedProductItem!!.name)
        assertEquals(OrnamentShapeType.Star, app.productModel.selectedProductItem!!.ornamentShapeType)
    }

    @Test
    fun helpShowsTheProductsHelpTextAndOnlyWhereThereIsOne() {
        val families = families()
        val minibook = tapRow(tapRow(families, "PHOTOBOOKS"), "MINIBOOK")
        // Read after the taps, so this is the minibook's item.
        val item = app.productModel.selectedProductItem!!
        val help = minibook.findViewById<Toolbar>(R.id.productDescriptionToolbar).menu.findItem(R.id.action_help)
        assertTrue(help.isVisible)
        shadowOf(minibook).clickMenuItem(R.id.action_help)
        Start.idle(200)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // The dialog's texts, in view order and with empty ones dropped, must be exactly the name
        // and the help text.
        assertEquals(listOf(item.nameSingleCaps, item.helpText!!), texts(shadowOf(dialog).view).filter { it.isNotEmpty() })

        val poster = tapRow(families, "POSTERS")
        assertFalse(poster.findViewById<Toolbar>(R.id.productDescriptionToolbar).menu.findItem(R.id.action_help).isVisible)
    }

    @Test
    fun deepLinkOpensTheProductOverTheFamilyList() {
        Start.launcher()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.acmephotos.example/products/miniprints"))
        // The manifest must route this link to the family list. resolveActivity returns null and
        // the !! fails the test if nothing matches.
        val resolved = app.packageManager.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY)!!
        assertEquals(SelectProductFamilyActivity::class.java.name, resolved.activityInfo.name)
        // Built with the link as its intent, the family list starts the matching product page
        // itself.
        val families = Robolectric.buildActivity(SelectProductFamilyActivity::class.java, link).setup()
        val page = next(families.get()).get()
        assertTrue(page is ProductDescriptionActivity)
        assertEquals(listOf("Mini Prints", "2⅛ x 3⅜", "48 PRINTS for $15.00"), description(page))
        // The list stays behind it, filled, for back.
        assertFalse(families.get().isFinishing)
        // The list has one row per product family, so it was filled even though the link went past
        // it.
        assertEquals(app.productModel.productFamilies.size, families.get().findViewById<ListView>(R.id.productListView).adapter.count)

        // A link that names no product opens just the list.
        val unknown = Robolectric.buildActivity(SelectProductFamilyActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("http://www.acmephotos.example/products/no-such-thing"))).setup().get()
        assertNull(shadowOf(unknown).nextStartedActivity)
    }

    @Test
    fun displayProductGoesStraightIntoTheCart() {
        val families = families()
        val stands = tapRow(tapRow(families, "DISPLAY"), "GEO STANDS")
        assertEquals(listOf("Geo Stands", "SET OF 3", "3 GEO STANDS for $60.00"), description(stands))
        // The display product shows no measurement type.
        assertEquals("", text(stands, R.id.measurementTypeTextView))

        stands.findViewById<View>(R.id.selectProductButton).performClick()
        assertEquals(listOf("Geo Stands"), app.shoppingCart.cartItems.map { it.productItem.name })
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // Home is brought back beneath the cart (the shadow hands out the latest start first).
        assertEquals(ShoppingCartActivity::class.java.name, shadowOf(stands).nextStartedActivity.component!!.className)
        val back = shadowOf(stands).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, back.component!!.className)
        // Masking keeps only the clear-top bit, so any other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        assertTrue(stands.isFinishing)
        // Home, started afresh by that clear-top intent, counts it.
        assertEquals("1", text(Robolectric.buildActivity(HomeActivity::class.java, back).setup().get(), R.id.cartItemQuantityTextView))
    }

    @Test
    fun continueReachesAlbumsThroughPermissionAndLibraryAndAsksBeforeChangingProduct() {
        // Installs one camera photo of 1600 by 1200 with grant = true.
        DevicePhotos.install(DevicePhotos.Photo("Camera", 1600, 1200), grant = true)
        val families = families()
        val prints = tapRow(families, "PHOTO PRINTS")
        val mini = tapRow(prints, "MINI SQUARES")
        mini.findViewById<View>(R.id.selectProductButton).performClick()
        assertEquals(View.VISIBLE, mini.findViewById<View>(R.id.pleaseWaitLayout).visibility)
        mini.onBackPressed()
        // Back while the wait layout is up does not finish the screen.
        assertFalse(mini.isFinishing)
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity below still
        // gets it.
        assertTrue(Start.idle(5000) { shadowOf(mini).peekNextStartedActivity() != null })
        assertEquals(SelectAlbumActivity::class.java.name, shadowOf(mini).nextStartedActivity.component!!.className)
        assertEquals(1, app.photoLibrary.photoAlbums.size)
        assertEquals("Mini Squares", app.currentCartItem.productItem.name)
        // A second tap before the screen comes back starts nothing.
        mini.findViewById<View>(R.id.selectProductButton).performClick()
        assertNull(shadowOf(mini).nextStartedActivity)

        // With a photo chosen for Mini Squares, another product asks first; No keeps the item.
        app.currentCartItem.addPrintWithPhoto(app.photoLibrary.photoAlbums[0].photos[0])
        val squares = tapRow(prints, "4x4 SQUARES")
        squares.findViewById<View>(R.id.selectProductButton).performClick()
        val change = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("You currently have 'Mini Squares' selected. Are you sure you want to change to '4x4 Squares'?", shadowOf(change).message)
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("Mini Squares", app.currentCartItem.productItem.name)
        assertNull(shadowOf(squares).nextStartedActivity)
        squares.findViewById<View>(R.id.selectProductButton).performClick()
        // A second tap followed by Yes switches the item and starts the album screen.
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals("4x4 Squares", app.currentCartItem.productItem.name)
        assertEquals(SelectAlbumActivity::class.java.name, shadowOf(squares).nextStartedActivity.component!!.className)
    }

    /** Proceeds from [screen] with storage denied: Cancel on the explanation, then OK and the system's denial. */
    private fun denyFrom(screen: Activity, proceed: () -> Unit) {
        // The view is found before proceeding, so the same view is checked at every step.
        val wait = screen.findViewById<View>(R.id.pleaseWaitLayout)
        proceed()
        assertEquals(View.VISIBLE, wait.visibility)
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(View.GONE, wait.visibility)
        proceed()
        answer(DialogInterface.BUTTON_POSITIVE)
        val asked = shadowOf(screen).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions)
        // Robolectric records the permission request as a started intent. Taking it here lets the
        // null check at the end of this helper show that no other screen was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).nextStartedActivity.action)
        // The system's answer is simulated by calling the callback directly with a denial.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("READ_EXTERNAL_STORAGE Denied", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, wait.visibility)
        assertNull(app.photoLibrary)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun deniedPermissionOrComingBackLeavesEachScreenUsable() {
        DevicePhotos.install(grant = false)
        val families = families()
        val poster = tapRow(families, "POSTERS")
        denyFrom(poster) { poster.findViewById<View>(R.id.selectProductButton).performClick() }
        poster.onBackPressed()
        assertTrue(poster.isFinishing)

        val metalPage = tapRow(families, "METAL PRINTS")
        metalPage.findViewById<View>(R.id.continueButtonOrnaments).performClick()
        val metal = next(metalPage).get()
        // Tapping the square shape fills the grid, so child 0 below exists.
        sizes(metal, R.id.shapeTypeSquareButton)
        metal.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.printSizeTextView).performClick()
        denyFrom(metal) { shadowOf(metal).clickMenuItem(R.id.action_confirm) }
        metal.onBackPressed()
        assertTrue(metal.isFinishing)

        val ornamentPage = tapRow(families, "ORNAMENTS")
        ornamentPage.findViewById<View>(R.id.continueButtonOrnaments).performClick()
        val controller = next(ornamentPage)
        val ornaments = controller.get()
        // The trailing Unit makes this lambda () -> Unit instead of () -> Boolean, which is the
        // type denyFrom takes.
        val proceed = { ornaments.findViewById<View>(R.id.continueButtonOrnaments).performClick(); Unit }
        denyFrom(ornaments, proceed)
        // Granted: the ornament reaches the albums; coming back from them, back works again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        proceed()
        assertTrue(Start.idle(5000) { shadowOf(ornaments).peekNextStartedActivity() != null })
        assertEquals(SelectAlbumActivity::class.java.name, shadowOf(ornaments).nextStartedActivity.component!!.className)
        assertEquals("Metal Ornaments", app.currentCartItem.productItem.name)
        // Takes the ornament screen through stop and back to resume, as when returning from the
        // albums.
        controller.pause().stop().restart().start().resume()
        assertEquals(View.GONE, ornaments.findViewById<View>(R.id.pleaseWaitLayout).visibility)
        ornaments.onBackPressed()
        assertTrue(ornaments.isFinishing)
    }
}
