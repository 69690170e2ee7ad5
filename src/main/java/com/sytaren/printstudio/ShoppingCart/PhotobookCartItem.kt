/*
 * Serves as the base for photobook cart lines. It narrows the product to a photobook product and
 * makes each subclass supply its own page layout.
 */
package com.sytaren.printstudio.ShoppingCart

import com.sytaren.printstudio.ProductModel.ProductItemBase.PhotobookProductItem

/**
 * Must not permit printing of partial sets.
 */
abstract class PhotobookCartItem(override val productItem: PhotobookProductItem, prints: ArrayList<Print> = ArrayList(), quantity: Int = 1) :
        PrintsCartItem(productItem, prints, quantity) {

    abstract fun getPages(): MutableList<PhotobookPage>
}
