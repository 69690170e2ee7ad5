/*
 * Shows one selected product: its name, dimensions and pricing, a swipeable image pager, and an
 * optional help dialog. The product is read from productModel on every access. The select button
 * either adds a display product to the cart and opens the cart, or starts the path toward
 * SelectAlbumActivity for a print product. That path may ask for storage permission and load the
 * photo library on a background task first. A shared backButtonEnabled flag and a please-wait
 * overlay block back navigation and repeat album launches while that work is running.
 */
package com.sytaren.printstudio.Activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.sytaren.printstudio.ProductModel.ProductItemBase
import com.sytaren.printstudio.R
import com.sytaren.printstudio.ShoppingCart.CartItemBase
import com.sytaren.printstudio.databinding.DialogHelpBinding

class ProductDescriptionActivity : ViewPagerBaseActivity(R.id.product_description_view_pager) {
    private val REQUEST_CODE_ASK_PERMISSIONS = 123

    /**
     * Not cached: each read fetches selectedProductItem again, and it throws if that is null.
     */
    private val product: ProductItemBase
        get() = productModel.selectedProductItem!!

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product_description)

        setSupportActionBar(findViewById(R.id.productDescriptionToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(product.name)

        val dimensionsTextView = findViewById<TextView>(R.id.dimensionsTextView)
        dimensionsTextView.text = product.dimensionsText
        // Display products clear the measurement-type label; other products keep the text from the
        // layout.
        if (product is ProductItemBase.DisplayProductItem) {
            val measurementTypeTextView = findViewById<TextView>(R.id.measurementTypeTextView)
            measurementTypeTextView.text = ""
        }
        val pricingTextView = findViewById<TextView>(R.id.pricingTextView)
        pricingTextView.text = product.pricingText
    }

    override fun onResume() {
        super.onResume()

        // The adapter is rebuilt on every resume because onStop detaches it; images must be
        // non-null or this throws.
        val imageFileNames = product.productType.images
        val imagePagerAdapter = ImagePagerAdapter(this, imageFileNames!!)

        findViewById<ViewPager>(R.id.product_description_view_pager).adapter = imagePagerAdapter

        findViewById<ViewPager>(R.id.product_description_view_pager).offscreenPageLimit = 2
        // state holds the pager position saved in onStop, so returning to this screen restores the
        // image that was showing.
        if (state != null) {
            findViewById<ViewPager>(R.id.product_description_view_pager).onRestoreInstanceState(state)
        }

        // Re-enables back navigation and hides the overlay after a return from album selection or
        // a background load.
        backButtonsEnabled(true)
    }

    override fun onStop() {
        // The state is saved before the adapter is cleared, so the restore in onResume has a
        // position to apply.
        state = findViewById<ViewPager>(R.id.product_description_view_pager).onSaveInstanceState()
        findViewById<ViewPager>(R.id.product_description_view_pager).adapter = null
        product.webLink

        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu, menu)

        val item: MenuItem? = menu?.findItem(R.id.action_help)
        // The confirm action is always hidden here; help is hidden only when the product has no
        // help text.
        menu?.findItem(R.id.action_confirm)?.isVisible = false

        if (product.helpText == null && item != null) {
            item.isVisible = false
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_help      -> {
                // The help layout uses data binding: title and content are set on the binding, and
                // the dialog shows its root view.
                val dialogView = layoutInflater.inflate(R.layout.dialog_help, null)
                val helpBinding = DialogHelpBinding.bind(dialogView)
                helpBinding.title = product.nameSingleCaps
                helpBinding.content = product.helpText

                val builder = AlertDialog.Builder(this)
                builder.setView(dialogView)
                builder.setPositiveButton("close") { _, _ -> }
                        .create()
                        .show()
                return true
            }
            else                  -> return super.onOptionsItemSelected(item)
        }
    }

    fun selectProductButtonPressed(view: View?) {
        // Display products skip photo selection entirely; the cart item is built straight from the
        // product.
        val displayProductItem = product as? ProductItemBase.DisplayProductItem

        if (displayProductItem != null) {
            app.addCartItem(CartItemBase.withProduct(displayProductItem))
            // clearHistory runs and this activity finishes, so back from the cart does not return
            // here.
            clearHistory()
            startActivity(Intent(this, ShoppingCartActivity::class.java))
            finish()
            return
        }

        if (app.photoLibrary == null) {
            // With no photo library loaded, global objects are cleared and the overlay is shown
            // before permission checks or loading start.
            app.clearGlobalObjects()

            backButtonsEnabled(false)
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // The explanatory dialog appears when shouldShowRequestPermissionRationale returns
                // false; otherwise the request goes out directly.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showMessageOKCancel("You need to allow access to Photos", DialogInterface.OnClickListener { _, _ -> ActivityCompat.requestPermissions(this@ProductDescriptionActivity, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CODE_ASK_PERMISSIONS) })
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CODE_ASK_PERMISSIONS)
                }
            } else {
                // Permission is already held, so loading starts at once and the album screen opens
                // from onPostExecute.
                LoadPhotoLibraryTask().execute()
            }

        } else {
            // With a library already loaded, album selection runs only while backButtonEnabled is
            // true; it is false from a tap until onResume or a denial.
            if (backButtonEnabled) {
                startSelectAlbumActivity()
            }
        }
    }

    /**
     * OK runs the given listener and leaves the overlay up until the permission result arrives;
     * Cancel takes the overlay down.
     */
    private fun showMessageOKCancel(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel") { _, _ -> backButtonsEnabled(true) }
                .create()
                .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_ASK_PERMISSIONS -> {
                run {
                    // An empty grantResults array counts as a denial.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Permission Granted
                        selectProductButtonPressed(null)
                    } else {
                        // Permission Denied
                        Toast.makeText(this, "READ_EXTERNAL_STORAGE Denied", Toast.LENGTH_SHORT).show()
                        backButtonsEnabled(true)
                    }
                }
            }
            else                         -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        }
    }

    /**
     * A cart item that is missing or has no prints is replaced by a new one for this product. A
     * cart item with prints for a different product object (compared by identity) needs
     * confirmation first. The casts to PrintProductItem throw if the product is a display product.
     */
    private fun startSelectAlbumActivity() {
        val cartItem = app.currentCartItem
        if (cartItem == null) {
            Log.d(TAG, "TEST: currentCartItem is null, create new cart item and startActivity")
            app.setCurrentCartItemWithProduct(product as ProductItemBase.PrintProductItem)
        } else if (cartItem.prints.count() == 0) {
            Log.d(TAG, "TEST: user selected other product and no photos were selected, recreate cart item and startActivity")
            app.setCurrentCartItemWithProduct(product as ProductItemBase.PrintProductItem)
        } else if (cartItem.productItem !== product) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(null)
            builder.setMessage("You currently have '" + cartItem.productItem.name + "' selected. Are you sure you want to change to '" + product.name + "'?")
            builder.setNegativeButton("No", null)
            builder.setPositiveButton("Change") { _, _ ->
                changeProductItem(product as ProductItemBase.PrintProductItem)
                // After the swap, this method calls itself so its checks run again against the
                // updated cart item.
                startSelectAlbumActivity()
            }

            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(false)
            // The dialog cannot be dismissed by touch or back, so only No or Change closes it.
            dialog.setCancelable(false)
            dialog.show()
            return
        }

        startActivity(Intent(this, SelectAlbumActivity::class.java))
    }

    private fun changeProductItem(productItem: ProductItemBase.PrintProductItem) {
        // If currentCartItem is null, the safe call yields null and app.currentCartItem is set to
        // null.
        app.currentCartItem = currentCartItem?.withProductItem(productItem)
    }

    /**
     * When false, back presses are ignored and the loaded-library path does not open the album
     * screen.
     */
    private var backButtonEnabled = true

    private fun backButtonsEnabled(buttonsEnabled: Boolean) {
        backButtonEnabled = buttonsEnabled
        // A nullable lookup, so the flag still updates when the layout has no please-wait view.
        val pleaseWaitLayout = findViewById<LinearLayout?>(R.id.pleaseWaitLayout)
        pleaseWaitLayout?.visibility = if (buttonsEnabled) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // While loading or waiting on permission, back presses are dropped rather than queued.
        if (backButtonEnabled) {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        product.webLink
    }

    private inner class LoadPhotoLibraryTask : AsyncTask<Void, Void, Boolean?>() {

        /**
         * The photo library is loaded off the main thread; the returned value is always true and
         * onPostExecute does not use it.
         */
        protected override fun doInBackground(vararg voids: Void?): Boolean? {
            app.loadPhotoLibrary()
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // Runs on the main thread once loading is done; the overlay stays up until onResume
            // re-enables the buttons.
            startSelectAlbumActivity()
        }
    }

    companion object {
        private val TAG = "ProductDescriptionAct"
    }
}
