/*
 * Computes a discount as a Money value from the cart subtotal it is given.
 */
package com.sytaren.printstudio.ShoppingCart

import com.sytaren.printstudio.Util.Money

interface DiscountAmount {
    operator fun invoke(cartSubtotal: Money): Money
}
