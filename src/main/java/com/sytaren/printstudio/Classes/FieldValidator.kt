package com.sytaren.printstudio.Classes

import android.widget.EditText
import java.util.regex.Pattern

/**
 * Checks one text field: whether it must be filled in, its length bounds and the characters its
 * pattern allows. fieldName and allowedSpecialCharacters only go into the error messages.
 */
class FieldValidator(
    val pattern: Pattern,
    val required: Boolean,
    val fieldName: String,
    val maxLength: Int,
    val minLength: Int,
    val allowedSpecialCharacters: String
) {
    /**
     * Leading and trailing spaces are ignored. An empty optional field is valid; otherwise the
     * first broken rule is reported: length, then characters.
     */
    fun validate(editText: EditText): FieldValidationResult {
        val value = editText.text.toString().trim()
        if (value.isEmpty()) {
            return if (required) FieldValidationResult.Empty(fieldName) else FieldValidationResult.Valid
        }
        if (value.length > maxLength) {
            return FieldValidationResult.TooLong(fieldName, maxLength)
        }
        if (value.length < minLength) {
            return FieldValidationResult.TooShort(fieldName, minLength)
        }
        if (!pattern.matcher(value).matches()) {
            return FieldValidationResult.InvalidCharacters(fieldName, allowedSpecialCharacters)
        }
        return FieldValidationResult.Valid
    }
}
