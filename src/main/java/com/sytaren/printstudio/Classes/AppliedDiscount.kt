package com.sytaren.printstudio.Classes

import com.sytaren.printstudio.Util.Money

/**
 * Class that conveys information about an applied discount, for the purposes of displaying that
 * discount in the receipt.
 *
 * @property name The name of the discount.
 * @property amount The amount of the discount.
 */

data class AppliedDiscount(
        val name: String,
        val amount: Money
)
