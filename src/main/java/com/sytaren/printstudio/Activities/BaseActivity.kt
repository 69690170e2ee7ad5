/*
 * Shared base for the app's screens. It wraps the context for Calligraphy fonts, records the
 * display size and edit mode, sends an analytics screen view, and gives every startActivity and
 * finish a matching slide animation. Subclasses reach app-wide state (cart, customer details,
 * product model, account, tracker) through getters that read the PrintStudioApp instance on each
 * access, so nothing is cached here. It also provides a modal error alert, an inline loading
 * overlay, and a crop launcher that hands the print over through app.selectedPrintForCrop.
 */
package com.sytaren.printstudio.Activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.sytaren.printstudio.Activities.Cropping.CropImage
import com.sytaren.printstudio.Classes.CustomerAccount
import com.sytaren.printstudio.Classes.DiscountManager
import com.sytaren.printstudio.PrintStudioApp
import com.sytaren.printstudio.ProductModel.ProductFamily
import com.sytaren.printstudio.ProductModel.ProductModel
import com.sytaren.printstudio.ProductModel.ProductShapeType
import com.sytaren.printstudio.R
import com.sytaren.printstudio.ShoppingCart.CustomerDetails
import com.sytaren.printstudio.ShoppingCart.Print
import com.sytaren.printstudio.ShoppingCart.PrintsCartItem
import com.sytaren.printstudio.ShoppingCart.ShoppingCart
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Passing false skips the screen-view hit that onCreate would otherwise send.
 */
abstract class BaseActivity(private val shouldSendScreenName: Boolean = true) : AppCompatActivity() {

    /**
     * Pixel width of the default display, set in onCreate; it stays 0 until then.
     */
    protected var displayWidth = 0

    protected var displayHeight = 0

    /**
     * True when the cart already holds an item being edited; it is read once in onCreate and does
     * not follow later cart changes.
     */
    protected var inEditMode = false

    protected var state: Parcelable? = null

    /**
     * The overlay added by showLoadingDialog; null when none is shown.
     */
    private var progressDialogView: View? = null

    val discountManager: DiscountManager
        get() = app.discountManager

    /**
     * Wrapping the base context lets Calligraphy apply its fonts to views inflated by every
     * subclass.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        // hide the title bar before calling super.oncreate
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        super.onCreate(savedInstanceState)

        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)


        displayWidth = size.x
        displayHeight = size.y

        inEditMode = app.shoppingCart.getEditableCartItem() != null

        if (shouldSendScreenName) {
            // javaClass resolves at runtime, so the screen name is the concrete subclass's simple
            // name, e.g. AccountActivity.
            appTracker.setScreenName(javaClass.simpleName)
            appTracker.send(HitBuilders.ScreenViewBuilder().build())
        }

        app.delayReminder()
    }

    /**
     * Takes a View so layouts can name it as an onClick handler; it is open so subclasses can
     * replace the plain finish.
     */
    open fun backButtonPressed(v: View) {
        finish()
    }

    override public fun finish() {
        super.finish()
        // Override animations here after calling finish
        // so that the parent class can continue to override
        // animations too if it needs to
        overridePendingTransitionExit()
    }

    private fun overridePendingTransitionExit() {
        overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right)
    }

    /**
     * Every launch that goes through this override, clearHistory included, gets the forward slide.
     */
    override public fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransitionEnter()
    }


    private fun overridePendingTransitionEnter() {
        overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left)
    }

    /**
     * The toolbar up arrow (android.R.id.home) finishes the screen; all other items fall through
     * to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    /**
     * The dialog ignores outside taps and the back key, so the Okay button is its only exit; that
     * button calls listener, or only closes the dialog when listener is null.
     */
    protected fun displayErrorAlert(title: String?, message: String, listener: android.content.DialogInterface.OnClickListener?) {
        val ad = AlertDialog.Builder(this)
        ad.setTitle(title)
        ad.setMessage(message)
        ad.setNegativeButton("Okay", listener)
        val dialog = ad.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * The overlay fills parentView and is clickable, so touches do not reach the views under it;
     * while the current overlay is still attached, the early return keeps repeated calls from
     * stacking overlays.
     */
    protected fun showLoadingDialog(parentView: RelativeLayout) {
        if (progressDialogView?.getParent() != null) {
            return
        }
        // Inflated with no root, so the layout's own root params are dropped and the MATCH_PARENT
        // params below apply.
        progressDialogView = layoutInflater.inflate(R.layout.infinite_progress_dialog, null)
        progressDialogView?.isClickable = true
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        parentView.addView(progressDialogView, params)
    }

    /**
     * Pass the same parent used for showLoadingDialog: removing from another parent leaves the
     * overlay attached while the reference is cleared.
     */
    protected fun dismissLoadingDialog(parentView: RelativeLayout) {
        parentView.removeView(progressDialogView)
        progressDialogView = null
    }

    /**
     * Puts the print's crop rectangle, width and height as aspect ratio, whitespace flag and
     * rotation into the intent, then starts the crop screen for a result that returns under
     * REQUEST_CODE_CROP_IMAGE.
     */
    fun startCropImage(print: Print) {
        val cropImageIntent = Intent(this, CropImage::class.java)
        cropImageIntent.putExtra("scale", true)
        cropImageIntent.putExtra("scaleUpIfNeeded", false)
        cropImageIntent.putExtra("return-data", true)
        cropImageIntent.putExtra("cropRect", print.normalizedCropRect)
        cropImageIntent.putExtra("aspectX", print.size.width)
        cropImageIntent.putExtra("aspectY", print.size.height)
        cropImageIntent.putExtra("whitespace-enabled", print.whitespaceEnabled)

        cropImageIntent.putExtra("rotation-angle", print.rotationAngle)
        // Round shapes get a round crop, and ornaments map their ornamentShapeType onto CropType
        // by its toString() name. valueOf throws IllegalArgumentException if no constant has that
        // exact name. Everything else stays rectangular.
        var cropType = CropImage.CropType.Rectangular


        if (print.productItem.shapeType == ProductShapeType.Round) {
            cropType = CropImage.CropType.Round
        } else if (print.productItem.productFamilyType == ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS) {
            cropType = CropImage.CropType.valueOf(print.ornamentShapeType.toString())
        }

        cropImageIntent.putExtra("cropType", cropType)

        // Only the crop settings travel in the intent; the print itself is kept on the app in
        // selectedPrintForCrop.
        app.selectedPrintForCrop = print

        startActivityForResult(cropImageIntent, REQUEST_CODE_CROP_IMAGE)

    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, an existing HomeActivity in the task has every activity above
     * it finished and is brought forward; otherwise a new one starts.
     */
    protected fun clearHistory() {
        val intent = Intent(applicationContext, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * Looked up on every access; the cast throws ClassCastException unless the application object
     * is a PrintStudioApp.
     */
    protected val app: PrintStudioApp
        get() = getApplication() as PrintStudioApp


    protected val shoppingCart: ShoppingCart
        get() = app.shoppingCart


    protected val customerDetails: CustomerDetails
        get() = app.customerDetails


    protected val productModel: ProductModel
        get() = app.productModel


    /**
     * open so a subclass can supply a different cart item; prints reads through this getter and
     * follows any such override.
     */
    protected open val currentCartItem: PrintsCartItem?
        get() = app.currentCartItem


    protected val account: CustomerAccount?
        get() = app.account


    /**
     * Null when there is no current cart item.
     */
    protected val prints: ArrayList<Print>?
        get() {
            val cartItem = currentCartItem
            return cartItem?.prints
        }

    /**
     * Logged in means only that app.account is non-null.
     */
    protected fun loggedIn(): Boolean {
        return account != null
    }

    protected fun logout() {
        app.logout()
    }

    protected val appTracker: Tracker
        get() = app.defaultTracker

    companion object {
        const val TAG = "BaseActivity"
        /**
         * Request code for the crop launch; onActivityResult gets it back with the crop result.
         */
        const val REQUEST_CODE_CROP_IMAGE = 1
    }
}
