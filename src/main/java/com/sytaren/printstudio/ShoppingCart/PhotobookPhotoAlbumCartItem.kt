/*
 * Models a photo-album photobook line whose single cover print and caption are kept apart from the
 * regular prints. The cover counts as one extra selected photo. It is kept when the product
 * changes and deep-copied on copy. printsPreparedForUpload gives the cover a server path and
 * appends it after the regular prints. photosJsonArray places it first with full-bleed metadata.
 * Both methods expect a cover to be set, and photosJsonArray relies on the path that
 * printsPreparedForUpload assigns.
 */
package com.sytaren.printstudio.ShoppingCart

import com.sytaren.printstudio.Classes.DeriveSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData
import com.sytaren.printstudio.ProductModel.ProductItemBase.PhotobookProductItem
import com.sytaren.printstudio.ProductModel.ProductItemBase.PrintProductItem

import org.json.JSONArray
import org.json.JSONObject

/**
 * Must not permit printing of partial sets.
 *
 * Single cover image and cover text.
 */
class PhotobookPhotoAlbumCartItem(
        override val productItem: PhotobookProductItem,
        prints: ArrayList<Print> = ArrayList(),
        quantity: Int = 1,
        cover: Cover? = null
) : PhotobookCartItem(productItem, prints, quantity), Savable {

    override val numPhysicalItems = 1

    override fun toSaveData(): SaveData {
        return DeriveSaveData("PhotobookPhotoAlbumCartItem", super.toSaveData())
                .putNullable("cover", cover)
    }

    /**
     * Starts as the constructor value and otherwise changes only through setCover, withProductItem
     * and copy; it stays null until a cover is chosen.
     */
    var cover: Cover? = cover
        private set

    fun setCover(print: Print, text: String) {
        cover = Cover(print, text)
    }


    //--------------------
    // region Overrides

    override val reviewAction: ReviewAction get() {
        return ReviewAction.REVIEW_PHOTOBOOK
    }

    override val numSelectedPhotosIncludingCover: Int
        get() = numSelectedPhotos + 1

    override fun withProductItem(productItem: PrintProductItem) : PrintsCartItem {
        // Keeps the cover when the parent returns an item of this class; any other result is
        // passed through unchanged.
        val newItem = super.withProductItem(productItem)
        (newItem as? PhotobookPhotoAlbumCartItem)?.let { it.cover = cover }
        return newItem
    }

    /**
     * The cover gets its own print too, since the cover screen edits that print in place.
     */
    override fun copy(): PrintsCartItem {
        return (super.copy() as PhotobookPhotoAlbumCartItem).also {
            // Builds a new Print field by field. A missing print status becomes
            // PRINT_STATUS_NORMAL in the copy, and the caption is reused.
            it.cover = cover?.let { c -> c.print.let { p -> Cover(Print(p.productItem, p.photo, p.quantity, p.normalizedCropRect,
                    p.rotationAngle, p.whitespaceEnabled, p.serverPath, p.uploaded, p.printStatus ?: Print.PrintStatus.PRINT_STATUS_NORMAL,
                    p.ornamentShapeType), c.text) } }
        }
    }

    override fun canMoveToReview(): Boolean {
        // Only a full batch of regular photos is accepted; the cover is not counted here.
        return numSelectedPhotos == productItem.batchQuantity
    }

    override fun printsPreparedForUpload(order: Order): MutableList<Print> {
        val modPrints = ArrayList(super.printsPreparedForUpload(order))
        // This item's position in the cart, used in the cover's server path.
        val i = order.shoppingCart.indexOfCartItem(this)
        // A cover that is already uploaded keeps its path. Otherwise the path is built from the
        // order date, time and id, plus this item's index and product key, and ends in "_cover".
        if (!cover!!.print.uploaded) {
            cover!!.print.serverPath = "android/" + order.date + "/" + order.time + "_" + order.orderId + "/" + i + "_" + productNameKey + "_cover"
        }
        // The cover goes after the regular prints
        modPrints += cover!!.print
        return modPrints
    }

    override fun photosJsonArray(): JSONArray {
        val photos = super.photosJsonArray()
        val coverItem = JSONObject()
        val coverMetaData = JSONObject()

        coverItem.put("quantity", 1)
        // Relies on printsPreparedForUpload having set this path first.
        assert(cover!!.print.serverPath != null)
        coverItem.put("url", cover!!.print.serverPath)

        coverMetaData.put("coverType", "fullbleed")
        coverMetaData.put("caption", cover!!.text)
        coverItem.put("metadata", coverMetaData)

        // Rebuilds the array with the cover entry first, followed by the regular photos in their
        // original order.
        val modPhotos = JSONArray()
        modPhotos.put(coverItem)
        for (i in 0 until photos.length()) {
            modPhotos.put(photos[i])
        }
        return modPhotos
    }

    override fun getPages(): MutableList<PhotobookPage> {
        val pages = ArrayList<PhotobookPage>()

        // A book that starts on the right gets a blank left page first.
        if (productItem.startPage == PhotobookProductItem.StartPage.RIGHT) {
            pages += PhotobookPage(null) // Blank page for left
        }

        for (i in 0 until numSelectedPhotos) {
            pages += PhotobookPage(i)
        }

        // Example: a right start with 4 photos gives a blank page plus pages 0 to 3, which is 5
        // pages, so one blank pad makes 6.
        if (pages.size % 2 != 0) {
            pages += PhotobookPage(null)
        }

        return pages
    }

    // endregion
}
