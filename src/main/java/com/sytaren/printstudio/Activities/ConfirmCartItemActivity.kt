/*
 * Shows the cart item being assembled, with its count, product name and total price, and on
 * confirmation either commits edits or adds the item before opening the shopping cart. It relies
 * on currentCartItem and inEditMode from BaseActivity, so a current item must be set before this
 * screen starts. The product image is decoded in onResume and released in onStop, so the large
 * bitmap is held only while the screen is visible.
 */
package com.sytaren.printstudio.Activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.sytaren.printstudio.R
import com.sytaren.printstudio.Util.BitmapUtil
import com.sytaren.printstudio.Util.CartSaverLoader

class ConfirmCartItemActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_cart_item)

        val totalPriceTextView = findViewById<TextView>(R.id.totalPriceTextView)
        val productDescriptionTextView = findViewById<TextView>(R.id.productDescriptionTextView)
        val selectProductButton = findViewById<Button>(R.id.selectProductButton)

        val numPhysicalItems = currentCartItem!!.numPhysicalItems
        val priceString = currentCartItem!!.price.toString()
        // Picks the plural name when there is more than one physical item, so 3 gives the plural
        // caps name and 1 gives the singular.
        val productDescription = with(currentCartItem!!) {
            if (numPhysicalItems > 1) productItem.nameCaps else productItem.nameSingleCaps
        }

        productDescriptionTextView.text = "$numPhysicalItems $productDescription"
        totalPriceTextView.text = "= $priceString"

        // Only the label changes here; checkoutButtonPressed chooses the action from the same
        // flag.
        if (inEditMode)
            selectProductButton.text = "Update Cart Item"

    }

    override fun onResume() {
        super.onResume()
        val productImage = currentCartItem!!.productItem.productType.confirmImage
        // Sampled down to the display size to limit memory, and decoded in onResume so the image
        // returns after onStop cleared it.
        val bitmap = BitmapUtil.decodeSampledBitmapFromResource(resources,
                productImage, displayWidth, displayHeight)
        findViewById<ImageView>(R.id.imageView).setImageBitmap(bitmap)
        findViewById<ImageView>(R.id.imageView).scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun onStop() {
        super.onStop()
        findViewById<ImageView>(R.id.imageView).setImageBitmap(null)
    }

    public fun checkoutButtonPressed(view: View) {
        // Edit mode commits the changes and saves the cart; otherwise the item is added through
        // the app. In both cases the current item is cleared and history reset before the cart
        // opens.
        if (inEditMode) {
            shoppingCart.confirmEditableCartItemChanges()
            CartSaverLoader.save(this, shoppingCart)
        } else {
            app.addCartItem(currentCartItem!!)
        }
        app.currentCartItem = null
        clearHistory()
        startActivity(Intent(this@ConfirmCartItemActivity, ShoppingCartActivity::class.java))
    }
}
