/*
 * Takes the given percentage of the subtotal, so 15.0 on 200 gives 30.
 */
package com.sytaren.printstudio.ShoppingCart

import com.sytaren.printstudio.Util.Money

class PercentageDiscount(val percentage: Double) : DiscountAmount {

    override fun invoke(cartSubtotal: Money): Money {
        return cartSubtotal * (percentage / 100.0)
    }
}
