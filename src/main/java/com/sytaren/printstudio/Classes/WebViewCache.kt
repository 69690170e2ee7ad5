package com.sytaren.printstudio.Classes

import android.content.Context
import android.webkit.WebView

// loads pages once in throwaway WebViews so they are cached before the user opens them
object WebViewCache {
    var hasStartedLoading = false

    val infoPrintsUrl = "https://www.app-host.example/androidWebViews/info/prints.html"
    val infoShippingUrl = "https://assets.app-host.example/assets/html/shipping.html"
    val thanksForJoiningUrl = "https://assets.app-host.example/popupAccounts.html"

    fun load (context: Context) {
        // Only the first call loads; later calls return at once, even with another context.
        if (hasStartedLoading) return
        hasStartedLoading = true
        // The WebViews are not kept; infoShippingUrl is not preloaded here.
        WebView(context).loadUrl(infoPrintsUrl)
        WebView(context).loadUrl(thanksForJoiningUrl)
    }
}
