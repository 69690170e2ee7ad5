/*
 * Holds a customer's shipping address, contact details, card summary and Instagram tokens, backed
 * by SharedPreferences. The constructor loads every stored field. Three save methods each write a
 * separate subset with apply(), so shipping, contact and Instagram data can be saved
 * independently. Card fields are never read from or written to preferences and live only in this
 * instance. The formatting methods build display text for the shipping, contact and card
 * summaries. For countries that have a states file, the state is shown as its code.
 */
package com.sytaren.printstudio.ShoppingCart;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stripe.android.model.Token;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class CustomerDetails {

    private static final String TAG = "CustomerDetails";

    public String countryCode;
    public String addressLine1;
    public String addressLine2;
    public String city;
    public String state;
    public String stateCode;
    public String zip;
    public String firstName;
    public String lastName;
    public String emailAddress;
    public String mobilePhone;

    /**
     * Card fields are set by callers; creditCardInfo shows them only while cardToken is non-null.
     */
    @Nullable
    public String cardLast4;
    @Nullable
    public String cardMonth;
    @Nullable
    public String cardYear;
    @Nullable
    public String cardBrand;
    @Nullable
    public Token cardToken;

    @Nullable
    public String getCardTokenId() {
        if (cardToken != null) {
            return cardToken.getId();
        }
        return null;
    }

    /**
     * The reference is final but the list is mutable; saveInstagramDetails stores whatever it
     * holds at that moment as a JSON array.
     */
    public final ArrayList<String> instagramUserTokens;

    /**
     * These strings are the stored keys: changing one makes values saved under the old key
     * unreadable, leaving the field null, or US for the country, on the next load.
     */
    private static final String PREFS_COUNTRY_CODE = "prefs-country-code";
    private static final String PREFS_STATE_CODE = "prefs-state-code";
    private static final String PREFS_FIRST_NAME = "prefs-firstNmae";
    private static final String PREFS_LAST_NAME = "prefs-lastName";
    private static final String PREFS_EMAIL_ADDRESS = "prefs-emailAddress";
    private static final String PREFS_MOBILE_PHONE = "prefs-mobilePhone";
    private static final String PREFS_ADDRESS_LINE_1 = "prefs-addressLine1";
    private static final String PREFS_ADDRESS_LINE_2 = "prefs-addressLine2";
    private static final String PREFS_CITY = "prefs-city";
    private static final String PREFS_STATE = "prefs-state";
    private static final String PREFS_ZIP = "prefs-zip";
    private static final String PREFS_INSTAGRAM_USER_TOKENS = "prefs-instagramUserTokens";

    public CustomerDetails(@NonNull SharedPreferences preferences) {
        // Country defaults to US when nothing is stored, every other field to null, and the token
        // list to an empty list.
        countryCode = preferences.getString(PREFS_COUNTRY_CODE, "US");
        stateCode = preferences.getString(PREFS_STATE_CODE, null);
        firstName = preferences.getString(PREFS_FIRST_NAME, null);
        lastName = preferences.getString(PREFS_LAST_NAME, null);
        addressLine1 = preferences.getString(PREFS_ADDRESS_LINE_1, null);
        addressLine2 = preferences.getString(PREFS_ADDRESS_LINE_2, null);
        city = preferences.getString(PREFS_CITY, null);
        state = preferences.getString(PREFS_STATE, null);
        zip = preferences.getString(PREFS_ZIP, null);
        emailAddress = preferences.getString(PREFS_EMAIL_ADDRESS, null);
        mobilePhone = preferences.getString(PREFS_MOBILE_PHONE, null);
        instagramUserTokens = retrieveSerializedInstagramTokens(preferences);
    }

    public void saveShippingDetails(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFS_COUNTRY_CODE, countryCode);
        editor.putString(PREFS_STATE_CODE, stateCode);
        editor.putString(PREFS_FIRST_NAME, firstName);
        editor.putString(PREFS_LAST_NAME, lastName);
        editor.putString(PREFS_ADDRESS_LINE_1, addressLine1);
        editor.putString(PREFS_ADDRESS_LINE_2, addressLine2);
        editor.putString(PREFS_CITY, city);
        editor.putString(PREFS_STATE, state);
        editor.putString(PREFS_ZIP, zip);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later constructor call on the same SharedPreferences object sees the new values.
        editor.apply();
    }

    public void saveContactDetails(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFS_EMAIL_ADDRESS, emailAddress);
        editor.putString(PREFS_MOBILE_PHONE, mobilePhone);
        editor.apply();
    }

    public void saveInstagramDetails(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        serializeAndSaveInstagramTokens(editor);
        editor.apply();
    }

    /**
     * Falls back to index 0 when no country has a matching code, including when countryCode is
     * null.
     */
    public int countryIndex(List<Country> countries) {
        for (Country country: countries) {
            if (country.getCode().equals(countryCode)) {
                return countries.indexOf(country);
            }
        }
        return 0;
    }

    /**
     * Unlike countryIndex, returns null when no entry matches, so callers must handle a state that
     * is not selected.
     */
    @Nullable
    public Integer stateIndex(List<Country> states) {
        for (Country stateObject: states) {
            if (stateObject.getCode().equals(stateCode)) {
                return states.indexOf(stateObject);
            }
        }
        return null;
    }

    public String statesFileName() {
        // countryCode must be non-null here, because switching on a null String throws
        // NullPointerException; countries other than these three have no states file and get null.
        switch (countryCode) {
            case "US":
                return "states_us.json";
            case "CA":
                return "states_ca.json";
            case "BR":
                return "states_br.json";
            default:
                return null;
        }
    }

    public String stateRepresentation() {
        String humanStateName;
        // These three countries must match those in statesFileName: they show the selected
        // stateCode, and all other countries show the free-text state.
        if (countryCode.equals("US") || countryCode.equals("CA") || countryCode.equals("BR")) {
            humanStateName = stateCode;
        } else {
            humanStateName = state;
        }
        return humanStateName;
    }

    public String contactInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append(emailAddress).append("\n");
        builder.append(mobilePhone);
        return builder.toString();
    }

    public String shippingInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append(firstName).append(" ").append(lastName).append("\n");
        builder.append(addressLine1).append("\n");
        if (addressLine2 != null && !addressLine2.isEmpty()) {
            builder.append(addressLine2).append("\n");
        }

        // When the state text is null or empty, the comma is dropped, giving "city zip" instead of
        // "city, state zip", each followed by the country code on its own line; StringBuilder
        // writes any null field as the text null.
        if (stateRepresentation() != null && !stateRepresentation().isEmpty()) {
            builder.append(city).append(", ").append(stateRepresentation()).append(" ").append(zip).append("\n");
            builder.append(countryCode);
        } else {
            builder.append(city).append(" ").append(zip).append("\n");
            builder.append(countryCode);
        }
        return builder.toString();
    }

    public String creditCardInfo() {
        String creditCardInfo = "";
        if (cardToken != null) {
            // Stays empty when there is no token, even if the card fields are set; with a token,
            // any null card field prints as null.
            creditCardInfo = String.format("******%s %s/%s %s", cardLast4, cardMonth, cardYear, cardBrand);
        }
        return creditCardInfo;
    }

    private void serializeAndSaveInstagramTokens(SharedPreferences.Editor editor) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(instagramUserTokens);
        editor.putString(PREFS_INSTAGRAM_USER_TOKENS, jsonString);
    }

    private ArrayList<String> retrieveSerializedInstagramTokens(SharedPreferences preferences){
        Gson gson = new Gson();
        String jsonString = preferences.getString(PREFS_INSTAGRAM_USER_TOKENS, null);
        // A missing stored value yields an empty list rather than null.
        if (jsonString == null) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the generic element type that erasure would otherwise lose, so Gson
        // builds a list of strings.
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        return gson.fromJson(jsonString, type);
    }
}
