/*
 * Pairs one FieldValidator with each shipping address field and runs them over a form's EditText
 * views, turning each failed check into an error in a ShippingValidationResult, kept in field
 * order.
 */
package com.sytaren.printstudio.Classes

import android.widget.EditText
import com.sytaren.printstudio.removeNulls
import java.util.regex.Pattern

object ShippingValidator {
    /**
     * Each pattern is anchored and ends in *, so on its own it accepts an empty string; the
     * first-name set allows letters, digits, whitespace and - $ / . , ( ).
     */
    val firstName = FieldValidator (
        Pattern.compile("^[a-zA-Z0-9\\-\\$/\\.\\(\\),\\s]*$"),
        true,
        "'First name'",
        15,
        0,
        "- $ / . , ( )"
    )

    val lastName = FieldValidator (
        Pattern.compile("^[a-zA-Z0-9\\-\\$/\\.\\(\\),\\s]*$"),
        true,
        "'Last name'",
        20,
        0,
        "- $ / . , ( )"
    )

    val addressLine1 = FieldValidator (
        Pattern.compile("^[a-zA-Z0-9\\s/\\-#\\.,;:']*$"),
        true,
        "'Address line 1'",
        35,
        0,
        "# . , ' ; :"
    )

    val addressLine2 = FieldValidator (
        Pattern.compile("^[a-zA-Z0-9\\s/\\-#\\.,;:']*$"),
        false,
        "'Address line 2'",
        35,
        0,
        "# . , ' ; :"
    )

    val city = FieldValidator (
        Pattern.compile("^[a-zA-Z0-9\\s\\-,\\.;'&/]*$"),
        true,
        "'City'",
        35,
        3,
        "- . , ; ' & /"
    )

    val state = FieldValidator (
        Pattern.compile("^[a-zA-Z0-9\\s\\-,\\.;'&/\\(\\)]*$"),
        false,
        "'State/Province/Region'",
        35,
        0,
        "- , . ; ' & / ( )"
    )

    /**
     * The zip pattern accepts only letters, digits, whitespace and hyphens.
     */
    val zip = FieldValidator (
        Pattern.compile("^[a-zA-Z0-9\\s\\-]*$"),
        true,
        "'Zip/Postal code'",
        10,
        0,
        "-"
    )

    /**
     * A null stateEditText skips the state check entirely rather than failing it.
     */
    fun validate (
        firstNameEditText: EditText,
        lastNameEditText: EditText,
        addressLine1EditText: EditText,
        addressLine2EditText: EditText,
        cityEditText: EditText,
        stateEditText: EditText?,
        zipEditText: EditText
    ): ShippingValidationResult {
        // The skipped state leaves a null, and removeNulls drops any null from validate or
        // asError; if only city and zip yield errors, the result holds two errors, city first, and
        // toString puts them on two lines.
        return ShippingValidationResult (
            ArrayList(
                listOf(
                    firstName.validate(firstNameEditText),
                    lastName.validate(lastNameEditText),
                    addressLine1.validate(addressLine1EditText),
                    addressLine2.validate(addressLine2EditText),
                    city.validate(cityEditText),
                    if (stateEditText != null) state.validate(stateEditText) else null,
                    zip.validate(zipEditText)
                )
                .map { it?.asError() }
                .removeNulls ()
            )
        )
    }
}
