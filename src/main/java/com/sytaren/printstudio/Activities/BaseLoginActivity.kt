/*
 * Implements the shared login and signup screen, leaving the account call and the failure handling
 * to subclasses. Both text fields feed one TextWatcherObservable. While the screen is resumed, the
 * activity is registered with it, so each edit runs update() and re-checks whether the button may
 * be enabled. Pressing the button shows the spinner and runs the subclass call on an AsyncTask. A
 * non-null account is saved, RESULT_OK is set and the activity finishes; a null result passes the
 * email to onFailure.
 */
package com.sytaren.printstudio.Activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.annotation.CallSuper
import android.util.Patterns
import android.view.View
import com.google.android.agera.Updatable
import com.sytaren.printstudio.Classes.CustomerAccount
import com.sytaren.printstudio.Observables.TextWatcherObservable
import com.sytaren.printstudio.R
import kotlinx.android.synthetic.main.activity_login.*

abstract class BaseLoginActivity : BaseActivity(), Updatable {
    // Intent extra key read in onCreate to prefill the email field.
    internal val DEFAULT_EMAIL_KEY = "EMAIL"
    private var textWatcher: TextWatcherObservable? = null

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        setSupportActionBar(signinToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Created here, before onResume and onPause run, so the non-null assertions there hold.
        textWatcher = TextWatcherObservable()
        emailEditText.addTextChangedListener(textWatcher)
        passwordEditText.addTextChangedListener(textWatcher)
        loginSignupButton.setOnClickListener {
            loginSignupButtonPressed(emailEditText.text.toString(), passwordEditText.text.toString())
        }

        val email = intent.getStringExtra(DEFAULT_EMAIL_KEY)
        emailEditText.setText(email)
    }

    private fun loginSignupButtonPressed(email: String, password: String) {
        spinner.visibility = View.VISIBLE
        AttemptLoginCreateTask(email).execute(password)
    }

    abstract protected fun loginCreateMethod(email: String, password: String): CustomerAccount?
    abstract protected fun onFailure(email: String)

    private inner class AttemptLoginCreateTask(internal val email: String) :
            AsyncTask<String, Void, CustomerAccount>() {

        override fun doInBackground(vararg args: String): CustomerAccount? {
            // Runs off the main thread; args[0] is the password passed to execute.
            return loginCreateMethod(email, args[0])
        }

        override fun onPostExecute(account: CustomerAccount?) {
            // Hidden for both outcomes, before the result is checked.
            spinner.visibility = View.INVISIBLE
            account?.let { acct ->
                setResult(Activity.RESULT_OK)
                app.setAndSaveAccount(acct)
                finish()
            } ?: run {
                this@BaseLoginActivity.onFailure(email)
            }
        }
    }

    class LoginCreateResult(val account: CustomerAccount, val created: Boolean)

    override fun onResume() {
        super.onResume()
        textWatcher!!.addUpdatable(this)
        /**
         * Runs once on resume so the button state matches the prefilled or restored text before
         * any edit.
         */
        update()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so edits only drive update() while the screen is in the
        // foreground.
        textWatcher!!.removeUpdatable(this)
    }

    override fun update() {
        // The button is enabled only when the email matches Android's address pattern and the
        // password has at least one character.
        loginSignupButton.isEnabled = Patterns.EMAIL_ADDRESS.matcher(emailEditText.text).matches() &&
                (passwordEditText.text.length > 0)
    }

    protected fun forgotPassword() {
        val url = "https://accounts.example-shop.example/#password"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }
}
