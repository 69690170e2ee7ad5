/*
 * Each click adds one to the print's quantity, with no upper limit. It writes the new value into
 * the row's "x N" label and asks the activity to update its image count.
 */
package com.sytaren.printstudio.Activities

import android.view.View
import android.widget.TextView
import com.sytaren.printstudio.Activities.ReviewPhotosActivity.PrintsAdapter
import com.sytaren.printstudio.ShoppingCart.Print

internal class IncrementQuantityClickListener(private val adapter: PrintsAdapter, private val print: Print, private val quantityTextView: TextView): View.OnClickListener {
    override fun onClick(v: View) {
        // increase the quantity of the current print
        print.quantity++
        quantityTextView.text = "x ${print.quantity}"
        adapter.activity.updateImageCount()
    }
}
