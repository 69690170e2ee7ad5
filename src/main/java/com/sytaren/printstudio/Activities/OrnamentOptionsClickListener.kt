/*
 * Stores this row's index as the activity's editingIndexPath and swaps the row's button to the
 * close icon. It then opens the ornament options popup, anchored to the clicked view.
 */
package com.sytaren.printstudio.Activities

import android.view.View
import android.widget.ImageButton
import com.sytaren.printstudio.Activities.ReviewPhotosActivity.PrintsAdapter
import com.sytaren.printstudio.R

internal class OrnamentOptionsClickListener(private val adapter: PrintsAdapter, private val index: Int, private val ornamentOptionsButton: ImageButton): View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.activity.editingIndexPath = index
        ornamentOptionsButton.setImageDrawable(adapter.context.getDrawable(R.drawable.icon_close))
        adapter.activity.showOrnamentOptionsPopupFromView(adapter.activity, v!!)
    }
}
