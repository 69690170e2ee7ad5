/*
 * Represents a signed-in customer by id and token, with values fetched through Accounts for the
 * account data and the referral code, each cached for five minutes. save and getSavedAccount write
 * and read only the id and token, under the keys "id" and "token", so an account loaded from
 * preferences is always marked as not new.
 */
package com.sytaren.printstudio.Classes

import android.content.SharedPreferences

import com.sytaren.printstudio.Accounts
import com.sytaren.printstudio.Util.Money

class CustomerAccount{
    class CustomerAccountData(val email : String, val firstName : String?, val credit : Money) {

    }

    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300,000.
     */
    private val cacheTime =  1000 * 60 * 5.toLong()

    var isNew : Boolean
    val id : String
    val token : String
    val data : CachedValue<CustomerAccountData>
    val referralCode : CachedValue<String>

    constructor(id : String, token : String, isNew : Boolean) {
        this.isNew = isNew
        this.id = id
        this.token = token

        // Each fetch uses this account's id and token, and CachedValue is given the five-minute
        // time.
        data = CachedValue({ Accounts.getCustomerAccount(id, token) }, cacheTime)
        referralCode = CachedValue({ Accounts.getReferralCode(id, token) }, cacheTime)
    }

    fun save(editor: SharedPreferences.Editor) {
        editor.putString("id", id)
        editor.putString("token", token)
    }

    /**
     * Returns null if no account data has been cached yet; it reads only the cached value and does
     * not call the supplier.
     */
    fun getCachedCredit() = data.cachedValue?.credit

    companion object {
        fun removeSavedAccount(editor: SharedPreferences.Editor) {
            editor.remove("id")
            editor.remove("token")
        }

        fun getSavedAccount(preferences : SharedPreferences): CustomerAccount? {
            val token = preferences.getString("token", null)
            val id = preferences.getString("id", null)
            // Both keys must be present; if either is missing, no account is restored.
            if (token == null || id == null) {
                return null
            } else {
                return CustomerAccount(id, token, false)
            }
        }
    }
}
