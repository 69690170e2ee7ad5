/*
 * Keeps the list of cart items, adds up their prices, and runs an edit session on one prints item.
 * Totals are the item subtotal plus the price and tax of whichever shipping method is assigned to
 * selectedShippingMethod. An edit starts with setEditableCartItem, which stores the original item
 * and a copy of it. The caller changes the copy it gets from getEditableCartItem, then calls
 * either confirmEditableCartItemChanges to swap the copy into the list or
 * discardEditableCartItemChanges to drop it. toSaveData writes the items and both edit fields.
 */
package com.sytaren.printstudio.ShoppingCart

import android.util.Log

import com.sytaren.printstudio.Classes.BaseSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData
import com.sytaren.printstudio.Util.Money

class ShoppingCart(val cartItems: ArrayList<CartItemBase> = ArrayList(),
                   private var editableCartItemCopy: PrintsCartItem? = null,
                   private var editableCartItemOriginal: PrintsCartItem? = null) : Savable {
    companion object {
        private const val TAG = "ShoppingCart"
    }

    /**
     * shippingPrice and taxPrice read their cents from this object, so the totals use whichever
     * method is assigned here.
     */
    var selectedShippingMethod = ShippingMethod("", "", 0, "", 0, false)

    /**
     * The two edit fields go through putNullable because both are null whenever no edit is open.
     */
    override fun toSaveData(): SaveData {
        return BaseSaveData("ShoppingCart")
                .put("cartItems", cartItems)
                .putNullable("editableCartItemCopy", editableCartItemCopy)
                .putNullable("editableCartItemOriginal", editableCartItemOriginal)
    }

    fun clear() {
        cartItems.clear()
    }

    fun addCartItem(cartItem: CartItemBase) {
        cartItems.add(cartItem)
    }

    fun removeCartItem(cartItem: CartItemBase) {
        cartItems.remove(cartItem)
    }

    val subtotal: Money get() {
        // Folds from zero cents, so an empty cart gives 0; items priced 3.00 and 4.50 give 7.50.
        return cartItems.fold(Money.fromCents(0)) { rolling, item -> rolling + item.price }
    }

    fun getSubtotalPriceCents(): Int {
        return subtotal.toCents()
    }

    val shippingPrice: Money get() {
        return Money.fromCents(selectedShippingMethod.price)
    }

    val taxPrice: Money get() {
        return Money.fromCents(selectedShippingMethod.taxAmount)
    }

    fun getTotalPriceForCustomer(details: CustomerDetails): Money? {
        // Returns null when the customer has no country code; otherwise it gives the same sum as
        // getTotalPriceForCountryCode.
        return details.countryCode?.let { getTotalPriceForCountryCode(it) }
    }

    fun getTotalPriceForCountryCode(countryCode: String): Money {
        // Sums the item subtotal with the selected method's shipping price and tax.
        return subtotal + shippingPrice + taxPrice
    }

    fun getShippingPriceForCountryCode(countryCode: String): Money {
        // The comparison is case-sensitive: "US" gives 6 dollars, while "us" or any other code
        // gives 9.
        return Money.fromDollars(if (countryCode == "US") 6 else 9)
    }

    fun indexOfCartItem(cartItem: PrintsCartItem): Int {
        return cartItems.indexOf(cartItem)
    }

    fun getNumSelectedPhotosIncludingCovers(): Int {
        return cartItems.map { it.numSelectedPhotosIncludingCover }.sum()
    }

    fun getNumCartItems(): Int {
        // Adds up quantities rather than counting entries, so two items with quantities 3 and 2
        // give 5.
        return cartItems.map { it.quantity }.sum()
    }

    fun getEditableCartItem(): PrintsCartItem? {
        // If only one half of the copy/original pair is set, both are cleared so the pair is never
        // half-open.
        if (editableCartItemCopy == null || editableCartItemOriginal == null) {
            editableCartItemCopy = null
            editableCartItemOriginal = null
            return null
        }
        return editableCartItemCopy
    }

    /** Pass null to stop editing a CartItem. */
    fun setEditableCartItem(cartItem: PrintsCartItem?) {
        // The original keeps a reference to the listed item so it can be found again later. Edits
        // go to the copy, so the cart stays unchanged until the changes are confirmed.
        editableCartItemOriginal = cartItem
        editableCartItemCopy = cartItem?.copy()
    }

    fun discardEditableCartItemChanges() {
        editableCartItemCopy = null
        editableCartItemOriginal = null
    }

    fun confirmEditableCartItemChanges() {
        // Finds the original by equality. If it is no longer in the list, the result is -1,
        // nothing is replaced, and the edit stays open.
        val indexOfOriginalCartItem = cartItems.indexOfFirst { it == editableCartItemOriginal }
        Log.d(TAG, "indexOfOriginalCartItem: $indexOfOriginalCartItem")
        if (indexOfOriginalCartItem != -1) {
            // Replacing at the same index keeps the item's position in the cart.
            cartItems[indexOfOriginalCartItem] = editableCartItemCopy!!
            discardEditableCartItemChanges()
        }
    }

    fun isEmpty(): Boolean {
        return cartItems.isEmpty()
    }
}
