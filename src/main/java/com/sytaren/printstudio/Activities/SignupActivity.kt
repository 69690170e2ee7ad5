/*
 * Reuses the shared login screen for registration: onCreate retitles it and hides forgot-password,
 * and loginCreateMethod supplies account creation to the base flow. When creation fails, the
 * fields are cleared and a dialog offers to log in with that email, optionally starting a password
 * reset first. Login opens for a result, and a successful login there also finishes this screen
 * with RESULT_OK.
 */
package com.sytaren.printstudio.Activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.sytaren.printstudio.Accounts
import com.sytaren.printstudio.Classes.CustomerAccount
import com.sytaren.printstudio.R

class SignupActivity : BaseLoginActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val ab = supportActionBar
        if (ab != null) {
            ab.title = "Sign Up"
        }

        val authButton = findViewById<Button>(R.id.loginSignupButton)
        authButton.text = "SIGN UP"

        val forgotPasswordButton = findViewById<TextView>(R.id.forgotPasswordTextView)
        forgotPasswordButton.visibility = View.GONE
    }

    override fun onFailure(email: String) {
        val emailEditText = findViewById<EditText>(R.id.emailEditText)
        emailEditText.setText("")

        val passwordEditText = findViewById<EditText>(R.id.passwordEditText)
        passwordEditText.setText("")

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error Signing Up")
        builder.setMessage("There is already an account under that email address")

        // Both buttons open login prefilled with the email; this one calls forgotPassword first.
        builder.setNegativeButton("Forgot Password?") { _, _ ->
            forgotPassword()
            redirectToLogin(email)
        }

        builder.setPositiveButton("Login") { _, _ ->
            redirectToLogin(email)
        }

        builder.create().show()
    }

    private fun redirectToLogin(email: String) {
        val loginRedirectIntent = Intent(this, LoginActivity::class.java)
        loginRedirectIntent.putExtra(DEFAULT_EMAIL_KEY, email)
        startActivityForResult(loginRedirectIntent, LOGIN_REDIRECT_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful return from the login redirect is passed back; a cancel or any other
        // request code leaves signup open.
        if (requestCode == LOGIN_REDIRECT_REQUEST && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun loginCreateMethod(email: String, password: String): CustomerAccount? {
        return Accounts.create(email, password)
    }

    companion object {
        /**
         * Request code matched in onActivityResult.
         */
        private val LOGIN_REDIRECT_REQUEST = 1
    }
}
