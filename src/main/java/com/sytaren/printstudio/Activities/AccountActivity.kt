/*
 * Shows the account screen: a toolbar greeting, email and credit taken from the account's live
 * data, plus buttons to log out, open GetFiveActivity or go back home. onCreate wires the buttons,
 * shows a one-time welcome web page when the account is new, then calls update(). updateFunction
 * fills the labels inside the onHasLiveData callback, so they change only when that callback runs,
 * not when the screen opens.
 */
package com.sytaren.printstudio.Activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.webkit.WebView
import android.view.View
import android.support.v7.widget.Toolbar
import com.sytaren.printstudio.Classes.WebViewCache
import com.sytaren.printstudio.R

class AccountActivity : UpdatableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_account)

        setSupportActionBar(findViewById<Toolbar>(R.id.accountsToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<Button>(R.id.logoutButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                logout()
                // finish() in BaseActivity already applies this same exit slide, so this call sets
                // the same animation pair again.
                finish()
                overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right)
            }
        })

        findViewById<Button>(R.id.getFiveButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@AccountActivity, GetFiveActivity::class.java))
            }
        })

        // clearHistory returns to HomeActivity and drops the activities stacked above it, this one
        // included.
        findViewById<Button>(R.id.goShoppingButton).setOnClickListener {
            clearHistory()
        }

        // The close button hides the web view and then itself, so both stay hidden until
        // showThanksForJoining is called again.
        findViewById<ImageView>(R.id.closeWebViewButton).setOnClickListener {
            findViewById<WebView>(R.id.thanksForJoiningWebView).visibility = View.GONE
            findViewById<ImageView>(R.id.closeWebViewButton).visibility = View.GONE
        }

        // The flag is cleared right after the page is shown, so only the first visit of a new
        // account sees it; with a null account neither step runs.
        if (account?.isNew == true) {
            showThanksForJoining()
            account?.isNew = false
        }

        update()
    }

    /**
     * Loads the cached welcome URL, then reveals the web view and its close button, which the
     * close listener in onCreate hides again.
     */
    fun showThanksForJoining() {
        val url = WebViewCache.thanksForJoiningUrl
        findViewById<WebView>(R.id.thanksForJoiningWebView).loadUrl(url)
        findViewById<WebView>(R.id.thanksForJoiningWebView).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.closeWebViewButton).visibility = View.VISIBLE
    }

    override fun updateFunction() {
        // A null or empty firstName falls back to the plain greeting: firstName "Jo" gives "Hi
        // there, Jo", while "" or null gives "Hi there!".
        account?.data?.onHasLiveData(this, { data ->
            if (data.firstName?.isNotEmpty() ?: false) {
                findViewById<TextView>(R.id.toolbarTitleTextView).setText("Hi there, " + data.firstName)
            } else {
                findViewById<TextView>(R.id.toolbarTitleTextView).setText("Hi there!")
            }
            findViewById<TextView>(R.id.toolbarSubtitleTextView).setText(data.email)
            // credit is inserted with its default string form; no currency formatting is applied
            // here.
            findViewById<TextView>(R.id.accountCreditTextView).setText("Account Credit: ${data.credit}")

        })
    }
}
