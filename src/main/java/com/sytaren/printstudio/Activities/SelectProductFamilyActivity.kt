/*
 * Shows the list of product families and sends a tap to the next screen: the description of a
 * single product, a family-level description, or a product picker. onCreate also reads a view
 * intent whose data ends in a product id. When productModel finds that id, it records the item as
 * selected and opens the description screen at once, but still wires up the list behind it. The
 * list adapter is attached in onStart and detached in onStop, and the list's scroll state is saved
 * through setState and restored from getState so the position survives. Choices reach later
 * screens only through productModel fields, not intent extras.
 */
package com.sytaren.printstudio.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.sytaren.printstudio.ProductModel.ProductFamily
import com.sytaren.printstudio.ProductModel.ProductItemBase
import com.sytaren.printstudio.R

class SelectProductFamilyActivity : ImageLoaderBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_product)

        var toolbar = findViewById<Toolbar>(R.id.selectProductToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Products"

        var intent = getIntent()
        // A null result, which every ordinary launch gives, skips the jump straight to the
        // description screen.
        var productItem = getProductFromIntent(intent)

        // If came from universal URL then setup up product item and start product description activity
        if (productItem != null) {
            productModel.selectedProductItem = productItem
            val descriptionIntent = Intent(this@SelectProductFamilyActivity, ProductDescriptionActivity::class.java)
            startActivity(descriptionIntent)
        }

        findViewById<ListView>(R.id.productListView).isClickable = true
        // The row position indexes productModel.productFamilies directly, which only lines up
        // because onStart builds the adapter over that same list.
        findViewById<ListView>(R.id.productListView).onItemClickListener = object : android.widget.AdapterView.OnItemClickListener {
            override fun onItemClick(parent: android.widget.AdapterView<*>, view: android.view.View, pos: Int, id: Long) {
                val productFamily = productModel.productFamilies[pos]
                val familyType = productFamily.productFamilyType
                productModel.setSelectedProductFamily(productFamily)
                var intent: Intent

                // If family only has one product then don't bother having user select the product
                if (productFamily.products.size == 1 && familyType != ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS) {
                    productModel.selectedProductItem = productFamily.products[0]
                    intent = Intent(this@SelectProductFamilyActivity, ProductDescriptionActivity::class.java)
                }
                else {
                    // Metal, wood and ornament families with several products get a family
                    // description first; every other family opens the product picker.
                    when (familyType) {
                        ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_METAL_PRINTS,
                        ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_WOOD_PRINTS,
                        ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS -> {
                            intent = Intent(this@SelectProductFamilyActivity, ProductFamilyDescriptionActivity::class.java)
                        }
                        else -> {
                            intent = Intent(this@SelectProductFamilyActivity, SelectProductActivity::class.java)
                        }
                    }
                }
                startActivity(intent)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // A new adapter is built on every start over the current productModel.productFamilies, so
        // list changes made while stopped are shown.
        val productFamilyAdapter = ProductFamilyAdapter(this@SelectProductFamilyActivity, R.layout.product_row, productModel.productFamilies)
        findViewById<ListView>(R.id.productListView).adapter = productFamilyAdapter
        // Restoring after the adapter is set lets the saved scroll position apply to populated
        // rows.
        if (state != null) {
            findViewById<ListView>(R.id.productListView).onRestoreInstanceState(state)
        }
    }

    override fun onStop() {
        super.onStop()
        // The state is saved before the adapter is cleared so it captures the populated list's
        // position.
        state = findViewById<ListView>(R.id.productListView).onSaveInstanceState()
        findViewById<ListView>(R.id.productListView).adapter = null
    }

    // For custom list view
    private inner class ProductFamilyAdapter(context: Context, private val rowResourceId: Int, private val productFamilies: ArrayList<ProductFamily>) : ArrayAdapter<ProductFamily>(context, rowResourceId, productFamilies) {

        /**
         * Reuses the recycled row when one is given, otherwise inflates rowResourceId.
         */
        override fun getView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View {
            var convertView = convertView
            if (convertView == null) convertView = layoutInflater.inflate(rowResourceId, null)
            var thumbImageView = convertView!!.findViewById<ImageView>(R.id.thumbImageView)
            var textView = convertView.findViewById<TextView>(R.id.textView)

            val layoutParams = thumbImageView.getLayoutParams()
            // A height of 9/16 of the display width gives a 16:9 thumbnail; a width of 1080 gives
            // 9*1080/16 = 607.5, truncated to 607.
            var thumbHeight = (9.0 * displayWidth.toDouble() / 16.0).toInt()
            layoutParams.height = thumbHeight
            thumbImageView.layoutParams = layoutParams

            val productFamily = productFamilies[position]
            textView.text = productFamily.name
            val imageID = productFamily.imageID

            // The tag holds the imageID last loaded into this ImageView, so a recycled row already
            // showing the same image skips reloading. The cast assumes the tag is only ever set to
            // an Int here.
            if (thumbImageView.tag != null && (thumbImageView.tag as Int) == imageID) return convertView
            thumbImageView.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
            loadPhoto(imageID, thumbImageView)
            thumbImageView.tag = imageID
            return convertView
        }
    }

    private fun getProductFromIntent(intent: Intent) : ProductItemBase? {
        var foundProduct: ProductItemBase? = null
        val action = intent.action
        val data = intent.dataString
        if (Intent.ACTION_VIEW == action && data != null) {
            // The id is everything after the last slash; with no slash, lastIndexOf gives -1, so
            // the start is 0 and the whole data string is used.
            var startpos = data.lastIndexOf("/") + 1
            val productPrintId = data.substring(startpos)
            foundProduct = productModel.findProductById(productPrintId)
        }
        return foundProduct
    }
}
