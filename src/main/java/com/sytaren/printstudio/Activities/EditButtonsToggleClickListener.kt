/*
 * Flips the activity's showEditButtons flag and applies the matching visibility to the crop,
 * ornament, decrement and delete controls of the rows now on screen. The chosen value is also
 * stored in the shared IntRef, so any holder of that reference sees the current visibility.
 */
package com.sytaren.printstudio.Activities

import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.sytaren.printstudio.Activities.ReviewPhotosActivity.PrintsAdapter
import com.sytaren.printstudio.R
import kotlin.jvm.internal.Ref

internal class EditButtonsToggleClickListener(private val adapter: PrintsAdapter, private val visibility: Ref.IntRef):
    View.OnClickListener {
    override fun onClick(v: View?) {

        val listView = adapter.activity.findViewById<ListView>(R.id.printListView)
        val firstVisiblePosition = listView.firstVisiblePosition
        val lastVisiblePosition = listView.lastVisiblePosition
        // The flag is flipped before the visibility is chosen, so a click while hidden gives
        // VISIBLE and a click while shown gives INVISIBLE.
        adapter.activity.showEditButtons = !adapter.activity.showEditButtons
        visibility.element = if (adapter.activity.showEditButtons) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        // apply the new visibility to the edit controls of every row currently on screen
        for (i in firstVisiblePosition..lastVisiblePosition) {
            // ListView children are counted from the first visible row, not from the adapter
            // position; with rows 5 to 8 on screen, row 7 is child 2.
            val position = i - firstVisiblePosition
            if (position >= 0) {
                // A position at or past childCount has no attached view, so it is logged instead
                // of read.
                if (position < adapter.activity.findViewById<ListView>(R.id.printListView).childCount) {
                    val view = adapter.activity.findViewById<ListView>(R.id.printListView).getChildAt(position)
                    // The as? casts leave a control untouched when a row lacks it or it has
                    // another type.
                    val cropButton = view.findViewById<View>(R.id.cropButton) as? ImageButton
                    val ornamentOptionsButton = view.findViewById<View>(R.id.ornamentOptionsButton) as? ImageButton
                    val decrementButton = view.findViewById<View>(R.id.decrementButton) as? ImageButton
                    val deleteButton = view.findViewById<View>(R.id.deleteButton) as? TextView

                    cropButton?.visibility = visibility.element
                    ornamentOptionsButton?.visibility = visibility.element
                    decrementButton?.visibility = visibility.element
                    deleteButton?.visibility = visibility.element
                } else {
                    Log.w("ReviewPhotosActivity", "Unable to get view for desired position, because it's not being displayed on screen.")
                }
            } else {
                Log.w("ReviewPhotosActivity", "Unable to get view for desired position, because it's not being displayed on screen.")
            }
        }
    }
}
