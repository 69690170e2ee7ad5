package com.sytaren.printstudio.Classes

import com.sytaren.printstudio.ShoppingCart.CustomerDetails
import com.sytaren.printstudio.ShoppingCart.Discount
import com.sytaren.printstudio.ShoppingCart.DiscountType
import com.sytaren.printstudio.ShoppingCart.ShoppingCart
import com.sytaren.printstudio.Util.Money

/**
 * Holds the discounts applied to the current order, at most one of each DiscountType, and whether
 * the signed-in account's credit is to be used. invoke works out what each of them takes off the
 * order and what is left to pay.
 */
class DiscountManager {
    /**
     * In the order they were added; keyed by type so a second discount of a type is refused.
     */
    private val discountsByType = LinkedHashMap<DiscountType, Discount>()

    @Volatile
    var shouldUseAccountCredit: Boolean = false

    /**
     * A snapshot of the applied discounts, in the order they were added.
     */
    val discounts: List<Discount>
        @Synchronized get() = discountsByType.values.toList()

    val coupon: Discount?
        @Synchronized get() = discountsByType[DiscountType.COUPON]

    val giftcode: Discount?
        @Synchronized get() = discountsByType[DiscountType.GIFTCODE]

    val referralCode: Discount?
        @Synchronized get() = discountsByType[DiscountType.REFERRAL]

    /**
     * Returns false, and keeps the discount already there, when one of the same type is applied.
     */
    @Synchronized
    fun addDiscount(discount: Discount): Boolean {
        if (discountsByType.containsKey(discount.discountType)) {
            return false
        }
        discountsByType[discount.discountType] = discount
        return true
    }

    @Synchronized
    fun removeDiscount(discount: Discount) {
        if (discountsByType[discount.discountType] === discount) {
            discountsByType.remove(discount.discountType)
        }
    }

    /**
     * Starts from the cart's total for the customer (subtotal, shipping and tax) and takes off,
     * in turn, the coupon, the referral code, the gift code and then, when it is to be used, the
     * account credit. Discount amounts are worked out on the cart's subtotal. Each charge is at
     * most what remains and never below zero; a charge that does not apply is null.
     */
    operator fun invoke(cart: ShoppingCart, customerDetails: CustomerDetails, credit: Money?): AppliedDiscounts {
        val subtotal = cart.subtotal
        // Without a country the full total is unknown, so the subtotal stands in for it.
        var remaining = (cart.getTotalPriceForCustomer(customerDetails) ?: subtotal).negativeToZero()

        fun charge(amount: Money?): Money? {
            if (amount == null) return null
            val taken = Money.min(amount.negativeToZero(), remaining)
            remaining = remaining - taken
            return taken
        }

        val couponCharge = charge(coupon?.amount?.invoke(subtotal))
        val referralCharge = charge(referralCode?.amount?.invoke(subtotal))
        val giftcodeCharge = charge(giftcode?.amount?.invoke(subtotal))
        val creditCharge = charge(if (shouldUseAccountCredit) credit else null)

        return AppliedDiscounts(remaining, couponCharge, referralCharge, giftcodeCharge, creditCharge)
    }
}
