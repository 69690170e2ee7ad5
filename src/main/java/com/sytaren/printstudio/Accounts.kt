/*
 * Wraps the customer account endpoints behind plain calls. Login and account creation share
 * loginOrCreate, which posts the email and password as JSON and then refreshes the returned
 * account's data. The lookups pass the customer id in the path and the access token as a query
 * parameter, then cast the parsed result. isReferralCode is a local format check that makes no
 * request.
 */
package com.sytaren.printstudio

import com.sytaren.printstudio.Classes.CustomerAccount
import com.sytaren.printstudio.ShoppingCart.Discount
import com.sytaren.printstudio.Util.FromJson
import com.sytaren.printstudio.Util.HttpUtil
import com.sytaren.printstudio.Util.JsonObjectBuilder
import java.util.regex.Pattern

object Accounts {
    private const val ACCOUNTS_BASE_URL = "https://accounts2.photoorders.example/api/v1"

    /**
     * Pattern.matches needs the whole string to match: one digit, one or more ASCII letters, one
     * digit. "4abc7" passes, while "4ab", "45" and "4a5b6" fail.
     */
    fun isReferralCode(code: String): Boolean {
        return Pattern.matches("[0-9][A-Za-z]+[0-9]", code)
    }

    fun login(email: String, password: String): CustomerAccount? {
        return loginOrCreate(
            ACCOUNTS_BASE_URL + "/customers/login",
            email, password, false
        )
    }

    /**
     * The parser's result is cast, so any other result type throws ClassCastException here.
     */
    fun getCustomerAccount(id: String, token: String): CustomerAccount.CustomerAccountData {
        return HttpUtil.getJson(
            ACCOUNTS_BASE_URL + "/customers/" + id + "?accessToken=" + token,
            FromJson.AccountDataFromJson()
        ) as CustomerAccount.CustomerAccountData
    }

    fun create(email: String, password: String): CustomerAccount? {
        return loginOrCreate(
            ACCOUNTS_BASE_URL + "/customers",
            email, password, true
        )
    }

    fun getReferralCode(id: String, token: String): String {
        return HttpUtil.getJson(
            ACCOUNTS_BASE_URL + "/customers/" + id + "/referrals?accessToken=" + token,
            FromJson.CodeFromJson()
        ) as String
    }

    fun checkReferralCode(customerId: String, token: String, code: String): Discount? {
        return HttpUtil.postJson(
            ACCOUNTS_BASE_URL + "/customers/" + customerId + "/referrals?accessToken=" + token,
            JsonObjectBuilder.JsonObjectBuilder1("code", code),
            FromJson.ReferralDiscountFromJson(code)
        )
    }

    /**
     * Both paths send the same body. isCreate only changes how the response is parsed. update()
     * runs only when both the account and its data are non-null.
     */
    private fun loginOrCreate(url: String, email: String, password: String, isCreate: Boolean): CustomerAccount? {
        return HttpUtil.postJson(
            url,
            JsonObjectBuilder.JsonObjectBuilder2("email", email, "password", password),
            FromJson.CustomerAccountFromJson(isCreate)
        ).also { response ->
            // Refresh the cached account data right after signing in
            response?.data?.update()
        }
    }
}
