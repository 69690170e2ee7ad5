/*
 * Abstract cart entry wrapping one product item and a quantity. Family, category and type are read
 * through the product item rather than stored. Subclasses supply the photo JSON, price and item
 * counts. The companion's withProduct overloads pick the concrete cart item class from the family
 * type and, for photo books, from the product type. toEcommerceProduct turns an entry into a
 * Google Analytics Product with a per-unit price.
 */
package com.sytaren.printstudio.ShoppingCart

import com.google.android.gms.analytics.ecommerce.Product
import com.sytaren.printstudio.Classes.BaseSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData
import com.sytaren.printstudio.ProductModel.ProductFamily
import com.sytaren.printstudio.ProductModel.ProductFamily.ProductFamilyType
import com.sytaren.printstudio.ProductModel.ProductItemBase
import com.sytaren.printstudio.ProductModel.ProductItemBase.DisplayProductItem
import com.sytaren.printstudio.ProductModel.ProductItemBase.PhotobookProductItem
import com.sytaren.printstudio.ProductModel.ProductItemBase.PrintProductItem
import com.sytaren.printstudio.ProductModel.ProductItemBase.ProductType
import com.sytaren.printstudio.Util.Money

import org.json.JSONArray
import org.json.JSONException

open abstract class CartItemBase(open val productItem: ProductItemBase, open var quantity: Int):
    Savable {
    val productFamily: ProductFamily
        get() = productItem.productFamily
    val productFamilyCategory: ProductFamily.ProductFamilyCategory
        get() = productFamily.productFamilyCategory
    val productFamilyType: ProductFamily.ProductFamilyType
        get() = productFamily.productFamilyType
    @Throws(JSONException::class)
    abstract fun photosJsonArray(): JSONArray
    abstract val numSelectedPhotosIncludingCover: Int
    abstract val price: Money
    abstract val numSets: Int
    abstract val numPhysicalItems: Int

    /**
     * Defaults to the product item's base key, and subclasses may override it. toEcommerceProduct
     * reports it as the product id.
     */
    open val productNameKey: String
        get() = productItem.baseProductNameKey

    open fun getBatchQuantity(): Int {
        return productItem.batchQuantity
    }

    override fun toString(): String {
        return "Cart item with $productItem"
    }

    /**
     * This base record holds only the product item and the quantity.
     */
    override fun toSaveData(): SaveData {
        return BaseSaveData("CartItemBase")
            .put("productItem", productItem)
            .put("quantity", quantity)
    }

    companion object {

        fun withProduct(productItem: DisplayProductItem): DisplayCartItem {
            return DisplayCartItem(productItem)
        }

        /**
         * Example: a magnets product becomes a MagnetsCartItem. A family not listed here, such as
         * metal prints, falls through to a plain PrintsCartItem.
         */
        fun withProduct(productItem: PrintProductItem): PrintsCartItem {
            return when (productItem.productFamilyType) {
                ProductFamilyType.PRODUCT_FAMILY_TYPE_PHOTO_BOOKS -> {
                    // Albums and books both map to PhotobookPhotoAlbumCartItem. The cast throws
                    // ClassCastException if the item is not a PhotobookProductItem, and any other
                    // product type throws IllegalArgumentException.
                    when (productItem.productType) {
                        ProductType.PRODUCT_TYPE_PHOTO_BOOKS_ALBUM -> PhotobookPhotoAlbumCartItem(productItem as PhotobookProductItem)
                        ProductType.PRODUCT_TYPE_PHOTO_BOOKS_BOOK -> PhotobookPhotoAlbumCartItem(productItem as PhotobookProductItem)
                        ProductType.PRODUCT_TYPE_MINIBOOK -> MinibookCartItem(productItem as PhotobookProductItem)
                        else -> throw IllegalArgumentException("Invalid photo book product type ${productItem.productType}")
                    }
                }
                ProductFamilyType.PRODUCT_FAMILY_TYPE_GREETING_CARDS -> GreetingCardsCartItem(productItem)
                ProductFamilyType.PRODUCT_FAMILY_TYPE_PHOTO_STRIPS -> PhotostripsCartItem(productItem)
                ProductFamilyType.PRODUCT_FAMILY_TYPE_POSTERS -> PosterCartItem(productItem)
                ProductFamilyType.PRODUCT_FAMILY_TYPE_MAGNETS -> MagnetsCartItem(productItem)
                else -> PrintsCartItem(productItem)
            }
        }
    }

    fun toEcommerceProduct(): Product {
        // The total price divided by quantity is the unit amount sent with setPrice, while
        // setQuantity still reports the full quantity.
        val moneyPerPrint = price / quantity
        return Product()
            .setId(productNameKey)
            .setName(productItem.name)
            .setCategory(productItem.productFamily.name)
            .setPrice(moneyPerPrint.toDollars())
            .setQuantity(quantity)
    }
}
