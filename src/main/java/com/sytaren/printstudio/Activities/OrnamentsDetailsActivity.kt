/*
 * Lets the user pick an ornament shape for the first product of the selected product family, then
 * moves on to choosing photo albums. Each shape button tints itself, shows its label, clears the
 * other three, swaps the header image and writes the shape onto the selected product item held in
 * productModel. Continue goes through a storage-permission check and, if needed, a background load
 * of the photo library, with back navigation disabled and a wait panel shown meanwhile. Before the
 * album screen opens, the app's current cart item is created, recreated or, after confirmation,
 * switched to the selected product.
 */
package com.sytaren.printstudio.Activities

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.sytaren.printstudio.ProductModel.OrnamentShapeType
import com.sytaren.printstudio.ProductModel.ProductItemBase
import com.sytaren.printstudio.R

class OrnamentsDetailsActivity : BaseActivity() {
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; any other request
     * code goes to the superclass.
     */
    private val REQUEST_CODE_ASK_PERMISSIONS = 123
    /**
     * Controls both system back and whether a loaded library reopens the album screen; changed
     * only through backButtonsEnabled.
     */
    private var backButtonEnabled = true

    /**
     * Reads from the shared productModel rather than a local copy, so every listener sees the same
     * item.
     */
    private fun getCurrentProductInCart(): ProductItemBase? = productModel.selectedProductItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ornament_details)
        val toolbar = findViewById<Toolbar>(R.id.ornamentDetailsToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Requires a selected family with at least one product: a null family throws at !! and an
        // empty product list makes first() throw NoSuchElementException.
        val ornamentsFamily = productModel.getSelectedProductFamily()!!
        var currentProductInCart = ornamentsFamily.products.first()
        productModel.selectedProductItem = currentProductInCart
        // Re-read through productModel so later shape writes go to the item the model now holds.
        currentProductInCart = getCurrentProductInCart()!!

        // Circle is the starting shape, matching the header image and the red circle tint set
        // below.
        currentProductInCart.ornamentShapeType = OrnamentShapeType.Circle
        val headerImageView = findViewById<ImageView>(R.id.ornamentsHeaderImageView)
        headerImageView.setImageResource(R.drawable.ornaments_circle)

        val brandRedTintColor = ContextCompat.getColor(this, R.color.BrandRed)
        val clearTintColor = ContextCompat.getColor(this, R.color.clear_color)

        val circleButton = findViewById<ImageButton>(R.id.ornamentCircleButton)
        circleButton.setColorFilter(brandRedTintColor)
        // Hides the labels of the three unselected shapes so at start only the circle label can
        // show.
        for (textview in arrayOf(findViewById<TextView>(R.id.heartTextView),
                findViewById(R.id.hexagonTextView), findViewById(R.id.starTextView))) {
            textview.visibility = View.INVISIBLE
        }

        // Each shape listener follows the same steps for its own shape: show its label, tint its
        // button red, set its header image, clear the other three buttons' tint, hide the other
        // three labels, then record the shape. For example, tapping heart after circle leaves only
        // the heart button red and only the heart label visible.
        circleButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val textView = findViewById<TextView>(R.id.circleTextView)
                textView.visibility = View.VISIBLE

                val ornamentCircleButton = findViewById<ImageButton>(R.id.ornamentCircleButton)
                ornamentCircleButton.setColorFilter(brandRedTintColor)

                val headerImageView = findViewById<ImageView>(R.id.ornamentsHeaderImageView)
                headerImageView.setImageResource(R.drawable.ornaments_circle)

                for (button in arrayOf(findViewById<ImageButton>(R.id.ornamentHeartButton),
                        findViewById(R.id.ornamentHexagonButton), findViewById(R.id.ornamentStarButton))) {
                    button.setColorFilter(clearTintColor)
                }

                for (view in arrayOf(findViewById<TextView>(R.id.heartTextView),
                        findViewById(R.id.hexagonTextView), findViewById(R.id.starTextView))) {
                    view.visibility = View.INVISIBLE
                }

                // Looked up on each tap, so the shape lands on whatever item productModel holds at
                // that moment; a null selection throws here.
                val productItem = getCurrentProductInCart()!!
                productItem.ornamentShapeType = OrnamentShapeType.Circle
            }
        })

        val heartButton = findViewById<ImageButton>(R.id.ornamentHeartButton)
        // Same steps as the circle listener, for the heart shape.
        heartButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val textView = findViewById<TextView>(R.id.heartTextView)
                textView.visibility = View.VISIBLE

                val ornamentHeartButton = findViewById<ImageButton>(R.id.ornamentHeartButton)
                ornamentHeartButton.setColorFilter(brandRedTintColor)

                val headerImageView = findViewById<ImageView>(R.id.ornamentsHeaderImageView)
                headerImageView.setImageResource(R.drawable.ornaments_heart)

                for (button in arrayOf(findViewById<ImageButton>(R.id.ornamentCircleButton),
                        findViewById(R.id.ornamentHexagonButton), findViewById(R.id.ornamentStarButton))) {
                    button.setColorFilter(clearTintColor)
                }

                for (view in arrayOf(findViewById<TextView>(R.id.circleTextView),
                        findViewById(R.id.hexagonTextView), findViewById(R.id.starTextView))) {
                    view.visibility = View.INVISIBLE
                }

                val productItem = getCurrentProductInCart()!!
                productItem.ornamentShapeType = OrnamentShapeType.Heart
            }
        })

        val hexagonButton = findViewById<ImageButton>(R.id.ornamentHexagonButton)
        // Same steps as the circle listener, for the hexagon shape.
        hexagonButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val textView = findViewById<TextView>(R.id.hexagonTextView)
                textView.visibility = View.VISIBLE

                val ornamentHexagonButton = findViewById<ImageButton>(R.id.ornamentHexagonButton)
                ornamentHexagonButton.setColorFilter(brandRedTintColor)

                val headerImageView = findViewById<ImageView>(R.id.ornamentsHeaderImageView)
                headerImageView.setImageResource(R.drawable.ornaments_hexagon)

                for (button in arrayOf(findViewById<ImageButton>(R.id.ornamentCircleButton),
                        findViewById(R.id.ornamentHeartButton), findViewById(R.id.ornamentStarButton))) {
                    button.setColorFilter(clearTintColor)
                }

                for (view in arrayOf(findViewById<TextView>(R.id.circleTextView),
                        findViewById(R.id.heartTextView), findViewById(R.id.starTextView))) {
                    view.visibility = View.INVISIBLE
                }

                val productItem = getCurrentProductInCart()!!
                productItem.ornamentShapeType = OrnamentShapeType.Hexagon
            }
        })

        val starButton = findViewById<ImageButton>(R.id.ornamentStarButton)
        // Same steps as the circle listener, for the star shape.
        starButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val textView = findViewById<TextView>(R.id.starTextView)
                textView.visibility = View.VISIBLE

                val ornamentStarButton = findViewById<ImageButton>(R.id.ornamentStarButton)
                ornamentStarButton.setColorFilter(brandRedTintColor)

                val headerImageView = findViewById<ImageView>(R.id.ornamentsHeaderImageView)
                headerImageView.setImageResource(R.drawable.ornaments_star)

                for (button in arrayOf(findViewById<ImageButton>(R.id.ornamentCircleButton),
                        findViewById(R.id.ornamentHeartButton), findViewById(R.id.ornamentHexagonButton))) {
                    button.setColorFilter(clearTintColor)
                }

                for (view in arrayOf(findViewById<TextView>(R.id.circleTextView),
                        findViewById(R.id.heartTextView), findViewById(R.id.hexagonTextView))) {
                    view.visibility = View.INVISIBLE
                }

                val productItem = getCurrentProductInCart()!!
                productItem.ornamentShapeType = OrnamentShapeType.Star
            }
        })


        val continueButton = findViewById<Button>(R.id.continueButtonOrnaments)
        continueButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Continue always takes the photo-album path; the view argument plays no part
                // there.
                showPhotoAlbums(null)
            }
        })
    }

    /**
     * Three outcomes: with no photo library and no storage permission, permission is requested;
     * with no library but permission granted, a background load starts; with a loaded library, the
     * album screen opens directly.
     */
    private fun showPhotoAlbums(v: View?) {
        if (app.photoLibrary == null) {
            app.clearGlobalObjects()
            // Back is disabled and the wait panel shown from here on, covering both the permission
            // request and the library load.
            backButtonsEnabled(false)
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    // Explain first; the permission is requested once the user confirms.
                    showMessageOKCancel("You need to allow access to Photos",
                            DialogInterface.OnClickListener { _, _ ->
                                ActivityCompat.requestPermissions(this@OrnamentsDetailsActivity,
                                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                        REQUEST_CODE_ASK_PERMISSIONS)
                            })


                } else {
                    // In this branch the request goes out at once, without the explanatory dialog.
                    ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            REQUEST_CODE_ASK_PERMISSIONS)

                    // REQUEST_CODE_ASK_PERMISSIONS is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }
            } else {
                // Permission already granted: the library loads off the main thread, and
                // LoadPhotoLibraryTask opens the album screen when done.
                LoadPhotoLibraryTask().execute()
            }
        } else if (backButtonEnabled) {
            // Library already loaded: the album screen opens, but only while back navigation is
            // enabled.
            startSelectAlbumActivity()
        }
    }

    /**
     * Cancel gives the screen back: the wait panel goes and back works again.
     */
    private fun showMessageOKCancel(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel") { _, _ -> backButtonsEnabled(true) }
                .create()
                .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_ASK_PERMISSIONS -> {
                // Received permission result for READ_EXTERNAL_STORAGE permission.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoAlbums(null)
                } else {
                    Toast.makeText(this, "READ_EXTERNAL_STORAGE Denied",
                            Toast.LENGTH_SHORT).show()
                    backButtonsEnabled(true)
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Runs app.loadPhotoLibrary on a background thread, then on the main thread moves on to the
     * cart checks and the album screen; the result is always true.
     */
    private inner class LoadPhotoLibraryTask : AsyncTask<Void, Void, Boolean>() {
        override fun doInBackground(vararg params: Void?): Boolean? {
            app.loadPhotoLibrary()
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)

            // onPostExecute runs on the main thread, so this may safely show a dialog or start an
            // activity.
            startSelectAlbumActivity()
        }
    }

    private fun startSelectAlbumActivity() {
        // With no selected product item, nothing happens.
        getCurrentProductInCart() ?: return

        // Settles the cart item before navigating: with none, one is created for the selected
        // product; one with zero prints is replaced outright; one with prints for a different
        // product needs confirmation first; otherwise the existing item is kept.
        val currentCartItem = app.getCurrentCartItem()
        if (currentCartItem == null) {
            Log.d("BaseActivity", "TEST: currentCartItem is null, create new cart item and startActivity")
            // The cast requires the selected item to be a PrintProductItem; any other subtype
            // throws ClassCastException.
            app.setCurrentCartItemWithProduct(getCurrentProductInCart()!! as ProductItemBase.PrintProductItem)
        } else if (currentCartItem.prints.size == 0) {
            Log.d("BaseActivity", "TEST: user selected other product and no photos were selected, recreate cart item and startActivity")
            app.setCurrentCartItemWithProduct(getCurrentProductInCart()!! as ProductItemBase.PrintProductItem)
        } else if (currentCartItem.productItem != getCurrentProductInCart()) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(null)
            builder.setMessage("You currently have '" + currentCartItem.productItem.name + "' selected. Are you sure you want to change to '" + getCurrentProductInCart()!!.name + "'?")
            builder.setNegativeButton("No", null)
            // Change swaps the product on the existing cart item, then re-runs this method against
            // the updated cart item. For example, with 3 prints for product A in the cart and B
            // selected, this dialog appears; No leaves A in place and stays on this screen.
            builder.setPositiveButton("Change", DialogInterface.OnClickListener { dialog, which ->
                changeProductItem(getCurrentProductInCart()!! as ProductItemBase.PrintProductItem)
                startSelectAlbumActivity()
            })
            val alert = builder.create()
            // Neither back nor an outside touch dismisses it, so the user must pick No or Change.
            alert.setCanceledOnTouchOutside(false)
            alert.setCancelable(false)
            alert.show()
            // Returning here means the album screen opens only from the Change path.
            return
        }

        val selectAlbumIntent = Intent(this, SelectAlbumActivity::class.java)
        startActivity(selectAlbumIntent)
    }

    private fun changeProductItem(productItem: ProductItemBase.PrintProductItem) {
        val currentCartItem = this.currentCartItem
        // Because of ?., a null cart item makes the app's current cart item null.
        app.setCurrentCartItem(currentCartItem?.withProductItem(productItem))
    }

    /**
     * Keeps the Up arrow, the back flag and the please-wait panel in step with one another.
     */
    private fun backButtonsEnabled(isEnabled: Boolean) {
        // Now allow back button to become enabled or disabled based on photos being loading or not
        supportActionBar?.setDisplayHomeAsUpEnabled(isEnabled)
        backButtonEnabled = isEnabled

        val pleaseWait = findViewById<LinearLayout>(R.id.pleaseWaitLayout)
        // The null check lets this run on layouts without the wait panel.
        if (pleaseWait != null) {
            pleaseWait.visibility = if (isEnabled) View.GONE else View.VISIBLE
        }
    }

    /**
     * Coming back to this screen (from the album screen or the permission prompt) turns back and
     * Continue on again.
     */
    override fun onResume() {
        super.onResume()
        backButtonsEnabled(true)
    }

    override fun onBackPressed() {
        // While disabled, system back is ignored, so the user cannot leave during loading.
        if (backButtonEnabled) {
            super.onBackPressed()
        }
    }
}
