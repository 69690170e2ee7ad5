package com.sytaren.printstudio.Activities

import android.view.View
import android.widget.TextView
import com.sytaren.printstudio.Activities.ReviewPhotosActivity.PrintsAdapter
import com.sytaren.printstudio.ShoppingCart.Print

/**
 * Quantity never drops below 1 here; a tap at 1 asks whether to delete the print instead.
 */
internal class DecrementQuantityClickListener(private val adapter: PrintsAdapter, private val print: Print, private val quantityTextView: TextView): View.OnClickListener {
    override fun onClick(view: View?) {
        if (print.quantity > 1) {
            print.quantity--
            quantityTextView.text = "x ${print.quantity}"
            // The total is only refreshed when the quantity actually changed; the delete prompt
            // path leaves it alone.
            adapter.activity.updateImageCount()
        } else if (print.quantity == 1) {
            // If the quantity is 1 and the button is pressed again, ask whether to delete the print.
            adapter.activity.showDeletePrintAlertDialogForPrint(print)
        }
    }
}
