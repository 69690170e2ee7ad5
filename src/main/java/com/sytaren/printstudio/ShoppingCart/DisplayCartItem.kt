/*
 * Models a cart line for a display product, which carries no photos. Its price is the product's
 * batch price times the quantity, and it counts one physical item per unit of quantity. Saving it
 * keeps only the product and the quantity.
 */
package com.sytaren.printstudio.ShoppingCart

import com.sytaren.printstudio.Classes.BaseSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData
import com.sytaren.printstudio.ProductModel.ProductItemBase.DisplayProductItem
import com.sytaren.printstudio.Util.Money

import org.json.JSONArray

/**
 * Shopping cart item for a display product.
 */
class DisplayCartItem(productItem: DisplayProductItem, quantity: Int = 1) : CartItemBase(productItem, quantity), Savable {

    override val numSets = 1

    override fun toSaveData(): SaveData {
        return BaseSaveData("DisplayCartItem")
                .put("productItem", productItem)
                .put("quantity", quantity)
    }

    /**
     * Example: a batch price of 10 with quantity 3 gives 30.
     */
    override val price: Money
        get() = productItem.batchPrice.times(quantity)

    override val numPhysicalItems: Int
        get() = quantity

    override val numSelectedPhotosIncludingCover: Int = 0

    /**
     * Empty because no photos are attached to this kind of item.
     */
    override fun photosJsonArray(): JSONArray {
        return JSONArray()
    }
}
