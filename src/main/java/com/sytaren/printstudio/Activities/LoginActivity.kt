/*
 * Login screen built on BaseLoginActivity: it wires up the forgot-password link, supplies the
 * account lookup through Accounts.login, and handles a failed attempt.
 */
package com.sytaren.printstudio.Activities

import android.app.AlertDialog
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.sytaren.printstudio.Accounts
import com.sytaren.printstudio.Classes.CustomerAccount
import com.sytaren.printstudio.R

class LoginActivity : BaseLoginActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (findViewById(R.id.forgotPasswordTextView) as TextView).setOnClickListener { forgotPassword() }
    }

    /**
     * On failure the password field is cleared and a dialog offers password recovery or a retry;
     * Try Again only dismisses the dialog.
     */
    override fun onFailure(email: String) {
        (findViewById(R.id.passwordEditText) as EditText).setText("")

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error Logging In")
        builder.setMessage("Unable to log in with provided credentials.")
        builder.setPositiveButton("Forgot Password?") { _, _ -> forgotPassword() }
        builder.setNegativeButton("Try Again") { _, _ -> }
        builder.create().show()
    }

    override fun loginCreateMethod(email: String, password: String): CustomerAccount? {
        return Accounts.login(email, password)
    }
}
