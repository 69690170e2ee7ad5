/*
 * Models a minibook photobook line that counts as two physical items. With 50 photos or fewer, the
 * same photos are sent twice and only a front half is laid out. Otherwise photos 0 to 49 fill the
 * front half and the rest fill a back half after a middle cover. Review accepts either a full
 * batch or half a batch, and only a full batch goes to photobook review.
 */
package com.sytaren.printstudio.ShoppingCart

import com.sytaren.printstudio.Classes.DeriveSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData
import com.sytaren.printstudio.ProductModel.ProductItemBase.PhotobookProductItem

import org.json.JSONArray

/**
 * Must not permit printing of partial sets.
 */
class MinibookCartItem(
        productItem: PhotobookProductItem,
        prints: ArrayList<Print> = ArrayList(),
        quantity: Int = 1
) : PhotobookCartItem(productItem, prints, quantity), Savable {

    override val numPhysicalItems = 2

    override fun toSaveData(): SaveData {
        return DeriveSaveData("MinibookCartItem", super.toSaveData())
    }


    //--------------------
    // region Convenience Methods

    constructor(cartItem: PrintsCartItem) : this(cartItem.productItem as PhotobookProductItem)

    /**
     * True at 50 photos or fewer. photosJsonArray then repeats the photo list, and getPages leaves
     * out the middle cover and back half.
     */
    fun willDouble(): Boolean {
        return numSelectedPhotos <= 50
    }

    // endregion


    //--------------------
    // region Overrides

    override val reviewAction: ReviewAction get() {
        // A full batch goes to photobook review, and any other count, such as half a batch, goes
        // to the duplicate action.
        if (numSelectedPhotos == productItem.batchQuantity) {
            return ReviewAction.REVIEW_PHOTOBOOK
        }

        return ReviewAction.DUPLICATE_MINIBOOK
    }

    override fun photosJsonArray(): JSONArray {
        if (willDouble()) {
            val jsonArr = prints.map { it.toJson() }
            // Example: prints A and B give the array A, B, A, B.
            return JSONArray(jsonArr + jsonArr)
        }
        return super.photosJsonArray()
    }

    override fun canMoveToReview(): Boolean {
        // Example: a batch of 100 accepts exactly 100 or 50 photos; with an odd batch, integer
        // division rounds the half down.
        return numSelectedPhotos == productItem.batchQuantity || numSelectedPhotos == productItem.batchQuantity / 2
    }

    // PhotobookCartItem
    override fun getPages(): MutableList<PhotobookPage> {
        val pages = ArrayList<PhotobookPage>()

        pages += PhotobookPage(null) // Front cover

        // Front 1/2 of minibook
        val frontEnd = minOf(numSelectedPhotos - 1, 49)
        // With no photos frontEnd is -1 and the loop is skipped. With 30 photos the cover plus
        // pages 0 to 29 make 31 pages, and padding then brings this to 32.
        if (frontEnd >= 0) {
            for (i in 0..frontEnd) {
                pages += PhotobookPage(i)
            }
        }
        // Pads with a blank page so the half holds an even number of pages.
        if (pages.size % 2 != 0) {
            pages += PhotobookPage(null)
        }

        if (!willDouble()) {
            pages += PhotobookPage(null) // Middle cover

            // Back 1/2 of minibook
            val backEnd = numSelectedPhotos - 1
            // Example: 70 photos add pages 50 to 69 after the middle cover.
            if (50 <= backEnd) {
                for (i in 50..backEnd) {
                    pages += PhotobookPage(i)
                }
            }
            if (pages.size % 2 != 0) {
                pages += PhotobookPage(null)
            }
        }

        return pages
    }

    // endregion
}
