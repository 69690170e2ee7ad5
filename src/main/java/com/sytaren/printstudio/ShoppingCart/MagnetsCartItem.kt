/*
 * Models a cart line of magnet prints that may go to confirmation only once whole batches of
 * photos are chosen. Its title shows selected photos against the count requested. Saving wraps the
 * parent's data.
 */
package com.sytaren.printstudio.ShoppingCart

import com.sytaren.printstudio.Classes.DeriveSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData
import com.sytaren.printstudio.ProductModel.ProductItemBase.PrintProductItem

/**
 * Must not permit printing of partial sets.
 */
class MagnetsCartItem(productItem: PrintProductItem, prints: ArrayList<Print> = ArrayList(), quantity: Int = 1)
    : PrintsCartItem(productItem, prints, quantity), Savable {

    override fun canMoveToConfirm(): Boolean {
        return numSelectedPhotos > 0 && numSelectedPhotos % productItem.batchQuantity == 0
    }

    override fun toSaveData(): SaveData {
        return DeriveSaveData("MagnetsCartItem", super.toSaveData())
    }


    //--------------------
    // region Display

    override val textForTitleTextView: String get() {
        // maxOf keeps the target at one batch when numSets is zero or less. For example, batch 9
        // with zero sets and 4 photos shows "4 / 9".
        val maxRequested = productItem.batchQuantity * maxOf(numSets, 1)
        return "$numSelectedPhotos / $maxRequested"
    }

    // endregion
}
