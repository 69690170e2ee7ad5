/*
 * Instagram sign-in screen. A WebView shows Instagram's implicit-flow authorize page; when a page
 * it is sent to carries access_token (in the fragment, #access_token=..., or in the query), the
 * token is added to customerDetails.instagramUserTokens, saved, and the screen finishes with
 * RESULT_OK. Back leaves with RESULT_CANCELED.
 * Sign-in itself is an outside service: here the redirect is whatever the run supplies, through
 * the WebViewClient (shouldOverrideUrlLoading or onPageStarted).
 */
package com.sytaren.printstudio.Activities

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class WebviewActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleRedirect(url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return handleRedirect(request.url.toString())
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                if (!handleRedirect(url)) super.onPageStarted(view, url, favicon)
            }
        }
        setContentView(webView)

        webView.loadUrl(AUTHORIZE_URL)
    }

    /**
     * Returns true (the WebView must not load the page) once a token has been taken from url.
     */
    private fun handleRedirect(url: String): Boolean {
        if (isFinishing) return true
        val token = accessToken(url) ?: return false
        Log.d(TAG, "instagram sign-in returned a token")
        if (!customerDetails.instagramUserTokens.contains(token)) {
            customerDetails.instagramUserTokens.add(token)
        }
        customerDetails.saveInstagramDetails(PreferenceManager.getDefaultSharedPreferences(applicationContext))
        setResult(Activity.RESULT_OK)
        finish()
        return true
    }

    private fun accessToken(url: String): String? {
        val uri = Uri.parse(url)
        val parameters = listOfNotNull(uri.encodedFragment, uri.encodedQuery).flatMap { it.split('&') }
        val token = parameters.firstOrNull { it.startsWith("access_token=") }?.substringAfter('=')
        return if (token.isNullOrEmpty()) null else Uri.decode(token)
    }

    companion object {
        private const val TAG = "WebviewActivity"

        private const val AUTHORIZE_URL = "https://api.instagram.com/oauth/authorize/?response_type=token"
    }
}
