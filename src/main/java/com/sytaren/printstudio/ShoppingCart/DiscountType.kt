/*
 * Lists the discount kinds, each with a display label and an upper-cased form of it.
 */
package com.sytaren.printstudio.ShoppingCart

enum class DiscountType(val displayName: String) {
    GIFTCODE("Giftcode"),
    COUPON("Coupon"),
    REFERRAL("Referral Code")
    ;


    val nameCaps: String = this.displayName.toUpperCase()
}
