/*
 * Shows a shipping-address form whose fields are prefilled from customerDetails and written back
 * to it, then to the default shared preferences, whenever the screen pauses. Countries come from a
 * JSON asset, sorted by name, and fill a spinner. Picking a country stores its code and calls
 * countryChanged, which shows either a free-text state field or a second spinner loaded from that
 * country's state file. Every text edit reruns checkFields, which enables the confirm button only
 * while validation passes. Confirming reruns the check and either shows the errors or opens the
 * contact screen.
 */
package com.sytaren.printstudio.Activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.sytaren.printstudio.Classes.FieldValidationResult
import com.sytaren.printstudio.Classes.ShippingValidationResult
import com.sytaren.printstudio.Classes.ShippingValidator
import com.sytaren.printstudio.R
import com.sytaren.printstudio.ShoppingCart.Country
import com.sytaren.printstudio.guard
import com.sytaren.printstudio.Util.Stream

import kotlinx.android.synthetic.main.activity_shipping.*
import kotlinx.android.synthetic.main.row_country_spinner_collapsed.view.*

import org.json.JSONObject

class ShippingActivity : BaseActivity() {
    companion object {
        private const val TAG = "ShippingActivity"
        /**
         * Reads a whole asset into one string; AssetManager.open throws if the named asset is not
         * present.
         */
        private fun readFileAsString(context: Context, fileName: String): String
                = Stream.toString(context.assets.open(fileName))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipping)

        setSupportActionBar(shippingToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The same list backs the adapter and the countryIndex lookup, so positions in both agree.
        val countries = createArrayListFromJSONFile("countries.json")

        val adapter = CountryAdapter(this, R.layout.row_country_spinner_collapsed, countries)
        adapter.setDropDownViewResource(R.layout.row_country_spinner_expanded)
        countrySpinner.adapter = adapter
        countrySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The code is stored before countryChanged runs, because countryChanged reads
                // customerDetails rather than the spinner.
                customerDetails.countryCode = (countrySpinner.selectedItem as Country).code
                countryChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        firstNameEditText.setText(customerDetails.firstName)
        lastNameEditText.setText(customerDetails.lastName)
        addressLine1EditText.setText(customerDetails.addressLine1)
        addressLine2EditText.setText(customerDetails.addressLine2)
        cityEditText.setText(customerDetails.city)
        stateEditText.setText(customerDetails.state)
        zipEditText.setText(customerDetails.zip)
        // Passing false selects the saved country without animating the spinner.
        countrySpinner.setSelection(customerDetails.countryIndex(countries), false)

        // One watcher is shared by all seven text fields; any edit in any of them revalidates the
        // whole form.
        val editTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                checkFields()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }

        firstNameEditText.addTextChangedListener(editTextWatcher)
        lastNameEditText.addTextChangedListener(editTextWatcher)
        addressLine1EditText.addTextChangedListener(editTextWatcher)
        addressLine2EditText.addTextChangedListener(editTextWatcher)
        cityEditText.addTextChangedListener(editTextWatcher)
        stateEditText.addTextChangedListener(editTextWatcher)
        zipEditText.addTextChangedListener(editTextWatcher)

        // Sets up the state field for the restored country right away, and checkFields then gives
        // the confirm button its starting enabled state.
        countryChanged()
        checkFields()

        confirmButton.setOnClickListener {
            val validationResult = checkFields()
            if (!validationResult.isValid()) {
                displayErrorAlert("Formatting error", validationResult.toString(), null)
            } else {
                val intent = Intent(this@ShippingActivity, ContactActivity::class.java)
                startActivity(intent)
            }
        }

        // Hide the confirm button while the form content is taller than the scroll view
        shippingDetailsScrollView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            confirmButton.visibility = if (shippingDetailsScrollView.height < shippingDetailsLayout.height) View.INVISIBLE else View.VISIBLE
        }

    }


    /**
     * Each key/value pair of the top-level JSON object becomes Country(key, value). Sorting by
     * name fixes the order regardless of the JSON key order, e.g. {"b":"Zed","a":"Alpha"} yields
     * Alpha, then Zed.
     */
    private fun createArrayListFromJSONFile(fileName: String): List<Country> {
        val entries = mutableListOf<Country>()
        val countriesJson = readFileAsString(this, fileName)
        val json = JSONObject(countriesJson)
        val iterator = json.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val value = json.getString(key)
            entries.add(Country(key, value))
        }

        return entries.sortedBy { country -> country.name }
    }

    /**
     * The state text field is passed through guard with its visibility, so the validator's
     * handling of it depends on which state input is on screen.
     */
    private fun checkFields(): ShippingValidationResult {
        val validationResult = ShippingValidator.validate(
            firstNameEditText,
            lastNameEditText,
            addressLine1EditText,
            addressLine2EditText,
            cityEditText,
            guard(stateEditText.visibility == View.VISIBLE, stateEditText),
            zipEditText)

        // In spinner mode the state is not typed, so a missing or empty stateCode is reported as
        // an empty State/Province/Region error instead.
        if (stateEditText.visibility != View.VISIBLE && (customerDetails.stateCode == null || customerDetails.stateCode == "")) {
            validationResult.addError(FieldValidationResult.Empty("State/Province/Region"))
        }

        confirmButton.isEnabled = validationResult.isValid()

        return validationResult
    }

    /**
     * Switches the state input to match the current country. A null states file means free text;
     * otherwise a fresh spinner adapter and listener are built on every country change.
     */
    private fun countryChanged() {
        val statesJSONFileName = customerDetails.statesFileName()
        if (statesJSONFileName == null) {
            stateSpinner.visibility = View.GONE
            stateEditText.visibility = View.VISIBLE

            // Revalidates here because the state requirement has just moved to the text field.
            checkFields()
        } else {
            stateSpinner.visibility = View.VISIBLE
            stateEditText.visibility = View.GONE

            val states = createArrayListFromJSONFile(statesJSONFileName)

            val adapter = CountryAdapter(this, R.layout.row_country_spinner_collapsed, states)
            adapter.setDropDownViewResource(R.layout.row_country_spinner_expanded)
            stateSpinner.adapter = adapter
            stateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // The new stateCode decides the State/Province/Region error, so the form is checked again.
                    customerDetails.stateCode = (stateSpinner.selectedItem as Country).code
                    checkFields()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }

            // If stateIndex finds no saved state, the first entry is selected.
            val stateIndex = customerDetails.stateIndex(states) ?: 0
            stateSpinner.setSelection(stateIndex)
        }
    }

    /**
     * Saves before calling super so the values are stored while the views still hold them.
     */
    override fun onPause() {
        Log.d(TAG, "onPause")
        saveShippingPreferences()
        super.onPause()
    }

    private fun saveShippingPreferences() {
        // Reads the country from the spinner again, so the saved code matches what is on screen
        // even if no selection callback has run.
        customerDetails.countryCode = (countrySpinner.selectedItem as Country).code
        customerDetails.firstName = firstNameEditText.text.toString()
        customerDetails.lastName = lastNameEditText.text.toString()
        customerDetails.addressLine1 = addressLine1EditText.text.toString()
        customerDetails.addressLine2 = addressLine2EditText.text.toString()
        customerDetails.city = cityEditText.text.toString()
        customerDetails.zip = zipEditText.text.toString()
        // state always comes from the text field, even when it is hidden; the spinner's choice
        // lives only in stateCode.
        customerDetails.state = stateEditText.text.toString()

        customerDetails.saveShippingDetails(PreferenceManager.getDefaultSharedPreferences(applicationContext))
        Log.d(TAG, "saved!")
    }

    /**
     * Serves both the country and the state spinners, since both lists hold Country items.
     */
    private inner class CountryAdapter(context: Context, textViewResourceId: Int, private val countries: List<Country>) : ArrayAdapter<Country>(context, textViewResourceId, countries) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses convertView when the spinner supplies one, so a row is inflated only the
            // first time.
            val view = convertView ?: layoutInflater.inflate(R.layout.row_country_spinner_collapsed, null)
            val country = countries[position]

            val countryLabel = view.textView

            // An entry with an empty name is shown in the closed spinner as gray
            // State/Province/Region placeholder text; all others show their name in black.
            if (country.name == "") {
                countryLabel.text = "State/Province/Region"
                countryLabel.setTextColor(Color.GRAY)
            } else {
                countryLabel.text = country.name
                countryLabel.setTextColor(Color.BLACK)
            }

            return view
        }

        /**
         * Drop-down rows show the raw name, so an empty-named entry appears as a blank row in the
         * open list.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: layoutInflater.inflate(R.layout.row_country_spinner_expanded, null)
            val country = countries[position]

            view.textView.text = country.name

            return view
        }
    }

}
