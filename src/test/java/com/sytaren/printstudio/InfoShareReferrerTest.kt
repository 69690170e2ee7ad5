/*
 * Tests the info list, the share and contact buttons, the address book, install-referrer
 * broadcasts and remote-config failure reporting under Robolectric, against a replacement server
 * made for each test and stopped in stop(). Most tests build a real activity, walk its info list
 * through rows, names and tapRow, press buttons found by their text with tap, and check the intent
 * that the shadow activity recorded as started. Analytics checks read the hits held by the app's
 * default tracker, filtered by their hit-type key. The main looper is idled after each tap, so
 * posted list updates and click handlers have run before the next view lookup.
 */
package com.sytaren.printstudio

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.analytics.CampaignTrackingReceiver
import com.onesignal.OneSignal
import com.sytaren.printstudio.Activities.AccountActivity
import com.sytaren.printstudio.Activities.AddressBookActivity
import com.sytaren.printstudio.Activities.HomeActivity
import com.sytaren.printstudio.Activities.InfoActivity
import com.sytaren.printstudio.Activities.LoginSignupActivity
import com.sytaren.printstudio.Activities.NewAddressActivity
import com.sytaren.printstudio.Activities.ShareYourLoveActivity
import com.sytaren.printstudio.Classes.CustomerAccount
import com.sytaren.printstudio.Classes.WebViewCache
import com.sytaren.printstudio.stubs.ReplacementServer
import com.sytaren.printstudio.stubs.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InfoShareReferrerTest {
    private val server = Start.server(ReplacementServer())
    /**
     * A getter rather than a stored value, so each read fetches the application of the current
     * test's Robolectric environment.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PrintStudioApp

    @After
    fun stop() = server.stop()

    /**
     * Runs the tasks already queued on the main looper, so posted work such as list layout or
     * click handlers is done before the test reads views.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun rows(info: Activity): List<View> {
        // Idles first so the list has laid out its children; only attached children are read, so
        // rows scrolled off screen would be missing.
        idle()
        val list = info.findViewById<ListView>(R.id.infoListView)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Gives each visible row's section name in list order; the expected lists include one row with
     * an empty name, so equality also checks its place.
     */
    private fun names(info: Activity) = rows(info).map { it.findViewById<TextView>(R.id.sectionNameTextView).text.toString() }

    /** Taps the row's section name and returns the row. */
    private fun tapRow(info: Activity, name: String): View {
        // first throws NoSuchElementException when no visible row has this name, which fails the
        // test.
        val row = rows(info).first { it.findViewById<TextView>(R.id.sectionNameTextView).text == name }
        // The name view is clicked, not the row; tapping the same row twice toggles its detail
        // panel, as the Prints panel goes VISIBLE and then GONE below.
        row.findViewById<View>(R.id.sectionNameTextView).performClick()
        idle()
        return row
    }

    /** Taps the button with this text under [parent] and returns the intent it started (null for none). */
    private fun tap(activity: Activity, parent: View, text: String): Intent? {
        val found = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT matches text that contains the search string, ignoring case, so
        // single() fails when no view or more than one view matches.
        parent.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
        // nextStartedActivity removes the oldest recorded started intent, so each tap consumes its
        // own intent; it is null when the click started nothing.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Keeps only screenview hits and maps each one to its &cd screen-name parameter, in the order
     * the hits were sent.
     */
    private fun screenViews() = app.defaultTracker.sentHits.filter { it["&t"] == "screenview" }.map { it["&cd"] }

    /**
     * Reads the intent wrapped in EXTRA_INTENT, as a chooser carries it; the !! fails the test
     * when the extra is missing.
     */
    private fun Intent.inner() = getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

    @Test
    fun infoRowsOpenTheirPagesAndShareAndContactButtonsStartTheirIntents() {
        // The launcher screen's Learn More button leads to the info screen.
        val home = Start.launcher()
        home.findViewById<View>(R.id.learnMoreButton).performClick()
        // The intent that the button started is fed to a built InfoActivity, as the system would
        // do.
        val info = Robolectric.buildActivity(InfoActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Signed out, the list has no Logout row; compare the signed-in list in the next test.
        assertEquals(listOf("Account", "", "The Prints", "Shipping", "Share Your Love", "Contact"), names(info))

        // Expanding a row shows the WebView in its detailLayout and loads the page URL held in
        // WebViewCache; tapping the row again collapses it to GONE.
        val prints = tapRow(info, "The Prints").findViewById<WebView>(R.id.detailLayout)
        assertEquals(View.VISIBLE, prints.visibility)
        assertEquals(WebViewCache.infoPrintsUrl, shadowOf(prints).lastLoadedUrl)
        tapRow(info, "The Prints")
        assertEquals(View.GONE, prints.visibility)
        val shipping = tapRow(info, "Shipping").findViewById<WebView>(R.id.detailLayout)
        assertEquals(WebViewCache.infoShippingUrl, shadowOf(shipping).lastLoadedUrl)
        tapRow(info, "Shipping")

        tapRow(info, "Account")
        // Signed out, Account leads to the login and sign-up screen; once signed in, it leads to
        // AccountActivity instead.
        assertEquals(LoginSignupActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)

        val share = tapRow(info, "Share Your Love").findViewById<View>(R.id.detailLayout)
        assertEquals(View.VISIBLE, share.visibility)
        // The tweet button starts a web link whose query carries the share text and the app URL as
        // separate parameters.
        val tweet = tap(info, share, "TWEET")!!.data!!
        assertEquals("twitter.com", tweet.host)
        assertEquals("The best way to print your mobile photos - Acme Photos app by @AcmePhotos  ", tweet.getQueryParameter("text"))
        assertEquals("http://acmephotos.example", tweet.getQueryParameter("url"))
        // The Facebook share is a chooser titled by EXTRA_TITLE; the page URL travels as the u
        // parameter of the wrapped intent.
        val facebook = tap(info, share, "FACEBOOK")!!
        assertEquals("Post to Facebook", facebook.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals("http://acmephotos.example", facebook.inner().data!!.getQueryParameter("u"))
        val email = tap(info, share, "EMAIL")!!.inner()
        // Action and data are compared as one pair, so a failure shows both.
        assertEquals(Intent.ACTION_SENDTO to "mailto:", email.action to email.dataString)
        assertEquals("Check out the Acme Photos app!", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/details?id=com.sytaren.printstudio"))
        assertEquals("Thought you might like this app Acme Photos.http://acmephotos.example",
            tap(info, share, "MESSAGE")!!.getStringExtra("sms_body"))
        // No Instagram activity is registered in this test, and the button's intent is a store
        // link for that package.
        assertEquals("market://details?id=com.instagram.android", tap(info, share, "INSTAGRAM")!!.dataString)
        tapRow(info, "Share Your Love")

        val contact = tapRow(info, "Contact").findViewById<View>(R.id.detailLayout)
        assertEquals("https://instagram.com/acmephotos", tap(info, contact, "INSTAGRAM")!!.dataString)
        // Without checkActivities, Robolectric records any started intent, so the app-scheme links
        // are kept as they are; the third test shows the https pages used when no app takes them.
        assertEquals("fb://page/123456789012345", tap(info, contact, "FACEBOOK")!!.dataString)
        assertEquals("twitter://user?user_id=123456789", tap(info, contact, "TWITTER")!!.dataString)
        // The email contact is wrapped in a chooser; the schemeSpecificPart of its mailto: data is
        // the address alone.
        assertEquals("hello@acmephotos.example", tap(info, contact, "EMAIL")!!.inner().data!!.schemeSpecificPart)
        assertEquals("http://www.acmephotos.example", tap(info, contact, "WEBSITE")!!.dataString)

        // Only two screen views are sent: tapping rows and share or contact buttons adds none.
        assertEquals(listOf("HomeActivity", "InfoActivity"), screenViews())
    }

    @Test
    fun signingInAddsLogoutAfterAccountAndLogoutRemovesIt() {
        // Built without an intent, then signed in through the login screen's result.
        val controller = Robolectric.buildActivity(InfoActivity::class.java).setup()
        tapRow(controller.get(), "Account")
        // The login intent is kept so the result can be delivered against it.
        val login = shadowOf(controller.get()).nextStartedActivity
        // The account is saved before the result arrives, so the activity finds a signed-in app
        // when it handles RESULT_OK.
        app.setAndSaveAccount(CustomerAccount("7", "token7", false))
        // receiveResult delivers the result to onActivityResult with the request code of the
        // recorded intent.
        shadowOf(controller.get()).receiveResult(login, Activity.RESULT_OK, null)
        idle()

        val info = controller.get()
        // Logout is inserted right after Account, and every later row shifts down by one.
        assertEquals(listOf("Account", "Logout", "", "The Prints", "Shipping", "Share Your Love", "Contact"), names(info))
        tapRow(info, "Account")
        assertEquals(AccountActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
        // The rows after Logout keep their own panels.
        val contact = tapRow(info, "Contact").findViewById<View>(R.id.detailLayout)
        assertEquals("http://www.acmephotos.example", tap(info, contact, "WEBSITE")!!.dataString)

        // Logout clears app.account and removes its row at once, with no other screen involved.
        tapRow(info, "Logout")
        assertNull(app.account)
        assertEquals(listOf("Account", "", "The Prints", "Shipping", "Share Your Love", "Contact"), names(controller.get()))
    }

    @Test
    fun facebookAndTwitterContactsOpenTheirWebPagesWithoutTheirApps() {
        // A phone with a browser only: starting a link that no app takes throws.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })

        // Built without an intent, as in the sign-in test.
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        val contact = tapRow(info, "Contact").findViewById<View>(R.id.detailLayout)
        assertEquals("https://www.facebook.com/acmephotos", tap(info, contact, "FACEBOOK")!!.dataString)
        assertEquals("https://www.twitter.com/AcmePhotos", tap(info, contact, "TWITTER")!!.dataString)
    }

    @Test
    fun shareYourLoveButtonsStartTheirSharesAndHomeGoesBackHome() {
        val love = Robolectric.buildActivity(ShareYourLoveActivity::class.java).setup().get()
        // The decor view lets tap search the whole window for the button text.
        val root = love.window.decorView
        // No store app on this phone: rating starts nothing.
        assertNull(tap(love, root, "RATE THE APP"))

        // With Instagram installed, the branded picture goes to it.
        val instagram = ComponentName("com.instagram.android", "com.instagram.android.Main")
        // Registers a launcher activity under the Instagram package, so the package manager
        // reports that app as installed.
        shadowOf(app.packageManager).addActivityIfNotPresent(instagram)
        shadowOf(app.packageManager).addIntentFilterForActivity(instagram,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val post = tap(love, root, "INSTAGRAM")!!
        // The package is set explicitly, so only that app can receive the JPEG share.
        assertEquals(listOf(Intent.ACTION_SEND, "com.instagram.android", "image/jpeg"), listOf(post.action, post.`package`, post.type))
        // The picture is addressed by an android.resource URI built from the app's package and the
        // drawable's resource id.
        assertEquals(Uri.parse("android.resource://com.sytaren.printstudio/" + R.drawable.social_branding),
            post.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        val home = tap(love, root, "Back to Home")!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // The mask keeps only CLEAR_TOP, so any other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    @Test
    fun addressBookButtonOpensNewAddress() {
        val intent = Intent(app, AddressBookActivity::class.java)
        // resolveActivity finds the class only when the manifest declares the activity, so this
        // also checks the declaration.
        assertEquals(AddressBookActivity::class.java.name, intent.resolveActivity(app.packageManager).className)
        val book = Robolectric.buildActivity(AddressBookActivity::class.java, intent).setup().get()
        book.findViewById<View>(R.id.addShippingAddressButton).performClick()
        val next = shadowOf(book).nextStartedActivity
        assertEquals(NewAddressActivity::class.java.name, next.component!!.className)
        // Built from the recorded intent, as the system would start it.
        val address = Robolectric.buildActivity(NewAddressActivity::class.java, next).setup()
        // Each screen sends one screen view, in the order the screens opened.
        assertEquals(listOf("AddressBookActivity", "NewAddressActivity"), screenViews())

        // Once the screen is gone, the shared text watcher no longer holds it (adding it again would throw).
        address.pause().stop().destroy()
        // Adding passes only if destroy took the activity out of the shared observable; the second
        // call takes it out again so later code does not see it.
        NewAddressActivity.TextWatcherObservable.addUpdatable(address.get())
        NewAddressActivity.TextWatcherObservable.removeUpdatable(address.get())
    }

    @Test
    fun installReferrerBecomesPushTagsAndEveryInstallBroadcastReachesAnalytics() {
        // Both recorders are shared state outside this test, so they are cleared first to count
        // only this test's broadcasts.
        OneSignal.sentTags.clear()
        CampaignTrackingReceiver.received.clear()
        fun install(referrer: String?) {
            // setPackage limits the broadcast to receivers in this app's package.
            val intent = Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName)
            // A null referrer sends the intent without the extra.
            app.sendBroadcast(if (referrer == null) intent else intent.putExtra("referrer", referrer))
            // Idling delivers the broadcast, which Robolectric dispatches on the main looper.
            idle()
        }

        install("utm_source=a&utm_campaign=b")
        // Each key=value pair of a plain query string becomes one push tag.
        assertEquals(mapOf("utm_source" to "a", "utm_campaign" to "b"), OneSignal.sentTags)
        // The whole broadcast is passed on to the analytics receiver with its referrer unchanged.
        assertEquals("utm_source=a&utm_campaign=b", CampaignTrackingReceiver.received.single().getStringExtra("referrer"))

        // A referrer that is already a link gives its own query parameters.
        install("market://details?id=com.sytaren.printstudio&utm_medium=c")
        // The link's own query parameters become tags, added to the same map as the first
        // install's tags.
        assertEquals("com.sytaren.printstudio" to "c", OneSignal.sentTags["id"] to OneSignal.sentTags["utm_medium"])

        install(null)
        // Worked count: utm_source and utm_campaign from the first install plus id and utm_medium
        // from the second make 4; the broadcast without a referrer adds none.
        assertEquals(4, OneSignal.sentTags.size)
        // All three broadcasts are forwarded, including the one without a referrer.
        assertEquals(3, CampaignTrackingReceiver.received.size)
    }

    @Test
    fun unreachableRemoteConfigIsReportedAsAnException() {
        // Stopping the server before launch makes the remote-config request fail with a refused
        // connection.
        server.stop()
        Start.launcher()
        // Polls for up to 5000 ms, since the failure arrives from background work.
        assertTrue(Start.idle(5000) { app.defaultTracker.sentHits.any { it["&t"] == "exception" } })
        val hit = app.defaultTracker.sentHits.first { it["&t"] == "exception" }
        // The description doubles as the assertion message, so a failure prints it.
        assertTrue(hit["&exd"]!!, hit["&exd"]!!.startsWith("ConnectException: "))
        // In the analytics protocol, &exf is the fatal flag, and "0" marks the exception as
        // non-fatal.
        assertEquals("0", hit["&exf"])
    }
}
