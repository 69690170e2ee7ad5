/*
 * Shows a photobook or minibook order as a scrolling stack of double-page spreads, one photo per
 * page, and lets the user shuffle photos or confirm the order. The cart item's pages are walked in
 * order: each even-indexed page opens a new spread, and the odd page after it is added into that
 * same spread. Every image view created is recorded in imageViewArray, so that shuffling can
 * reload images without rebuilding the layout. Confirming a minibook finishes the order and opens
 * the shopping cart, while any other photobook goes on to the cover review screen.
 */
package com.sytaren.printstudio.Activities

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.sytaren.printstudio.R
import com.sytaren.printstudio.PhotoLibrary.Dimensions
import com.sytaren.printstudio.ProductModel.ProductItemBase
import com.sytaren.printstudio.ShoppingCart.MinibookCartItem
import com.sytaren.printstudio.ShoppingCart.PhotobookCartItem
import com.sytaren.printstudio.ShoppingCart.PhotobookPage
import com.sytaren.printstudio.Util.CartSaverLoader

import java.util.Collections

class ReviewPhotoBooksActivity : ReviewPhotosBaseActivity() {

    val photoBookContainerLayout: LinearLayout by lazy { findViewById<View>(R.id.photoBookContainerLayout) as LinearLayout }

    private var actionConfirmButton: MenuItem? = null

    val productItem : ProductItemBase.PhotobookProductItem by lazy {
        currentCartItem.productItem }

    /**
     * Narrows the base class's cart item to PhotobookCartItem on first access, so this screen can
     * only be opened for photobook-type items.
     */
    override val currentCartItem: PhotobookCartItem by lazy { super.currentCartItem as PhotobookCartItem }

    /**
     * Height over width of one product page, so multiplying a page width by it gives the page
     * height, e.g. 20 wide and 15 high gives 0.75.
     */
    val pageRatio: Double by lazy { productItem.height.toDouble() / productItem.width }

    /**
     * Sizes one page of a spread. The spread is a fraction of the screen width, each page gets
     * half of it, and the height comes from that half times pageRatio. For example, a 1080 px
     * screen at ratio 0.9 gives a 972 px spread, so each page is 486 px wide and 486 × 0.75 rounds
     * to 365 px high.
     */
    override fun loadPrintDimensions(): Dimensions {
        val screenSize = screenDimension
        val windowWidth = Math.round(screenSize.x * productItem.ratioScreenPage)
        val windowHeight = Math.round(windowWidth / 2.0 * pageRatio).toInt()
        return Dimensions(windowWidth / 2, windowHeight)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_review_photobooks)

        setSupportActionBar(findViewById(R.id.reviewPhotobooksToolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.title = currentCartItem.textForTitleTextView

        // Shuffles the prints list in place and only reloads images into the existing views, so
        // the page layout and view count stay unchanged.
        findViewById<Button>(R.id.shuffleAllButton).setOnClickListener {
            Collections.shuffle(currentCartItem.prints)
            refreshImages()
        }

        refresh()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        // Kept so other code can reach the confirm item after the menu is inflated; it stays null
        // until then.
        actionConfirmButton = menu?.findItem(R.id.action_confirm)
        menu?.findItem(R.id.action_help)?.isVisible = false

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_confirm -> {
                // Minibooks skip the cover step and are completed here, while other photobooks
                // continue to the cover review screen.
                if (currentCartItem is MinibookCartItem) {

                    // When editing an existing cart entry, the edit is committed and the whole
                    // cart is saved, whereas a new item is simply added to the cart.
                    if (inEditMode) {
                        shoppingCart.confirmEditableCartItemChanges()
                        CartSaverLoader.save(this, shoppingCart)
                    } else {
                        app.addCartItem(currentCartItem)
                    }

                    // The current item and the screen history are cleared before the cart opens,
                    // so backing out of the cart cannot return to this finished item.
                    app.currentCartItem = null

                    clearHistory()

                    val intent = Intent(this, ShoppingCartActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(R.animator.slide_from_bottom, R.animator.slide_to_top)
                } else {
                    val intent = Intent(this, ReviewPhotoBooksCoverActivity::class.java)
                    startActivity(intent)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Builds the outer container for one spread, with the product's background artwork drawn full
     * width underneath it and its height following the image's aspect ratio.
     */
    private fun newPageContainerLayout(): RelativeLayout {
        // Setup the layout that will contain the whole double page
        val pageContainerLayout = RelativeLayout(this)
        pageContainerLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Setup the image view for the background image
        val backgroundImage = ImageView(this)
        backgroundImage.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        backgroundImage.setImageResource(productItem.backgroundImage)
        backgroundImage.adjustViewBounds = true

        pageContainerLayout.addView(backgroundImage)

        return pageContainerLayout
    }

    /**
     * A white strip 50 dip tall, centred in its parent, that holds a minibook heading.
     */
    private fun textDividerLayout(): LinearLayout {
        val textDividerLayout = LinearLayout(this)
        val textDividerParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            pixelFromDip(50)
        )

        textDividerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

        textDividerLayout.layoutParams = textDividerParams
        textDividerLayout.orientation = LinearLayout.HORIZONTAL
        textDividerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white_color))
        return textDividerLayout
    }


    /**
     * Builds the box that holds the two photos of a spread. It is centred over the background and
     * sized the same way as loadPrintDimensions, with its height set by half the width times
     * pageRatio.
     */
    private fun newPageLayout(): LinearLayout {
        // Setup the page layout to be used as a container for the image views
        val pageLayout = LinearLayout(this)

        // Figure out the size of the final photobook view
        val screenSize = screenDimension
        val pageWidth = Math.round(screenSize.x * productItem.ratioScreenPage)

        // Calculate the height of the photobook view, including taking into account the aspect
        // ratio of the page
        val pageHeight = Math.round(pageWidth / 2 * pageRatio)

        // Use the above size to setup the layout parameters
        val pageLayoutParams = RelativeLayout.LayoutParams(pageWidth, pageHeight.toInt())

        // Layout rule
        pageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

        pageLayout.layoutParams = pageLayoutParams
        pageLayout.orientation = LinearLayout.HORIZONTAL

        return pageLayout
    }


    /**
     * A zero width with weight 1 makes the left and right photos share the spread width equally
     * after margins.
     */
    private fun newPhotoLayout(leftPage: Boolean): LinearLayout {
        val photoLayout = LinearLayout(this)
        val layoutParams = LinearLayout.LayoutParams(
            pixelFromDip(0),
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        val screenSize = screenDimension

        // Margin kept free next to the centre fold of the double page
        val centerOffset = (screenSize.x * productItem.offsetCenter).toInt()

        // The centre margin goes on the side facing the fold. For example, a 1080 px screen with
        // offsetCenter 0.02 leaves 21 px on the right of a left page or on the left of a right
        // page.
        if (leftPage) {
            layoutParams.rightMargin = centerOffset
        } else {
            layoutParams.leftMargin = centerOffset
        }
        layoutParams.weight = 1f

        photoLayout.layoutParams = layoutParams
        photoLayout.setPadding(8, 8, 8, 8)

        return photoLayout
    }

    /**
     * Wraps the given heading text in a centred red label on top of the white divider strip.
     */
    private fun textDivider(content: String): View {
        val dividerLayout = textDividerLayout()
        val tv = TextView(this)
        val pageLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        tv.typeface = Typeface.createFromAsset(this.assets, "fonts/DIN Round Pro - Bold.otf")
        tv.gravity = Gravity.CENTER
        tv.textAlignment = View.TEXT_ALIGNMENT_CENTER
        tv.layoutParams = pageLayoutParams
        tv.text = content
        tv.setTextColor(ContextCompat.getColor(this, R.color.red_color))
        tv.setBackgroundColor(ContextCompat.getColor(this, R.color.white_color))
        tv.textSize = pixelFromSp(5f)

        dividerLayout.addView(tv)

        return dividerLayout
    }

    /**
     * Rebuilds all the image views from the cart item's pages. The view list is cleared first, so
     * each image view in it appears only once.
     */
    private fun refresh() {
        imageViewArray.clear()

        // Placeholder only; page 0 is even, so it is replaced before any photo is added to it.
        var pageLayout = LinearLayout(this)

        val isMinibook = productItem.productType == ProductItemBase.ProductType.PRODUCT_TYPE_MINIBOOK

        if(isMinibook){
            // For minibooks, a heading goes above the first spread, and its wording depends on the
            // number of selected photos.
            val minibookNumber = if(currentCartItem.numSelectedPhotos == 50) "Your Minibooks" else "Minibook 1"
            photoBookContainerLayout.addView(textDivider(minibookNumber))
        }

        val numPages = currentCartItem.getPages().size
        for (i in 0 until numPages) {
            // Try to get the relevant page and print
            val photobookPage = currentCartItem.getPages()[i] as PhotobookPage
            if(isMinibook && i == 52) {
                photoBookContainerLayout.addView(textDivider("Minibook 2"))
            }


            // Even indices start a new spread, and odd indices reuse the pageLayout that the
            // previous iteration created, which forms the left/right pairs.
            val leftPage = i % 2 == 0
            if (leftPage) {

                val pageContainerLayout =  newPageContainerLayout()

                // Setup the page layout to be used as a container for the image views

                pageLayout = newPageLayout()

                pageContainerLayout.addView(pageLayout)

                // Add the new photo book layout container to the main layout of the activity
                photoBookContainerLayout.addView(pageContainerLayout)

            }

            /* PHOTO VIEW */

            // Setup the layout to contain the image view and description for the given photo
            val photoLayout = newPhotoLayout(leftPage)

            val printIndex = photobookPage.printIndex
            // A page with no print still gets an empty photo layout, so it takes up its half of
            // the spread and the pairing stays aligned.
            if (printIndex != null) {

                // Print model
                val prnt = currentCartItem.getPrintAtIndex(printIndex)

                //containers
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                val imageContainerView = newImageView(printIndex, layoutParams)

                // Load the image
                loadPrintWithCorrectSize(prnt, imageContainerView)

                // Views are stored in page order, and refreshImages depends on this order when it
                // matches them to prints.
                imageViewArray.add(imageContainerView)

                // Add the image view to the photo layout
                photoLayout.addView(imageContainerView)
            }

            /* END PHOTO VIEW */

            // Add the individual image layout to the main page layout
            pageLayout.addView(photoLayout)
        }
    }


    /**
     * Cancels pending loads first so older images cannot land in views after the new ones, then
     * loads the i-th print into the i-th stored view.
     */
    private fun refreshImages(){
        cancelAllTasks()
        for(i in 0 until imageViewArray.size){
            loadPrintWithCorrectSize(currentCartItem.prints[i], imageViewArray[i])
        }
    }
}
