/*
 * Models a cart line of greeting-card prints that may go to confirmation only once whole batches
 * of photos are chosen. Saving wraps the parent's data under this class's type name.
 */
package com.sytaren.printstudio.ShoppingCart

import com.sytaren.printstudio.Classes.DeriveSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData
import com.sytaren.printstudio.ProductModel.ProductItemBase.PrintProductItem

/**
 * Must not permit printing of partial sets.
 */
class GreetingCardsCartItem(productItem: PrintProductItem, prints: ArrayList<Print> = ArrayList(), quantity: Int = 1)
    : PrintsCartItem(productItem, prints, quantity), Savable {

    override fun canMoveToConfirm(): Boolean {
        // Example: a batch quantity of 10 allows 10 or 20 selected photos, but not 0 or 15.
        return numSelectedPhotos > 0 && numSelectedPhotos % productItem.batchQuantity == 0
    }

    override fun toSaveData(): SaveData {
        return DeriveSaveData("GreetingCardsCartItem", super.toSaveData())
    }
}
