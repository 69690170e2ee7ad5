/*
 * Starts the launcher against a stub server that serves a promotion page, then checks the home
 * pager, the empty cart badge and that the promotion web view shows and loads that page. Closing
 * the promotion hides the web view and its button. A new page set on the same server then shows on
 * a freshly built home activity.
 */
package com.sytaren.printstudio

import android.support.v4.view.ViewPager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.sytaren.printstudio.Activities.HomeActivity
import com.sytaren.printstudio.stubs.ReplacementServer
import com.sytaren.printstudio.stubs.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * promotionUrl returns the server, so it can be chained, and it can be called again later to
     * change what is served.
     */
    private val server = Start.server(ReplacementServer().promotionUrl("https://promo.example/one.html"))

    @After
    fun stop() = server.stop()

    @Test
    fun homeShowsPagerCartCountAndClosablePromotions() {
        val home = Start.launcher() as HomeActivity
        assertEquals(5, home.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertEquals("0", home.findViewById<TextView>(R.id.cartItemQuantityTextView).text.toString())
        val promotion = home.findViewById<WebView>(R.id.promotionWebView)
        val close = home.findViewById<View>(R.id.closeWebViewButton)
        // The promotion shows only after the page address arrives, so the test waits up to five
        // seconds for it.
        assertTrue(Start.idle(5000) { promotion.visibility == View.VISIBLE })
        assertEquals("https://promo.example/one.html", shadowOf(promotion).lastLoadedUrl)

        close.performClick()
        assertEquals(View.GONE, promotion.visibility)
        assertEquals(View.GONE, close.visibility)

        // The closed promotion stays closed; a new one from the server shows on the next start.
        server.promotionUrl("https://promo.example/two.html")
        // A second home activity is built from scratch to act as the next start, while the server
        // now offers a different page.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val again = controller.get().findViewById<WebView>(R.id.promotionWebView)
        assertTrue(Start.idle(5000) { again.visibility == View.VISIBLE })
        assertEquals("https://promo.example/two.html", shadowOf(again).lastLoadedUrl)
    }
}
