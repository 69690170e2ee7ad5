package com.sytaren.printstudio.Activities

import android.view.View
import android.widget.TextView
import com.sytaren.printstudio.Activities.ReviewPhotosActivity.PrintsAdapter
import com.sytaren.printstudio.ShoppingCart.Print

/**
 * Same rule as DecrementQuantityClickListener: stop at 1 and offer deletion rather than going to
 * 0.
 */
internal class DecrementButtonClickListener(
    private val adapter: PrintsAdapter,
    private val print: Print,
    private val quantityTextView: TextView
): View.OnClickListener {
    override fun onClick(view: View?) {
        if (print.quantity > 1) {
            print.quantity -= 1
            quantityTextView.text = "x ${print.quantity}"
            adapter.activity.updateImageCount()
        } else if (print.quantity == 1) {
            // If the quantity is 1 and the button is pressed again, ask whether to delete the print.
            adapter.activity.showDeletePrintAlertDialogForPrint(print)
        }
    }
}
