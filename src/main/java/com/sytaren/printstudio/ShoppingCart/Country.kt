/*
 * Immutable value pairing a country code with its name; equality compares both fields.
 */
package com.sytaren.printstudio.ShoppingCart

data class Country(val code: String, val name: String)
