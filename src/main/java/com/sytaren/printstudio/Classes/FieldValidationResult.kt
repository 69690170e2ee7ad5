package com.sytaren.printstudio.Classes

/**
 * The outcome of checking one form field: Valid, or an Error whose toString is the message shown
 * to the user.
 */
sealed class FieldValidationResult {
    /**
     * The error this result stands for, or null when the field is valid.
     */
    abstract fun asError(): Error?

    object Valid : FieldValidationResult() {
        override fun asError(): Error? = null
    }

    abstract class Error : FieldValidationResult() {
        override fun asError(): Error? = this
    }

    /**
     * A required field left blank.
     */
    class Empty(val fieldName: String) : Error() {
        override fun toString(): String = "$fieldName is required."
    }

    class TooLong(val fieldName: String, val maxLength: Int) : Error() {
        override fun toString(): String = "$fieldName can be at most $maxLength characters long."
    }

    class TooShort(val fieldName: String, val minLength: Int) : Error() {
        override fun toString(): String = "$fieldName must be at least $minLength characters long."
    }

    class InvalidCharacters(val fieldName: String, val allowedSpecialCharacters: String) : Error() {
        override fun toString(): String =
            "$fieldName may only contain letters, numbers, spaces and $allowedSpecialCharacters"
    }
}
