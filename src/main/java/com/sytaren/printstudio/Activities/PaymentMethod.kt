/*
 * Lists the two ways an order can be paid.
 */
package com.sytaren.printstudio.Activities

enum class PaymentMethod
{
    GOOGLE_PAY,
    CREDIT_CARD
}
