/*
 * Sends the user to the right review screen for a cart item, based on the item's review action.
 * For the duplicate actions it first shows a confirmation dialog, and only the positive button
 * opens the review screen. The activity that is passed in is used both to start the screens and to
 * own the dialogs.
 */
package com.sytaren.printstudio.Classes

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent

import com.sytaren.printstudio.Activities.ReviewPhotoBooksActivity
import com.sytaren.printstudio.Activities.ReviewPhotosActivity
import com.sytaren.printstudio.Activities.ReviewPhotostripsActivity
import com.sytaren.printstudio.Activities.ReviewPosterActivity
import com.sytaren.printstudio.ShoppingCart.PhotostripsCartItem
import com.sytaren.printstudio.ShoppingCart.PrintsCartItem

class CartActionInterface(val activity: Activity, val cartItem: PrintsCartItem) {
    fun review() {
        // The generic and poster actions start their screens directly, and the photo strip and
        // photobook actions use the shared helpers; each duplicate action only shows a dialog, so
        // nothing opens until the user picks Continue.
        when (cartItem.reviewAction) {
            PrintsCartItem.ReviewAction.REVIEW_GENERIC -> {
                val intent = Intent(activity, ReviewPhotosActivity::class.java)
                activity.startActivity(intent)
            }

            PrintsCartItem.ReviewAction.REVIEW_PHOTO_STRIPS -> {
                reviewPhotoStrips()
            }

            PrintsCartItem.ReviewAction.REVIEW_PHOTOBOOK -> {
                reviewPhotobooks()
            }

            PrintsCartItem.ReviewAction.DUPLICATE_PHOTO_STRIPS -> {
                askUserToDuplicatePhotoStrips()
            }

            PrintsCartItem.ReviewAction.DUPLICATE_MINIBOOK -> {
                askUserToDuplicateMinibooks()
            }

            PrintsCartItem.ReviewAction.REVIEW_POSTER -> {
                val intent = Intent(activity, ReviewPosterActivity::class.java)
                activity.startActivity(intent)
            }
        }
    }

    private fun reviewPhotoStrips() {
        val intent = Intent(activity, ReviewPhotostripsActivity::class.java)
        activity.startActivity(intent)
    }

    private fun reviewPhotobooks() {
        val intent = Intent(activity, ReviewPhotoBooksActivity::class.java)
        activity.startActivity(intent)
    }

    private fun askUserToDuplicateMinibooks() {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage("Do you want to select two identical Minibooks? If not, select 50 more photos.")
        // The empty listener just dismisses the dialog, which leaves the user on the current
        // screen to pick more photos.
        builder.setNegativeButton("Select more", { _, _ -> })
        builder.setPositiveButton("Continue",
                { _, _ ->
                    reviewPhotobooks()
                })
        builder.create().show()
    }

    private fun askUserToDuplicatePhotoStrips() {
        // The number of photos still missing from a full batch; for example, batchQuantity 12 with
        // 4 selected gives diff 8, and the message offers 8 / 4 = 2 more strips, with integer
        // division dropping any remainder.
        val diff = cartItem.productItem.batchQuantity - cartItem.numSelectedPhotos
        // four photos per strip
        val msg = """|You can select $diff more photos or we will give you ${diff / 4}
                              |more identical strips from these ${cartItem.numSelectedPhotos}
                              |photos.""".trimMargin().replace("\n", " ")

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(null)
        builder.setMessage(msg)
        builder.setPositiveButton("Continue",
                { _, _ ->
                    (cartItem as PhotostripsCartItem).duplicatePhotosForReview()
                    reviewPhotoStrips()
                })
        builder.setNegativeButton("Select more", { _, _ -> })
        builder.create().show()
    }
}
