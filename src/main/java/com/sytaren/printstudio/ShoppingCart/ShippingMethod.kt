/*
 * Holds one shipping option's type, duration, price, display text, tax and override flag.
 */
package com.sytaren.printstudio.ShoppingCart

data class ShippingMethod(var type: String, val duration: String, var price: Int, var displayInfo: String, var taxAmount: Int, var textOverride: Boolean) {}
