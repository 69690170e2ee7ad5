/*
 * Shows the cart's items in a list, lets the user change quantities, remove or edit items, and
 * then go on to shipping or back to shopping. onCreate sets up the toolbar and sends one
 * checkout-step-1 screen hit that lists every cart product. onStart attaches a fresh adapter over
 * shoppingCart.cartItems and restores the saved scroll state, while onStop saves that state and
 * detaches the adapter, so the two must stay paired. Each row's plus and minus buttons change its
 * item's quantity in place and call update(), which refreshes the title count and the checkout
 * button. Removing an item's last unit goes through a confirmation dialog.
 */
package com.sytaren.printstudio.Activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.google.android.agera.Updatable
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.ecommerce.ProductAction
import com.sytaren.printstudio.ProductModel.ProductFamily
import com.sytaren.printstudio.R
import com.sytaren.printstudio.ShoppingCart.CartItemBase
import com.sytaren.printstudio.ShoppingCart.PrintsCartItem
import com.sytaren.printstudio.Util.CartSaverLoader

class ShoppingCartActivity : ImageLoaderBaseActivity(false), Updatable {

    /**
     * Looked up on every access rather than cached, so it is only valid after setContentView in
     * onCreate.
     */
    private val cartItemsListView: ListView
        get() = findViewById(R.id.cartItemsListView)

    private val checkoutButton: Button
        get() = findViewById(R.id.checkoutButton)

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_cart)

        val toolbar = findViewById<Toolbar>(R.id.cartToolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }
        // Replaces the default up arrow with a cross; onOptionsItemSelected handles the tap as a
        // close.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_cross)

        cartItemsListView.isClickable = false

        // Called only from onCreate, so returning to this screen from shipping sends no second
        // checkout hit.
        sendTrackingInfo()
    }

    private fun sendTrackingInfo() {
        // Step 1 of the checkout funnel; every cart item is added as a product so the hit carries
        // the whole cart.
        val action = ProductAction(ProductAction.ACTION_CHECKOUT).setCheckoutStep(1)
        val builder = HitBuilders.ScreenViewBuilder().setProductAction(action)
        for (cartItem in shoppingCart.cartItems) {
            builder.addProduct(cartItem.toEcommerceProduct())
        }

        appTracker.setScreenName(javaClass.simpleName)
        appTracker.send(builder.build())
    }

    /**
     * Called from onStart, after each quantity change and after a deletion; for example, three
     * items give the title "Cart (3)", and zero items disable checkout.
     */
    override fun update() {
        val numCartItems = shoppingCart.getNumCartItems()
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.title = "Cart (" + numCartItems + ")"
        }

        checkoutButton.isEnabled = numCartItems > 0
    }

    override fun onStart() {
        super.onStart()

        // For a reminder launch, the seen and click events are sent together and the pending
        // reminder is cancelled; any other launch defaults the flag to false.
        if (intent.getBooleanExtra(FROM_REMINDER_KEY, false)) {
            appTracker.send(HitBuilders.EventBuilder().setCategory("cart").setAction("seenReminder").build())
            appTracker.send(HitBuilders.EventBuilder().setCategory("cart").setAction("clickReminder").build())
            app.cancelCartReminder()
            // Sent once: a later start of this screen is not a reminder launch.
            intent.removeExtra(FROM_REMINDER_KEY)
        }

        // A new adapter is built on every start because onStop clears it; it is set before
        // restoring state so the saved position applies to a filled list.
        val shoppingCartAdapter = ShoppingCartAdapter(this, R.layout.row_shopping_cart, shoppingCart.cartItems)
        cartItemsListView.adapter = shoppingCartAdapter

        if (state != null) {
            cartItemsListView.onRestoreInstanceState(state)
        }

        update()
    }

    override fun onStop() {
        super.onStop()

        // Saved before the adapter is detached, while the list still holds its rows.
        state = cartItemsListView.onSaveInstanceState()
        cartItemsListView.adapter = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            finish()
            // Same slide-down exit as shopMoreButtonPressed, run after finish so it replaces the
            // closing animation.
            overridePendingTransition(R.animator.slide_from_top, R.animator.slide_to_bottom)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun checkoutButtonPressed(view: View) {
        val shippingRedirectIntent = Intent(this, ShippingActivity::class.java)
        startActivity(shippingRedirectIntent)
    }

    fun shopMoreButtonPressed(view: View) {
        finish()
        overridePendingTransition(R.animator.slide_from_top, R.animator.slide_to_bottom)
    }

    fun showDeleteCartItemAlertDialogForCartItem(cartItem: CartItemBase) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Remove from order?")

        // After removal through app, the adapter is notified so the list redraws from cartItems,
        // then the title and checkout button are refreshed.
        builder.setPositiveButton("OK") { dialog, which ->
            app.removeCartItem(cartItem)
            (cartItemsListView.adapter as ShoppingCartAdapter)
                    .notifyDataSetChanged()
            update()
        }
        builder.setNegativeButton("Cancel") { dialog, which ->
            //do nothing
        }
        builder.create().show()
    }

    /**
     * Binds each cart item to a row and wires the row's buttons straight to that item, so quantity
     * edits mutate the item objects held in the list.
     */
    internal inner class ShoppingCartAdapter(context: Context, private val rowResourceId: Int, private val cartItems: ArrayList<CartItemBase>) : ArrayAdapter<CartItemBase>(context, rowResourceId, cartItems) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var row: View? = convertView
            // Rows are inflated without a parent and painted white only when first created;
            // recycled rows keep their background.
            if (row == null) {
                row = layoutInflater.inflate(rowResourceId, null)
                row!!.setBackgroundColor(ContextCompat.getColor(this@ShoppingCartActivity, R.color.white_color))
            }

            val cartItemImageView = row!!.findViewById<View>(R.id.cartItemImageView) as ImageView
            val productNameTextView = row.findViewById<View>(R.id.nameTextView) as TextView
            val productQuantityTextView = row.findViewById<View>(R.id.productQuantityTextView) as TextView
            val productPriceTextView = row.findViewById<View>(R.id.productPriceTextView) as TextView
            val quantityTextView = row.findViewById<View>(R.id.quantityTextView) as TextView

            var params = cartItemImageView.layoutParams
            // Image height is 9/16 of displayWidth; for example, 1080 gives 607.5, truncated to
            // 607.
            params.height = (displayWidth * 9.0 / 16.0).toInt()
            cartItemImageView.layoutParams = params

            val cartItem = cartItems[position]
            productNameTextView.text = cartItem.productItem.name.toUpperCase()

            val numItems = cartItem.numPhysicalItems
            // Chooses the plural label above one physical item; for example, 1 uses
            // getNameShortSingle and 4 uses getNameShortCaps.
            productQuantityTextView.text = numItems.toString() +
                    " " +
                    (if (numItems > 1) cartItem.productItem.productFamily.nameShortCaps else cartItem.productItem.productFamily.nameShortSingle)

            // Photobook rows overwrite that text with the selected photo count, which relies on
            // such items being PrintsCartItem.
            if (cartItem.productItem.productFamily.productFamilyCategory === ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_PHOTOBOOKS) {
                productQuantityTextView.text = (cartItem as PrintsCartItem).numSelectedPhotos.toString() + " PHOTOS"
            }

            productPriceTextView.text = cartItem.price.toString()
            quantityTextView.text = "x " + cartItem.quantity

            val itemImageId = cartItem.productItem.imageID

            // The tag holds the image id already loaded into a recycled row
            if (cartItemImageView.getTag() != null) {
                // If the recycled row already shows this image id, the load is skipped; otherwise
                // the new image loads and the tag stores its id.
                val tag = cartItemImageView.getTag() as Int
                if (tag != itemImageId) {
                    cartItemImageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    loadPhoto(itemImageId, cartItemImageView)
                    cartItemImageView.setTag(itemImageId)
                }
            } else {
                cartItemImageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
                loadPhoto(itemImageId, cartItemImageView)
                cartItemImageView.setTag(itemImageId)
            }

            val deleteCartItemButton = row.findViewById<View>(R.id.minusButton) as ImageButton
            val addCartItemButton = row.findViewById<View>(R.id.plusButton) as ImageButton
            val editButton = row.findViewById<View>(R.id.editButton) as Button

            // Listeners are reassigned on every bind, so a recycled row always acts on its current
            // item.
            deleteCartItemButton.setOnClickListener {
                // Above one unit the quantity just drops; at exactly one a dialog decides removal;
                // at zero or below the tap does nothing.
                if (cartItem.quantity > 1) {
                    cartItem.quantity = cartItem.quantity - 1
                    quantityTextView.text = "x " + cartItem.quantity
                    productPriceTextView.text = cartItem.price.toString()
                    CartSaverLoader.save(this@ShoppingCartActivity, shoppingCart)
                    update()
                } else if (cartItem.quantity == 1) {
                    showDeleteCartItemAlertDialogForCartItem(cartItem)
                }
            }

            addCartItemButton.setOnClickListener {
                // Each tap adds one unit with no cap in this code.
                cartItem.quantity = cartItem.quantity + 1
                quantityTextView.text = "x " + cartItem.quantity
                productPriceTextView.text = cartItem.price.toString()
                CartSaverLoader.save(this@ShoppingCartActivity, shoppingCart)
                update()
            }

            if (cartItem is PrintsCartItem) {
                editButton.visibility = View.VISIBLE
                editButton.setOnClickListener {
                    // The item is marked editable on the shared cart before album selection opens.
                    shoppingCart.setEditableCartItem(cartItem)
                    val selectAlbumRedirectIntent = Intent(this@ShoppingCartActivity, SelectAlbumActivity::class.java)
                    startActivity(selectAlbumRedirectIntent)
                }
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so rows stay aligned.
                editButton.visibility = View.INVISIBLE
            }
            return row
        }
    }

    companion object {

        /**
         * Intent extra read in onStart to tell reminder launches apart from other launches.
         */
        const val FROM_REMINDER_KEY = "FROM_REMINDER"
    }
}
