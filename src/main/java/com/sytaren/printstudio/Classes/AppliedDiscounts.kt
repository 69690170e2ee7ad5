package com.sytaren.printstudio.Classes

import com.sytaren.printstudio.Util.Money

/**
 * @param remaining The remaining total price.
 *
 * @param couponCharge The amount charged to the coupon code.
 * @param referralCharge The amount charged to the referral code.
 * @param giftcodeCharge The amount charged to the giftcode.
 * @param creditCharge The amount taken from the account credit balance.
 */

data class AppliedDiscounts(
        val remaining: Money,

        val couponCharge: Money?,
        val referralCharge: Money?,
        val giftcodeCharge: Money?,
        val creditCharge: Money?
) {
    /**
     * Order is fixed as coupon, referral, gift code, then credit, and null charges are left out;
     * all null gives an empty list.
     */
    val discountList: List<AppliedDiscount> get() {
        val l = mutableListOf<AppliedDiscount>()

        couponCharge?.let { l.add(AppliedDiscount(
                "Coupon", it
        )) }
        referralCharge?.let { l.add(AppliedDiscount(
                "Referral Code", it
        )) }
        giftcodeCharge?.let { l.add(AppliedDiscount(
                "Gift Code", it
        )) }
        creditCharge?.let { l.add(AppliedDiscount(
                "Account Credit", it
        )) }

        return l
    }

    /**
     * Null charges count as zero, so with only a 2.00 coupon and 1.00 credit the total is 3.00.
     */
    val totalDiscount: Money get() =
        (couponCharge ?: Money.zero())
                .plus(referralCharge ?: Money.zero())
                .plus(giftcodeCharge ?: Money.zero())
                .plus(creditCharge ?: Money.zero())
}
