/*
 * Lets the user choose between login and signup, starting either screen for a result. When one
 * returns successfully and the user is now logged in, it opens AccountActivity and finishes
 * itself.
 */
package com.sytaren.printstudio.Activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Button

import com.sytaren.printstudio.R

import unnamed.IntentionKeys

class LoginSignupActivity : BaseActivity() {

    companion object {
        /**
         * Both buttons share one request code because their results are handled the same way.
         */
        private val LOGIN_SIGNUP_REQUEST = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login_signup)

        val toolbar = findViewById(R.id.loginSignupToolbar) as Toolbar
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        (findViewById(R.id.loginButton) as Button).setOnClickListener {
            val intent = Intent(this@LoginSignupActivity, LoginActivity::class.java)
            startActivityForResult(intent, LOGIN_SIGNUP_REQUEST)
        }

        (findViewById(R.id.signupButton) as Button).setOnClickListener {
            val intent = Intent(this@LoginSignupActivity, SignupActivity::class.java)
            startActivityForResult(intent, LOGIN_SIGNUP_REQUEST)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The created-account flag is copied from the returned data and defaults to false when
        // data is null. finish removes this chooser, so Back from the account screen skips it.
        if (requestCode == LOGIN_SIGNUP_REQUEST && resultCode == Activity.RESULT_OK && loggedIn()) {
            val intent = Intent(this, AccountActivity::class.java)
            intent.putExtra(IntentionKeys.CREATED_ACCOUNT_KEY, data?.getBooleanExtra(IntentionKeys.CREATED_ACCOUNT_KEY, false) ?: false)
            startActivity(intent)
            finish()
        }
    }
}
