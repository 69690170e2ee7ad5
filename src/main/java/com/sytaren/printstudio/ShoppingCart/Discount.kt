/*
 * Holds a discount's type, code and amount, with no behavior of its own.
 */
package com.sytaren.printstudio.ShoppingCart

class Discount(val discountType: DiscountType,
               val code: String,
               val amount: DiscountAmount) {

}
