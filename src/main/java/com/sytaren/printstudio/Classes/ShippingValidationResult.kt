/*
 * Gathers field errors; the result is valid only while the list is empty, and addError appends to
 * the very list passed in.
 */
package com.sytaren.printstudio.Classes

class ShippingValidationResult (private val errors: ArrayList <FieldValidationResult.Error>) {
    fun isValid (): Boolean {
        return errors.isEmpty()
    }

    override fun toString (): String {
        return errors.joinToString("\n")
    }

    fun addError (error: FieldValidationResult.Error) {
        errors.add(error)
    }
}
