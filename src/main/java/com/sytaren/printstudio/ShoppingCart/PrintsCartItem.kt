/*
 * A cart line for one print product that holds an ordered list of Print entries, each with a photo
 * and a copy count, plus a quantity of whole sets. Photos are matched by equality, so adding,
 * finding and removing prints all key on the photo. Copy counts summed over all prints drive
 * numSets, price, numberPrintsCharged and the free-slot check. Slots are counted across copies, so
 * swapPhotos first splits prints into single-copy entries and only then swaps them. At upload,
 * prints not yet uploaded get a server path built from the order and their list index, and
 * photosJsonArray serializes the list in order.
 */
package com.sytaren.printstudio.ShoppingCart

import com.sytaren.printstudio.Classes.DeriveSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData
import com.sytaren.printstudio.PhotoLibrary.AlbumPhoto
import com.sytaren.printstudio.PhotoLibrary.BaseAlbum
import com.sytaren.printstudio.PhotoLibrary.BasePhoto
import com.sytaren.printstudio.ProductModel.ProductFamily
import com.sytaren.printstudio.ProductModel.ProductItemBase
import com.sytaren.printstudio.ProductModel.ProductItemBase.PrintProductItem
import com.sytaren.printstudio.Util.Money

import java.util.Collections

import org.json.JSONArray
import org.json.JSONException

open class PrintsCartItem:CartItemBase,Savable {
    override var quantity: Int
    val prints:ArrayList<Print>
    override val productItem: PrintProductItem
    constructor(productItem: PrintProductItem, prints:ArrayList<Print> = arrayListOf(), quantity:Int=1):super(productItem, quantity){
        this.productItem = productItem
        this.quantity = quantity
        this.prints = prints
    }

    override fun toSaveData(): SaveData {
        // Wraps the base class's save data under the tag "PrintsCartItem" and adds the prints list
        // to it.
        return DeriveSaveData("PrintsCartItem", super.toSaveData()).put("prints", this.prints)
    }

    enum class ReviewAction {
        REVIEW_GENERIC,
        REVIEW_PHOTOBOOK,
        REVIEW_PHOTO_STRIPS,
        REVIEW_POSTER,
        DUPLICATE_PHOTO_STRIPS,
        DUPLICATE_MINIBOOK

    }
    
    val productType: ProductItemBase.ProductType get() = this.productItem.productType
    open val reviewAction: ReviewAction = ReviewAction.REVIEW_GENERIC

    // Cart behavior
    fun addPrint(print: Print){
        this.prints.add(print)
    }

    fun addPrintWithPhoto(photo: BasePhoto){
        // Note this is only for Print objects that'll be printed at default quantity
        if (!containsPhoto(photo)) {
            // A photo already present is skipped, so this path adds each photo at most once and
            // always with one copy.
            val print = Print(this.productItem, photo, 1)
            this.prints.add(print)
        }
    }

    /**
     * Removes every print whose photo equals the argument and returns true only if at least one
     * was removed.
     */
    fun removePrintsWithPhoto(photo: BasePhoto): Boolean = prints.removeAll(printsWithPhoto(photo))

    fun containsPhoto(photo: BasePhoto): Boolean = prints.any { it.photo == photo }

    fun printsWithPhoto(photo: BasePhoto): List<Print> = prints.filter { it.photo == photo }

    // A photo id is the photo's hash code
    fun printsFromPhotoId(photoId:Int): List<Print> = prints.filter {it.photo.hashCode() == photoId}

    /**
     * Counts copies, not prints: a print of quantity 2 and one of quantity 3 from the same album
     * instance give 5. Photos that are not AlbumPhoto fail the safe cast and are skipped.
     */
    fun getNumSelectedPhotosInAlbum(album: BaseAlbum): Int = prints.filter {(it.photo as? AlbumPhoto)?.album === album}.sumBy { it.quantity }

    fun removePrint(print: Print){
        this.prints.remove(print)
    }

    val numSelectedPhotos: Int get() = prints.sumBy { it.quantity }

    override val numSelectedPhotosIncludingCover: Int get() = this.numSelectedPhotos

    // Print info
    override val numPhysicalItems: Int get() = numSelectedPhotos

    override val price : Money get() {
        val batchPrice = this.productItem.batchPrice
        return if (this.productItem.canAddExtraPrints) {
            // Extra prints are billed at the batch rate per photo, but never below one batch. With
            // batchPrice 10, batchQuantity 4 and quantity 2: 6 photos give max(15,10)*2 = 30, and
            // 2 photos give max(5,10)*2 = 20.
            Money.max(batchPrice * (numSelectedPhotos) / this.productItem.batchQuantity, batchPrice)*(this.quantity)
        } else {
            // Without extra prints, a partly filled batch costs as much as a full one.
            batchPrice*this.numSets
        }


    }

    override val numSets: Int get() {
        // Rounds the photo count up to whole batches, then multiplies by quantity. For batch 4: 6
        // photos give 1+1 = 2 sets per copy, 8 give 2, and 0 give 0.
        return this.quantity * ((numSelectedPhotos / this.productItem.batchQuantity) + if (numSelectedPhotos % this.productItem.batchQuantity == 0) 0 else 1)
    }

    fun customerCanOrderMorePhotosForFree(): Boolean {
        if (this.productFamilyCategory != ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_BATCH) {
            return false
        } else if (this.numSelectedPhotos >= this.productItem.batchQuantity && this.productItem.canAddExtraPrints) {
            return false
        }

        // This is true when the last batch is not full. For example, 6 photos with batch 4 are
        // charged as 8 per copy, and 6 != 8.
        return this.numSelectedPhotos != this.numberPrintsCharged / this.quantity
    }

    private fun indexOfPrint(print: Print): Int {
        return this.prints.indexOf(print)
    }

    val numberPrintsCharged: Int
        get() {
            return this.numSets * this.productItem.batchQuantity
        }

    open val textForTitleTextView: String
        get() {
            if (this.productItem.shouldShowExpectedQuantity) {
                // This gives a progress form such as "3/4".
                return "$numSelectedPhotos/${this.productItem.batchQuantity}"
            }

            val photoNoun = if (numSelectedPhotos == 1) "Photo" else "Photos"
            return "$numSelectedPhotos $photoNoun Selected"
        }

    open fun withProductItem(productItem: PrintProductItem): PrintsCartItem {
        return CartItemBase.withProduct(productItem)
    }

    // Cart order info
    fun atQuantityLimit(): Boolean {
        // The limit holds only at exactly one batch, and only when the product cannot exceed it.
        return this.numSelectedPhotos == this.productItem.batchQuantity && !this.productItem.canExceedQuanitity
    }
    fun photoLargeEnoughForProduct(photo: BasePhoto): Boolean {
        // A missing minimum counts as 0, so that dimension always passes.
        val minimumWidth = productItem.minimumWidth ?: 0
        val minimumHeight = productItem.minimumHeight ?: 0
        return photo.uncroppedDimensions.width >= minimumWidth && photo.uncroppedDimensions.height  >= minimumHeight
    }

    fun getPrintAtIndex(index: Int): Print? {
        if (index < 0) {
            return null
        }

        var currentIndex = 0
        for (print in prints) {
            // The index is zero-based across copies. For quantities [2,3], index 3 falls in the
            // second print because 2+3 > 3. An index at or past the total returns null.
            if (currentIndex + print.quantity > index) {
                return print
            }
            currentIndex += print.quantity
        }

        return null
    }

    /**
     * Positions are one-based slots across all copies; the smaller one is isolated first, since
     * splitting the larger one's print, which comes later, cannot shift the smaller one's index.
     */
    fun swapPhotos(aPosition: Int, bPosition: Int) {
        var aPosition = aPosition
        var bPosition = bPosition
        if (aPosition < bPosition) {
            val swap = aPosition
            aPosition = bPosition
            bPosition = swap
        }

        val bPrintIndex = isolateIndex(bPosition)
        val aPrintIndex = isolateIndex(aPosition)

        // Both indices now point at single-copy prints, so the swap moves exactly one slot each.
        Collections.swap(prints, bPrintIndex, aPrintIndex)
    }

    /**
     * Splits the print covering a one-based position so that slot becomes its own print of
     * quantity 1, and returns its index. Example: prints of quantities [3], position 2 gives
     * [1,1,1] and returns 1. The split-off copies keep the print's crop, rotation, whitespace,
     * shape and upload state. Position 0 or past the total throws.
     */
    private fun isolateIndex(position: Int): Int {
        var iteratedPhotos = 0
        for (i in 0 until prints.size) {
            val print = prints[i]
            if (iteratedPhotos + print.quantity >= position) {
                val aRemainder = position - iteratedPhotos - 1
                val bRemainder = print.quantity - aRemainder - 1

                // Handle extraneous items at end
                if (bRemainder > 0) {
                    // The trailing copies are inserted first. If the leading insert at i came
                    // first, the original would shift to i+1 and this insert would land before it.
                    prints.add(i+1, splitCopy(print, bRemainder))
                }

                // Handle extraneous items at beginning
                if (aRemainder > 0) {
                    prints.add(i, splitCopy(print, aRemainder))
                }

                // The original Print object stays in place as the isolated slot.
                print.quantity = 1

                // The copies before the slot now stand at i.
                return if (aRemainder > 0) i + 1 else i
            }
            iteratedPhotos += print.quantity
        }
        throw IllegalArgumentException("Position $position is out of range")
    }

    /**
     * The copy starts from Print(print), and then the count and each visual and upload setting are
     * set explicitly from the source.
     */
    private fun splitCopy(print: Print, quantity: Int) = Print(print).also {
        it.quantity = quantity
        it.normalizedCropRect = print.normalizedCropRect
        it.rotationAngle = print.rotationAngle
        it.whitespaceEnabled = print.whitespaceEnabled
        it.ornamentShapeType = print.ornamentShapeType
        it.serverPath = print.serverPath
        it.uploaded = print.uploaded
    }

    open fun canMoveToReview(): Boolean {
        // Review needs at least one selected copy.
        return this.numSelectedPhotos != 0
    }

    open fun canMoveToConfirm(): Boolean {
        return this.canMoveToReview()
    }

    open fun copy(): PrintsCartItem {
        // The clone gets fresh Print objects built from each print's product, photo and quantity,
        // with crop, rotation, whitespace, upload state, status and shape carried over.
        val copy = CartItemBase.withProduct(productItem)
        copy.quantity = this.quantity

        prints.forEach {
            val newPrint = Print(it.productItem, it.photo, it.quantity)
            newPrint.normalizedCropRect = it.normalizedCropRect
            newPrint.rotationAngle = it.rotationAngle
            newPrint.whitespaceEnabled = it.whitespaceEnabled
            newPrint.serverPath = it.serverPath
            newPrint.uploaded = it.uploaded
            newPrint.printStatus = it.printStatus
            newPrint.ornamentShapeType = it.ornamentShapeType
            copy.prints.add(newPrint)
        }

        return copy
    }

    // Upload
    open fun printsPreparedForUpload(order: Order): List<Print> {
        val cartItemIndex = order.shoppingCart.indexOfCartItem(this)

        prints.forEach { print ->

            if (!print.uploaded) {
                val date = order.date
                val time = order.time
                val orderId = order.orderId
                val productNameKey = this.productNameKey
                // A path looks like
                // "android/<date>/<time>_<orderId>/<cartItemIndex>_<productNameKey>_<printIndex>".
                // Prints already uploaded keep their existing serverPath.
                print.serverPath = "android/$date/${time}_$orderId/${cartItemIndex}_${productNameKey}_${indexOfPrint(print)}"
            }
        }
        return prints
    }

    @Throws(JSONException::class)
    override fun photosJsonArray(): JSONArray {
        // Each print's toJson output is added in list order.
        return JSONArray(prints.map{it.toJson()})
    }
}
