/*
 * Lists the products of the selected product family in a scrolling list, one image row per
 * product. Tapping a row stores that product as the selected item on productModel and opens the
 * product description screen. As in the photo pager, the adapter is attached in onStart and
 * cleared in onStop, with the list's scroll state kept in state in between.
 */
package com.sytaren.printstudio.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.sytaren.printstudio.ProductModel.ProductFamily
import com.sytaren.printstudio.ProductModel.ProductItemBase
import com.sytaren.printstudio.R

class SelectProductActivity : ImageLoaderBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_product)

        val myToolbar = findViewById<Toolbar>(R.id.selectProductToolbar)
        setSupportActionBar(myToolbar)

        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setTitle("Select A Size")

        // product list view
        findViewById<ListView>(R.id.productListView).isClickable = true
        // The row position indexes the family's products list, the same list the adapter was built
        // from. If no family is selected, the selected item is set to null.
        findViewById<ListView>(R.id.productListView).setOnItemClickListener { adapterView, view, position, id ->
            val selectedProductFamily: ProductFamily? = productModel.getSelectedProductFamily()
            productModel.selectedProductItem = if(selectedProductFamily != null) {
                selectedProductFamily.products?.get(position)
            } else {
                null
            }
            val intent = Intent(this@SelectProductActivity, ProductDescriptionActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onStart() {
        super.onStart()

        // A product family must be selected before this screen starts, or the non-null assertion
        // throws.
        val adapter = ProductAdapter(this@SelectProductActivity, R.layout.product_row, productModel.getSelectedProductFamily()!!.products)
        findViewById<ListView>(R.id.productListView).adapter = adapter

        val savedState = state
        if (savedState != null) {
            findViewById<ListView>(R.id.productListView).onRestoreInstanceState(savedState)
        }
    }

    override fun onStop() {
        super.onStop()

        // The scroll position is saved before the adapter is removed, so it can be restored on the
        // next start.
        state = findViewById<ListView>(R.id.productListView).onSaveInstanceState()
        findViewById<ListView>(R.id.productListView).adapter = null
    }

    private inner class ProductAdapter(context: Context, private val rowResourceId: Int, private val products: ArrayList<ProductItemBase>) : ArrayAdapter<ProductItemBase>(context, rowResourceId, products) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                // A row is inflated only when the list offers no recycled view to reuse.
                convertView = layoutInflater.inflate(rowResourceId, null)
            }
            val imageView = convertView!!.findViewById<ImageView>(R.id.thumbImageView)
            val textView = convertView.findViewById<TextView>(R.id.textView)

            textView.setBackgroundColor(ContextCompat.getColor(this@SelectProductActivity, R.color.orange_color))

            val layoutParams = imageView.layoutParams
            // The image is sized to a 16:9 frame across the display width. For example, a width of
            // 1080 gives 1080 × 9 / 16 = 607.5, which truncates to 607.
            layoutParams.height = (displayWidth.toDouble() * 9 / 16).toInt()
            imageView.layoutParams = layoutParams

            val productItem = products[position]
            textView.text = productItem.nameSelectorTitle
            val imageID = productItem.imageID
            // The tag records which image ID a recycled row last loaded, so the image is reloaded
            // only when the row now shows a different product.
            if (!(imageView.tag != null && imageView.tag as Int == imageID)) {
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                loadPhoto(imageID, imageView)
                imageView.tag = imageID
            }

            return convertView
        }
    }
}
