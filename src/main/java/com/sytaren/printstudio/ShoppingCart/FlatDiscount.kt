/*
 * Gives the same fixed amount whatever subtotal it is passed.
 */
package com.sytaren.printstudio.ShoppingCart

import com.sytaren.printstudio.Util.Money

class FlatDiscount(val amount: Money) : DiscountAmount {

    override fun invoke(cartSubtotal: Money): Money {
        return amount
    }
}
