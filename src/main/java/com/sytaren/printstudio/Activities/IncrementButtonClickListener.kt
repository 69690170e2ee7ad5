/*
 * Raises a print's quantity by one for each click, with no upper limit. It shows the new value in
 * the row's label as "x N" and then has the activity update its image count.
 */
package com.sytaren.printstudio.Activities

import android.view.View
import android.widget.TextView
import com.sytaren.printstudio.Activities.ReviewPhotosActivity.PrintsAdapter
import com.sytaren.printstudio.ShoppingCart.Print

internal class IncrementButtonClickListener(
    private val adapter: PrintsAdapter,
    private val print: Print,
    private val quantityTextView: TextView
): View.OnClickListener {
    override fun onClick(view: View?) {
        // increase the quantity of the current print
        print.quantity += 1
        quantityTextView.text = "x ${print.quantity}"
        adapter.activity.updateImageCount()
    }
}
