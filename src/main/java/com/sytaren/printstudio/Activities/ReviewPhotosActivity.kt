/*
 * Shows the prints of the cart item being built or edited as a scrolling list. The customer can
 * change each print's quantity and crop, and for ornaments its shape, before sending the item to
 * the shopping cart. onCreate works out the frame geometry from the product's size and the display
 * width. onStart builds a PrintsAdapter over the cart item's prints and restores the saved list
 * position, and onStop saves that position and detaches the adapter. The adapter's rows call back
 * into the activity: quantity taps refresh the title and confirm button, crop taps launch
 * CropImage and its result is written onto the selected print, and the image-load callbacks
 * toggle spinners and mask metal and ornament images.
 */
package com.sytaren.printstudio.Activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.HeaderViewListAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable
import com.sdsmdg.harjot.vectormaster.models.PathModel
import com.sytaren.printstudio.R
import com.sytaren.printstudio.ProductModel.OrnamentShapeType
import com.sytaren.printstudio.ProductModel.ProductFamily.ProductFamilyType
import com.sytaren.printstudio.ProductModel.ProductItemBase
import com.sytaren.printstudio.ProductModel.ProductShapeType
import com.sytaren.printstudio.ShoppingCart.Print
import com.sytaren.printstudio.Util.CartSaverLoader

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_review_photos.*

class ReviewPhotosActivity : ImageLoaderBaseActivity() {

    // One flag shared by every framed-style row. When true, getView shows the crop and quantity
    // controls on all rows, and tapping any row's frame flips it and redraws the whole list.
    internal var showEditButtons = false
    // Set only once onCreateOptionsMenu has run. It can still be null when updateImageCount is
    // first called from onCreate, which is why every use checks it before enabling the button.
    private var menuConfirmButton: MenuItem? = null
    // Border, image and frame sizes in pixels, scaled to the display width by
    // calculateScaledDimensions. Only the framed-style rows in PrintsAdapter.getView read them.
    private var scaledBorderWidthLeft: Int = 0
    private var scaledBorderWidthTop: Int = 0
    private var scaledImageWidth: Int = 0
    private var scaledImageHeight: Int = 0
    private var scaledFrameHeight: Int = 0
    // Set once in onCreate. onStart, both image-load callbacks and getView branch on it, so it
    // must be assigned before onStart builds the adapter.
    private lateinit var currentProductFamilyType: ProductFamilyType
    // Row position whose ornament shape popup is open, or null when no popup is open. The popup's
    // dismiss listener clears it, and getView uses it so that only that row shows the close icon.
    internal var editingIndexPath: Int? = null
    // Rebuilt on every onStart. The ornament shape buttons notify it so that the edited row
    // redraws with its new mask and size.
    internal lateinit var adapter: PrintsAdapter
    // Assigned only when a shape popup is first opened. The options button dismisses it only while
    // editingIndexPath is non-null, and that value is set in the same tap that assigns this field.
    private lateinit var ornamentOptionsPopup: PopupWindow
    // Resolved on first use, once resources are available. It turns the dp offsets and margins
    // below into pixels.
    private val displayMetrics : DisplayMetrics by lazy { resources.displayMetrics }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_photos)

        val myToolbar = findViewById<Toolbar>(R.id.reviewPhotosToolbar)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Must run before onStart creates the adapter, because framed rows size their image and
        // frame from the fields this sets.
        calculateScaledDimensions()

        // Add in the header bar which tells the user they can tap a print,
        // and their order will be cropped to this exact size, and framed.
        val inflater = getLayoutInflater()
        // Adding a header makes the list wrap its adapter in a HeaderViewListAdapter, which
        // showDeletePrintAlertDialogForPrint has to unwrap to reach the PrintsAdapter.
        val header = inflater.inflate(R.layout.listview_header_review_photos, null)
        printListView!!.addHeaderView(header)

        // Sets the title now. The confirm button can only be refreshed by later calls, once the
        // menu exists.
        updateImageCount()

        // Throws if the cart item, its product item, family or family type is null. Every later
        // branch on the family type relies on this value being set here.
        currentProductFamilyType= currentCartItem!!.productItem.productFamily!!.productFamilyType!!
        // Frames replace the header's description text. Ornaments get a white list with no
        // dividers. Every other family keeps the header and list as inflated.
        if (currentProductFamilyType == ProductFamilyType.PRODUCT_FAMILY_TYPE_FRAMES) {
            val descriptionTextView = header.findViewById<TextView>(R.id.listview_header_descriptionTextView)
            descriptionTextView!!.text = "Almost done! Tap any photo to adjust its quantity. " +
                    "Your print will be cropped and framed within a 2 inch white matte, just as you see here."
        } else
        if (currentProductFamilyType == ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS) {
            printListView!!.setBackgroundColor(Color.WHITE)
            printListView!!.dividerHeight=0
        }
    }

    // Keeps a reference to the confirm item so that quantity changes can enable or disable it, and
    // hides the help item on this screen.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = getMenuInflater()
        inflater.inflate(R.menu.menu, menu)
        menuConfirmButton = menu?.findItem(R.id.action_confirm)
        val helpMenuItem = menu?.findItem(R.id.action_help)
        helpMenuItem?.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            // Confirm leads to the cart, possibly after a dialog. Every other item falls through
            // to the base class.
            R.id.action_confirm -> {

                // If the user has the possibility of ordering MORE photos @ the same price,
                // then we'll confirm with them if they really don't want to do that.
                val canOrderMoreFreePhotos = currentCartItem!!.customerCanOrderMorePhotosForFree()
                // For example, with numberPrintsCharged 10 and 7 selected, the message reads
                // "You've selected 7 photos, but you can select up to 10 for the same price!".
                // Only the positive button continues to the cart; the negative one just closes the
                // dialog and leaves the user here.
                if (canOrderMoreFreePhotos) {
                    val numFreePhotos = currentCartItem!!.numberPrintsCharged
                    val numSelectedPhotos = currentCartItem!!.numSelectedPhotos

                    val builder = AlertDialog.Builder(this)
                    // The singular "photo" is used only when exactly one photo is selected.
                    builder.setMessage("You've selected " + numSelectedPhotos + (if (numSelectedPhotos == 1) " photo" else " photos") + ", but you can select up to " + numFreePhotos + " for the same price!")
                    builder.setPositiveButton("Only print these", object:DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            goToCart()
                        }
                    })
                    builder.setNegativeButton("More photos!", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    val dialog = builder.create()
                    dialog.show()

                // Otherwise, if it's a set price, then we can just send them on to the cart like normal.
                } else {
                    goToCart()
                }

                // The tap counts as handled in both branches, even when the dialog keeps the user
                // on this screen.
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    // Scales the product's full width, borders included, to the display width, then derives the
    // image box and frame height from the product's aspect ratio. For example, a 4 by 6 product
    // with borders of 1 on every side on a 1080 pixel display gives a scale of 1080/6 = 180,
    // borders of 180, an image of 720 by 1080 and a frame 1440 tall. The product width must be
    // non-zero for the scale and the ratio to be finite.
    private fun calculateScaledDimensions() {
        val productItem = currentCartItem!!.productItem
        val productItemWidth = productItem!!.width
        val productItemHeight = productItem!!.height

        val borderWidthLeft = productItem!!.borderWidthLeft
        val borderWidthRight = productItem!!.borderWidthRight
        val borderWidthTop = productItem!!.borderWidthTop
        val borderWidthBottom = productItem!!.borderWidthBottom
        val widthWithBorder = productItemWidth + borderWidthLeft + borderWidthRight

        val scaleFactor = displayWidth.toFloat() / widthWithBorder

        scaledBorderWidthLeft = (borderWidthLeft * scaleFactor).toInt()
        scaledBorderWidthTop = (borderWidthTop * scaleFactor).toInt()
        val scaledBorderWidthRight = (borderWidthRight * scaleFactor).toInt()
        val scaledBorderWidthBottom = (borderWidthBottom * scaleFactor).toInt()
        // Borders are truncated to whole pixels and the image width takes whatever remains, so the
        // border and image together always add up to the display width.
        scaledImageWidth = displayWidth - scaledBorderWidthLeft - scaledBorderWidthRight
        scaledImageHeight = (scaledImageWidth * (productItemHeight.toFloat() / productItemWidth)).toInt()
        scaledFrameHeight = scaledImageHeight + scaledBorderWidthTop + scaledBorderWidthBottom
    }

    override fun onStart() {
        super.onStart()

        val items = arrayOfNulls<String>(currentCartItem!!.prints.size)
        for (i in items.indices) {
            items[i] = (i + 1).toString()
        }

        // Metal, wood and ornament products get the constraint-based row; everything else gets the
        // framed row. getView makes the same split, so the layout chosen here must match its
        // branch.
        when (currentProductFamilyType) {
            ProductFamilyType.PRODUCT_FAMILY_TYPE_METAL_PRINTS,
            ProductFamilyType.PRODUCT_FAMILY_TYPE_WOOD_PRINTS,
            ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS -> {
                adapter = PrintsAdapter(this, R.layout.new_review_photos_row, currentCartItem!!.prints)
                printListView!!.adapter = adapter
            }

            else -> {
                adapter = PrintsAdapter(this, R.layout.review_photos_row, currentCartItem!!.prints)
                printListView!!.adapter = adapter
            }
        }

        // Reapplies the scroll position saved in onStop. This happens after the new adapter is
        // attached, so the restored position has rows to point at.
        if (state != null) {
            printListView!!.onRestoreInstanceState(state)
        }
    }

    override fun onStop() {
        super.onStop()
        // The position is saved before the adapter is detached. onStart attaches a fresh adapter
        // each time, so these two steps and onStart's restore must stay paired.
        state = printListView!!.onSaveInstanceState()
        printListView!!.adapter = null
    }

    // In edit mode, the pending changes are confirmed on the shopping cart and the cart is saved;
    // otherwise the current item is added to the app's cart. Either way, the current item is then
    // cleared, history is cleared and the cart screen slides in from the bottom.
    private fun goToCart() {
        if (inEditMode) {
            shoppingCart!!.confirmEditableCartItemChanges()
            // Once edits are made, we should also save the state of the cart
            CartSaverLoader.save(this@ReviewPhotosActivity, shoppingCart)
        } else {
            app!!.addCartItem(currentCartItem!!)
        }
        // Cleared only after the item has been added or confirmed above, so these steps must stay
        // in this order.
        app!!.setCurrentCartItem(null)
        clearHistory()
        val i = Intent(this, ShoppingCartActivity::class.java)
        startActivity(i)
        // Replaces the default transition; it has to follow startActivity immediately to apply to
        // that launch.
        overridePendingTransition(R.animator.slide_from_bottom, R.animator.slide_to_top)
    }

    // Refreshes the action-bar title from the cart item. Once the menu exists, it enables the
    // confirm button only when the cart item allows moving on. Called after every quantity change
    // and every removal.
    internal fun updateImageCount() {
        val actionBar = supportActionBar
        actionBar?.setTitle(currentCartItem!!.textForTitleTextView)
        val menuItem = menuConfirmButton
        if (menuItem != null) {
            menuItem?.setEnabled(currentCartItem!!.canMoveToConfirm())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed crop leaves the print untouched and skips the base class handling
        // as well.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        Log.d(TAG, "onActivityResult")

        // The crop screen returns a normalized crop rectangle, an optional rotation and a
        // whitespace flag. A missing rectangle drops the whole result, while a missing rotation
        // falls back to no rotation and a missing flag falls back to false.
        if (requestCode == REQUEST_CODE_CROP_IMAGE) {
            val cropRect = data?.getParcelableExtra<RectF>("cropRect")
            val rotationAngle = data?.getSerializableExtra("rotation-angle") as? Print.RotationAngle
            val isWhitespaceEnabled = data?.getBooleanExtra("whitespace-enabled", false)

            if (cropRect == null) {
                Log.w(TAG, "Something is NULL!!!")
                return
            }

            // The target print was stored on the app when the row launched CropImage, since
            // nothing read from the result identifies the print.
            val selectedPrintForCrop = app!!.getSelectedPrintForCrop()
            selectedPrintForCrop?.normalizedCropRect = cropRect
            selectedPrintForCrop?.rotationAngle = rotationAngle ?: Print.RotationAngle.DEGREES_0
            selectedPrintForCrop?.whitespaceEnabled = isWhitespaceEnabled ?: false

            // Rebuilds the visible rows so that they load the print again with its new crop.
            printListView!!.invalidateViews()
        }

        super.onActivityResult(requestCode, resultCode, data)

    }

    // Reached when a row's minus button is tapped at quantity 1, so a quantity never drops below
    // 1. Confirming removes the print and refreshes the list, the confirm button and the title;
    // Cancel changes nothing.
    internal fun showDeletePrintAlertDialogForPrint(print: Print) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Remove from order?")
        builder.setPositiveButton("OK", object:DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface, which: Int) {
                // The print list shrinks here. The list's adapter is the header wrapper added in
                // onCreate, so the PrintsAdapter is reached through wrappedAdapter to be notified.
                currentCartItem!!.removePrint(print)
                ((printListView!!.adapter as HeaderViewListAdapter)
                        .wrappedAdapter as PrintsAdapter)
                        .notifyDataSetChanged()

                val menuItem = menuConfirmButton
                if (menuItem != null) {
                    menuItem?.setEnabled(currentCartItem!!.canMoveToConfirm())
                }

                updateImageCount()
            }
        })
        builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        val dialog = builder.create()
        dialog.show()
    }

    // Load callback for a row's image view. It finds the spinner relative to the image view, so it
    // depends on each row layout's structure: the image's direct parent in the new rows, its
    // grandparent in the framed rows.
    override fun onLoadingStarted(imageView: ImageView) {
        when (currentProductFamilyType) {
            ProductFamilyType.PRODUCT_FAMILY_TYPE_METAL_PRINTS,
            ProductFamilyType.PRODUCT_FAMILY_TYPE_WOOD_PRINTS,
            ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS -> {
                val spinner = (imageView.parent as View).findViewById<ProgressBar>(R.id.reviewPhotosSpinner)
                spinner.visibility = View.VISIBLE
            }

            else -> {
                val cell = imageView.parent.parent as View

                // Darken the cell background while the image loads; frames keep their own background.
                if (currentCartItem!!.productItem!!.productFamily!!.productFamilyType != ProductFamilyType.PRODUCT_FAMILY_TYPE_FRAMES) {
                    cell.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_gray_color))
                }

                val spinner = cell.findViewById<ProgressBar>(R.id.spinner)
                spinner.visibility = View.VISIBLE
                val errorTextView = cell.findViewById<TextView>(R.id.errorTextView)
                // Clears any error text left from an earlier load on a recycled row.
                errorTextView.text = ""
            }
        }
    }

    // Hides the spinner, found the same way as in onLoadingStarted. It then replaces the loaded
    // image with a masked copy for metal prints and ornaments. Masking casts the drawable to
    // BitmapDrawable, so the image must have been set as a bitmap drawable.
    override fun onLoadingComplete(imageView: ImageView) {
        when (currentProductFamilyType) {
            ProductFamilyType.PRODUCT_FAMILY_TYPE_METAL_PRINTS,
            ProductFamilyType.PRODUCT_FAMILY_TYPE_WOOD_PRINTS,
            ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS -> {
                val imageViewParent = imageView.parent as View
                val spinner = imageViewParent.findViewById<ProgressBar>(R.id.reviewPhotosSpinner)
                spinner.visibility = View.GONE
            }

            else -> {
                val imageViewParent = imageView.parent.parent as View

                // Restore the white cell background once loaded; frames keep their own background.
                if (currentCartItem!!.productItem!!.productFamily!!.productFamilyType != ProductFamilyType.PRODUCT_FAMILY_TYPE_FRAMES) {
                    imageViewParent.setBackgroundColor(ContextCompat.getColor(this, R.color.white_color))
                }

                val spinner = imageViewParent.findViewById<ProgressBar>(R.id.spinner)
                spinner.visibility = View.GONE
            }
        }

        // Mask metal prints as a circle or a rounded rectangle.
        if (currentProductFamilyType == ProductFamilyType.PRODUCT_FAMILY_TYPE_METAL_PRINTS) {
            // Round metal products get an oval mask; every other metal shape gets a rounded
            // rectangle.
            if (currentCartItem!!.productItem!!.shapeType == ProductShapeType.Round) {
                val bitmap = (imageView.drawable as android.graphics.drawable.BitmapDrawable).bitmap
                setCroppedBitmap(bitmap, imageView, true)
            } else {
                val bitmap = (imageView.drawable as android.graphics.drawable.BitmapDrawable).bitmap
                setCroppedBitmap(bitmap, imageView, false)
            }
        }

        if (currentProductFamilyType == ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS) {
            // Redraw the bitmap masked by the ornament shape's vector path.
            val bitmap = (imageView.drawable as android.graphics.drawable.BitmapDrawable).bitmap
            setCroppedBitmap(bitmap, imageView)
        }
    }

    // Draws the mask shape opaque on a transparent ARGB_8888 canvas the size of the bitmap, then
    // draws the bitmap with SRC_IN so that only pixels under the shape survive. The mask rectangle
    // is the bitmap's, which the image view shows whole at the product's ratio.
    private fun setCroppedBitmap(bmp: Bitmap, imageView: ImageView, isRound: Boolean) {
        // Make a blank bitmap of the same size as the image. This
        // is essentially a transparent image where we will draw
        // the cropped version of the image for the image view.
        val outputBitmap = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)

        // Prepare a canvas to draw on top of the blank bitmap.
        val canvas = Canvas(outputBitmap)

        // Paint will automatically be anti-aliased smooth.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // Create a path that follows the mask of the image
        // we want to "cut" out.
        val path = Path()
        val imageRectangle = RectF(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat())
        if (isRound) {
            path.addOval(imageRectangle, Path.Direction.CW)
        } else {
            // Corners use a fixed 10 pixel radius that is not scaled by screen density.
            path.addRoundRect(imageRectangle, 10f, 10f, Path.Direction.CW)
        }

        // Draw the path onto the bitmap.
        canvas.drawPath(path, paint)

        // With SRC_IN, only the parts of the image that fall inside the drawn path are kept.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        // Draw the image onto the canvas using the current paint, which
        // now masks it with the path.
        canvas.drawBitmap(bmp, 0f, 0f, paint)

        // Put the new image inside the image View that we want.
        imageView.setImageBitmap(outputBitmap)
    }

    // Masks the loaded bitmap with the ornament shape of the print this view is tagged with. It
    // takes the path named shape from the drawable ic_review_ornament_ plus the lower-cased shape
    // name. It fits that path's bounds into the bitmap and composites the bitmap with SRC_IN, as
    // the metal overload does.
    private fun setCroppedBitmap(bmp: Bitmap, imageView: ImageView) {
        // The tag is the row position that getView sets before loading, so it indexes the cart
        // item's print list directly.
        val print = currentCartItem!!.prints[imageView.tag as Int]
        // Make a blank bitmap of the same size as the image. This
        // is essentially a transparent image where we will draw
        // the cropped version of the image for the image view.
        val outputBitmap = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)

        // Shape
        val resId = resources.getIdentifier("ic_review_ornament_"+print.ornamentShapeType.toString().toLowerCase(), "drawable", packageName)
        // Every OrnamentShapeType needs a drawable whose name is the prefix plus its lower-cased
        // name, for example Heart becoming heart, and that drawable needs a path named shape.
        val vector = VectorMasterDrawable(this, resId)

        // Prepare a canvas to draw on top of the blank bitmap.
        val canvas = Canvas(outputBitmap)

        // Paint will automatically be anti-aliased smooth.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // The square around the vector graphics
        val srcRect = RectF()
        // The square of the canvas
        val dstRect = RectF(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat())

        // The path named "shape" in the vector drawable
        val shape : PathModel = vector.getPathModelByName("shape")
        shape.let{
            // Create a path that follows the mask of the image
            // we want to "cut" out.
            val path : Path = it.path

            // Get the bounds of the path in the vector's coordinates
            path.computeBounds(srcRect, true)

            // Make a matrix that scales the path to fit the bitmap
            val viewportMatrix = Matrix()
            // CENTER keeps the path's aspect ratio and centres it. For example, 400 by 400 path
            // bounds fitted into a 600 by 800 bitmap scale by 1.5 to 600 by 600 and sit 100 pixels
            // down from the top.
            viewportMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER)

            path.transform(viewportMatrix)
            canvas.drawPath(path, paint)
        }

        // With SRC_IN, only the parts of the image that fall inside the drawn path are kept.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        // Draw the image onto the canvas using the current paint, which
        // now masks it with the ornament shape.
        canvas.drawBitmap(bmp, 0f, 0f, paint)

        // Put the new image inside the image View that we want.
        imageView.setImageBitmap(outputBitmap)
    }

    // Opens the shape picker for the print at editingIndexPath, which the row's options button
    // sets just before calling, so a call with no row being edited throws. view must be that
    // ImageButton. On dismiss, the row index is cleared and the button shows the print's current
    // shape icon again.
    internal fun showOrnamentOptionsPopupFromView(context: Activity, view: View?) {
        val print = currentCartItem!!.prints[editingIndexPath!!]
        val popupView = layoutInflater.inflate(R.layout.popup_ornament_options_view, null)
        val ornamentOptionsButton = view as ImageButton

        ornamentOptionsPopup = PopupWindow(context)
        ornamentOptionsPopup.contentView = popupView
        ornamentOptionsPopup.width = ViewGroup.LayoutParams.WRAP_CONTENT
        ornamentOptionsPopup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable with a background set, so a tap outside closes the popup and runs the dismiss
        // listener.
        ornamentOptionsPopup.isFocusable = true
        ornamentOptionsPopup.setBackgroundDrawable(context.getDrawable(R.color.clear_color))
        ornamentOptionsPopup.setOnDismissListener {
            editingIndexPath = null
            val id = resources.getIdentifier("ornaments_shape_" + print.ornamentShapeType.toString().toLowerCase(), "drawable", packageName)
            ornamentOptionsButton.setImageResource(id)
        }

        // Show the popup to the left of and just below the options button.
        val xOffset = -(ornamentOptionsButton.width * 3 + 60 * displayMetrics.density).toInt()
        // For example, a 48 pixel button at density 2 puts the popup 48*3 + 120 = 264 pixels left
        // of the button and 30 pixels below it.
        val yOffset = (15 * displayMetrics.density).toInt()
        ornamentOptionsPopup.showAsDropDown(view, xOffset, yOffset)

        val ornamentCircleButton = popupView.findViewById<ImageButton>(R.id.ornamentCircleButton)
        val ornamentHeartButton = popupView.findViewById<ImageButton>(R.id.ornamentHeartButton)
        val ornamentHexagonButton = popupView.findViewById<ImageButton>(R.id.ornamentHexagonButton)
        val ornamentStarButton = popupView.findViewById<ImageButton>(R.id.ornamentStarButton)
        // Dark gray marks the selected shape, and the clear colour resets the other three buttons.
        val darkGrayColor = ContextCompat.getColor(this, R.color.dark_gray_color)
        val clearTintColor = ContextCompat.getColor(this, R.color.clear_color)

        // Picking a shape resets the crop and highlights only the chosen button.
        ornamentCircleButton.setOnClickListener {
            print.ornamentShapeType = OrnamentShapeType.Circle
            // Clearing the crop rectangle drops any crop made for the previous shape. Notifying
            // the adapter rebuilds the row with the new shape's size and mask.
            print.normalizedCropRect = null
            adapter.notifyDataSetChanged()
            ornamentCircleButton.setColorFilter(darkGrayColor)
            for (button in arrayOf(ornamentHeartButton, ornamentHexagonButton, ornamentStarButton)) {
                button.setColorFilter(clearTintColor)
            }
        }
        ornamentHeartButton.setOnClickListener {
            print.ornamentShapeType = OrnamentShapeType.Heart
            print.normalizedCropRect = null
            adapter.notifyDataSetChanged()
            ornamentHeartButton.setColorFilter(darkGrayColor)
            for (button in arrayOf(ornamentCircleButton, ornamentHexagonButton, ornamentStarButton)) {
                button.setColorFilter(clearTintColor)
            }
        }
        ornamentHexagonButton.setOnClickListener {
            print.ornamentShapeType = OrnamentShapeType.Hexagon
            print.normalizedCropRect = null
            adapter.notifyDataSetChanged()
            ornamentHexagonButton.setColorFilter(darkGrayColor)
            for (button in arrayOf(ornamentCircleButton, ornamentHeartButton, ornamentStarButton)) {
                button.setColorFilter(clearTintColor)
            }
        }
        ornamentStarButton.setOnClickListener {
            print.ornamentShapeType = OrnamentShapeType.Star
            print.normalizedCropRect = null
            adapter.notifyDataSetChanged()
            ornamentStarButton.setColorFilter(darkGrayColor)
            for (button in arrayOf(ornamentCircleButton, ornamentHeartButton, ornamentHexagonButton)) {
                button.setColorFilter(clearTintColor)
            }
        }
    }

    // Builds each row from the cart item's print list in one of two ways, depending on the product
    // family. Metal, wood and ornament products get a constraint-layout row sized as a share of
    // the screen; other families get a framed row sized from the scaled border fields. Rows are
    // recycled, so every size, tag and listener is set again on each call rather than only when a
    // row is inflated.
    internal inner class PrintsAdapter : ArrayAdapter<Print> {

        /**
         * Layout chosen in onStart, used whenever a row has to be inflated.
         */
        private var rowResourceId: Int = 0

        val activity: ReviewPhotosActivity
            get() = this@ReviewPhotosActivity

        constructor(context: Context, rowResourceId: Int, prints: ArrayList<Print>)
                : super(context, rowResourceId, prints) {
            this.rowResourceId = rowResourceId
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (currentProductFamilyType == ProductFamilyType.PRODUCT_FAMILY_TYPE_METAL_PRINTS ||
                    currentProductFamilyType == ProductFamilyType.PRODUCT_FAMILY_TYPE_WOOD_PRINTS ||
                    currentProductFamilyType == ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS) {
                val productItem = currentCartItem!!.productItem
                val print = currentCartItem!!.prints[position]

                // inflate the row.
                if (convertView == null) {
                    // Inflated only when the list offers no recycled row to reuse.
                    convertView = layoutInflater.inflate(rowResourceId, null)
                }

                // access the views.
                val printImageView = convertView!!.findViewById<ImageView>(R.id.printImageView)!!
                printImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                // The tag lets the ornament mask find this row's print once the image finishes
                // loading.
                printImageView.tag = position

                // Product width over height, for example 0.667 for an 8 by 12 product. It sets the
                // image height from its width below, unless an ornament shape overrides it.
                var ratio = productItem!!.width / productItem!!.height.toFloat()
                val layoutParams = printImageView.getLayoutParams() as ConstraintLayout.LayoutParams
                if (currentProductFamilyType != ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS) {
                    // The "h," prefix makes the constraint ratio fix the height from the width.
                    // Ornaments set their ratio per shape below instead.
                    layoutParams.dimensionRatio = "h," + productItem!!.width + ":" + productItem!!.height
                }

                var imageWidth = 0.toFloat()
                if (currentProductFamilyType == ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS) {
                    // A print with no shape yet takes the product's default shape, or Circle when
                    // the product has none, and keeps it from then on.
                    if (print.ornamentShapeType == null) {
                        print.ornamentShapeType = productItem!!.ornamentShapeType ?: OrnamentShapeType.Circle
                    }

                    print.ornamentShapeType?.let{
                        // Each shape's ratio matches its layout ratio: 418:400 is 1.045, 347:400
                        // is 0.8675, and the circle is square.
                        when(it){
                            OrnamentShapeType.Circle -> {
                                ratio = 1f
                                layoutParams.dimensionRatio = "h,1:1"
                            }
                            OrnamentShapeType.Heart -> {
                                ratio = 1.045.toFloat()
                                layoutParams.dimensionRatio = "h,418:400"
                            }
                            OrnamentShapeType.Hexagon -> {
                                ratio = 0.8675.toFloat()
                                layoutParams.dimensionRatio = "h,347:400"
                            }
                            OrnamentShapeType.Star -> {
                                ratio = 1.045.toFloat()
                                layoutParams.dimensionRatio = "h,418:400"
                            }
                        }
                    }
                    // Ornaments take 60% of the display width; the size table below matches only
                    // metal and wood types.
                    imageWidth = (displayWidth*0.6).toFloat()
                }

                // Maps each metal and wood size to the share of the display width its image takes,
                // from 30% for the smallest sizes up to 80% for the largest. For example, a 16X20
                // metal print on a 1080 pixel display gets 540 pixels. A type not listed leaves
                // the width at zero, or at 60% for ornaments.
                when(productItem.productType){
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_4X4) -> {
                        imageWidth = (displayWidth * 0.3).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_4X6) -> {
                        imageWidth = (displayWidth * 0.3).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_5X5) -> {
                        imageWidth = (displayWidth * 0.35).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_5X7) -> {
                        imageWidth = (displayWidth * 0.35).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_8X10) -> {
                        imageWidth = (displayWidth * 0.35).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_8X12) -> {
                        imageWidth = (displayWidth * 0.35).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_12X36) -> {
                        imageWidth = (displayWidth * 0.35).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_5X5) -> {
                        imageWidth = (displayWidth * 0.35).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_5X7) -> {
                        imageWidth = (displayWidth * 0.35).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_8X10) -> {
                        imageWidth = (displayWidth * 0.35).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_8X8) -> {
                        imageWidth = (displayWidth * 0.4).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_10X20) -> {
                        imageWidth = (displayWidth * 0.4).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_12X18) -> {
                        imageWidth = (displayWidth * 0.4).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_12X24) -> {
                        imageWidth = (displayWidth * 0.4).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_8X8) -> {
                        imageWidth = (displayWidth * 0.4).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_10X10) -> {
                        imageWidth = (displayWidth * 0.45).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_11X14) -> {
                        imageWidth = (displayWidth * 0.45).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_16X16) -> {
                        imageWidth = (displayWidth * 0.5).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_16X20) -> {
                        imageWidth = (displayWidth * 0.5).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_16X24) -> {
                        imageWidth = (displayWidth * 0.5).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_12X12) -> {
                        imageWidth = (displayWidth * 0.5).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_16X16) -> {
                        imageWidth = (displayWidth * 0.5).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_16X20) -> {
                        imageWidth = (displayWidth * 0.5).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_20X40) -> {
                        imageWidth = (displayWidth * 0.55).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_20X20) -> {
                        imageWidth = (displayWidth * 0.6).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_20X30) -> {
                        imageWidth = (displayWidth * 0.6).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_24X36) -> {
                        imageWidth = (displayWidth * 0.6).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_20X20) -> {
                        imageWidth = (displayWidth * 0.6).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_24X24) -> {
                        imageWidth = (displayWidth * 0.7).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_24X24) -> {
                        imageWidth = (displayWidth * 0.7).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_24X30) -> {
                        imageWidth = (displayWidth * 0.7).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_30X30) -> {
                        imageWidth = (displayWidth * 0.8).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_30X40) -> {
                        imageWidth = (displayWidth * 0.8).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_30X30) -> {
                        imageWidth = (displayWidth * 0.8).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_4X4) -> {
                        imageWidth = (displayWidth * 0.3).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_4X6) -> {
                        imageWidth = (displayWidth * 0.3).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_5X5) -> {
                        imageWidth = (displayWidth * 0.35).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_5X7) -> {
                        imageWidth = (displayWidth * 0.35).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_8X10) -> {
                        imageWidth = (displayWidth * 0.35).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_8X12) -> {
                        imageWidth = (displayWidth * 0.35).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_12X36) -> {
                        imageWidth = (displayWidth * 0.35).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_8X8) -> {
                        imageWidth = (displayWidth * 0.4).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_10X20) -> {
                        imageWidth = (displayWidth * 0.4).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_12X18) -> {
                        imageWidth = (displayWidth * 0.4).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_10X10) -> {
                        imageWidth = (displayWidth * 0.45).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_11X14) -> {
                        imageWidth = (displayWidth * 0.45).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_16X16) -> {
                        imageWidth = (displayWidth * 0.5).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_16X20) -> {
                        imageWidth = (displayWidth * 0.5).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_16X24) -> {
                        imageWidth = (displayWidth * 0.5).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_20X20) -> {
                        imageWidth = (displayWidth * 0.6).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_20X30) -> {
                        imageWidth = (displayWidth * 0.6).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_24X36) -> {
                        imageWidth = (displayWidth * 0.6).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_24X24) -> {
                        imageWidth = (displayWidth * 0.7).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_30X30) -> {
                        imageWidth = (displayWidth * 0.8).toFloat()
                    }
                    (ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_30X40) -> {
                        imageWidth = (displayWidth * 0.8).toFloat()
                    }
                    else -> {}
                }

                // set its width to the product's share of the screen, centered, and its height from the aspect ratio.
                layoutParams.width = imageWidth.toInt()
                // The width left over is split evenly into left and right margins to centre the
                // image. For example, 35% of 1080 pixels gives a 378 pixel image and 351 pixel
                // margins.
                val margin = displayWidth - imageWidth
                layoutParams.leftMargin = Math.round(margin/2)
                layoutParams.rightMargin = Math.round((displayWidth - imageWidth)/2)
                // The height follows from the ratio: a 378 pixel wide 5 by 7 image is round(378 /
                // 0.714) = 529 pixels tall.
                layoutParams.height = Math.round(layoutParams.width / ratio)
                printImageView.setLayoutParams(layoutParams)
                printImageView.requestLayout()
                loadPrint(print, printImageView)

                printImageView.isClickable = true
                printImageView.setOnClickListener {
                    // The print is stored on the app so that onActivityResult knows which print
                    // the crop applies to.
                    app!!.setSelectedPrintForCrop(print)
                    startCropImage(print)
                }

                // set its quantity text view.
                val quantityTextView = convertView?.findViewById<TextView>(R.id.quantityTextView) as TextView
                quantityTextView.text = "x " + print.quantity

                val quantityTextViewLayoutParams = quantityTextView.getLayoutParams() as ConstraintLayout.LayoutParams
                // A fixed 75 dp bottom margin, converted to pixels with the display density.
                quantityTextViewLayoutParams.bottomMargin = (75*displayMetrics.density).toInt()
                quantityTextView.setLayoutParams(quantityTextViewLayoutParams)
                quantityTextView.requestLayout()

                // set up the quantity up and down buttons
                val upButton = convertView?.findViewById<ImageButton>(R.id.upButton)
                upButton!!.setOnClickListener {
                    // Raising the quantity has no upper bound; the title and the confirm button
                    // are refreshed after each change.
                    print.quantity = print.quantity + 1
                    quantityTextView.text = "x " + print.quantity
                    updateImageCount()
                }

                val downButton = convertView?.findViewById<ImageButton>(R.id.downButton)
                downButton!!.setOnClickListener {
                    // Lowering stops at 1; one more tap asks whether to remove the print instead.
                    if (print.quantity > 1) {
                        print.quantity = print.quantity - 1
                        quantityTextView.text = "x " + print.quantity
                        updateImageCount()
                    } else {
                        showDeletePrintAlertDialogForPrint(print)
                    }
                }

                val ornamentOptionsButton = convertView?.findViewById<ImageButton>(R.id.ornamentOptionsButton)

                ornamentOptionsButton!!.let {
                    // Only ornament rows offer the shape popup.
                    it.visibility = if (currentProductFamilyType == ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS) View.VISIBLE else View.GONE
                    // Only the row being edited shows the close icon. Every other row shows its
                    // current shape icon, named ornaments_shape_ plus the lower-cased shape name.
                    if(editingIndexPath == null || editingIndexPath!! != position){
                        val id = resources.getIdentifier("ornaments_shape_"+print.ornamentShapeType.toString().toLowerCase(), "drawable", packageName)
                        it.setImageResource(id)
                    } else {
                        it.setImageDrawable(context.getDrawable(R.drawable.icon_close))
                    }
                }
                ornamentOptionsButton.setOnClickListener {
                    // The first tap marks this row as edited and opens the picker. A tap while a
                    // popup is open only dismisses it, and the dismiss listener then clears
                    // editingIndexPath.
                    if (editingIndexPath == null) {
                        editingIndexPath = position
                        ornamentOptionsButton.setImageDrawable(context.getDrawable(R.drawable.icon_close))
                        showOrnamentOptionsPopupFromView(this@ReviewPhotosActivity, it)
                    } else {
                        ornamentOptionsPopup.dismiss()
                    }
                }

            } else {
                // The background pattern is set only on inflation, because it is the same for
                // every row of this cart item.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(rowResourceId, null)

                    // Set the background pattern, if one exists.
                    val frameLayout = convertView!!.findViewById<RelativeLayout>(R.id.frameLayout)
                    val backgroundPatternImageResId = currentCartItem!!.productType.reviewBackgroundImage
                    if (backgroundPatternImageResId != null) {
                        frameLayout.setBackgroundResource(backgroundPatternImageResId)
                    }
                }

                // access the views.
                val printImageView = convertView!!.findViewById<ImageView>(R.id.printImageView)
                val frameLayout = convertView.findViewById<RelativeLayout>(R.id.frameLayout)

                printImageView!!.scaleType = ImageView.ScaleType.CENTER_CROP

                // Size the image and offset it inside the frame's border.
                var layoutParams = RelativeLayout.LayoutParams(scaledImageWidth, scaledImageHeight)
                // Left and top margins place the image inside the border. The right and bottom
                // borders show as the frame space left around the image.
                layoutParams.setMargins(scaledBorderWidthLeft, scaledBorderWidthTop, 0, 0)
                printImageView!!.setLayoutParams(layoutParams)
                // The frame spans the list width and is as tall as the image plus the top and
                // bottom borders.
                layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaledFrameHeight)
                frameLayout.setLayoutParams(layoutParams)

                // identify which image view this is by tagging it.
                printImageView!!.tag = position

                // load the print.
                val print = currentCartItem!!.prints[position]
                loadPrint(print, printImageView)

                // Set up the crop button.
                val cropButton = convertView!!.findViewById<ImageButton>(R.id.cropButton)
                cropButton!!.setOnClickListener {
                    app!!.setSelectedPrintForCrop(print)
                    startCropImage(print)
                }

                // Set up the quantity text view
                val quantityTextView = convertView!!.findViewById<TextView>(R.id.quantityTextView)
                quantityTextView!!.text = "x " + print.quantity

                // Set up the quantity up/down listeners
                val plus1QuantityButton = convertView!!.findViewById<ImageButton>(R.id.plus1QuantityButton)
                val minus1QuantityButton = convertView!!.findViewById<ImageButton>(R.id.minus1QuantityButton)
                plus1QuantityButton!!.setOnClickListener {
                    print.quantity = print.quantity + 1
                    quantityTextView.text = "x " + print.quantity
                    updateImageCount()
                }
                minus1QuantityButton!!.setOnClickListener {
                    if (print.quantity > 1) {
                        print.quantity = print.quantity - 1
                        quantityTextView.text = "x " + print.quantity
                        updateImageCount()
                    } else {
                        showDeletePrintAlertDialogForPrint(print)
                    }
                }

                // set the quantity stuff to not be visible by default.
                var visibility = View.INVISIBLE
                // One flag covers the whole list, so the edit controls show or hide on every
                // framed row together.
                if (showEditButtons) {
                    visibility = View.VISIBLE
                }
                cropButton.visibility = visibility
                minus1QuantityButton.visibility = visibility
                quantityTextView.visibility = visibility
                plus1QuantityButton.visibility = visibility

                // Set up the click listeners to the editor on/off. The click listener gets added
                // to the parent relative layout.
                frameLayout.setOnClickListener {
                    // Flips this row's visibility and stores it in the shared flag.
                    // notifyDataSetChanged then rebuilds every row from that flag, so all rows
                    // switch, not just the tapped one.
                    visibility = if (visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
                    showEditButtons = visibility == View.VISIBLE
                    notifyDataSetChanged()
                }
            }

            // Never null here, because both branches inflate a row when no recycled view was
            // passed in.
            return convertView
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise results coming back from CropImage.
         */
        private const val REQUEST_CODE_CROP_IMAGE = 1
        private const val TAG = "ReviewPhotosActivity"
    }

}
