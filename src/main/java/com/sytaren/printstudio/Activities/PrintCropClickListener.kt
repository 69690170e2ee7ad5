/*
 * Each click passes the print captured at construction to the owning activity's startCropImage,
 * which starts cropping for that print.
 */
package com.sytaren.printstudio.Activities

import android.view.View
import com.sytaren.printstudio.Activities.ReviewPhotosActivity.PrintsAdapter
import com.sytaren.printstudio.ShoppingCart.Print

internal class PrintCropClickListener(private val adapter: PrintsAdapter, private val print: Print): View.OnClickListener {
    override fun onClick(v: View) {
        adapter.activity.startCropImage(print)
    }
}
