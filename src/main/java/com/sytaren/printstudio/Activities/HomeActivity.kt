/*
 * Runs the home screen: a full-screen image pager, the cart item count and an optional promotion
 * web page that stays over the screen until it is closed. onStart builds a new pager adapter and
 * restores the pager state that onStop saved, because onStop drops the adapter each time. The
 * promotion is checked twice, first with the cached app value and then with a background fetch
 * sent back to the UI thread.
 */
package com.sytaren.printstudio.Activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.sytaren.printstudio.Classes.WebViewCache
import com.sytaren.printstudio.R

import kotlinx.android.synthetic.main.activity_home.*

import unnamed.Configr

class HomeActivity : ViewPagerBaseActivity(R.id.view_pager) {
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        //first we need to check and make sure that HomeActivity is actually the root.
        if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                if (action != null) {
                    if (action == Intent.ACTION_MAIN) {
                        Log.w(TAG, "Main Activity is not the root.  Finishing Main Activity instead of launching.")
                        finish()
                        return
                    }
                }
            }
        }

        // requesting to turn the title OFF
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // making it full screen
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // set our layout to be the home screen
        setContentView(R.layout.activity_home)

        WebViewCache.load(this)
    }

    override fun onStart() {

        super.onStart()

        val adapter = ImagePagerAdapter(this, intArrayOf(
                R.drawable.home_1,
                R.drawable.home_2,
                R.drawable.home_3,
                R.drawable.home_4,
                R.drawable.home_5))
        // Set up the ViewPager with the image adapter.
        view_pager.adapter = adapter
        // This keeps two pages on each side alive, so all five images can stay loaded at once.
        view_pager.offscreenPageLimit = 2

        // Restore state
        val state = state
        // The state is null on the first start and is set only by onStop.
        if (state != null) {
            view_pager?.onRestoreInstanceState(state)
        }

        val numCartItems = app.shoppingCart.getNumCartItems()
        cartItemQuantityTextView.text = numCartItems.toString()

        app.promotionUrl?.let { displayPromotionIfNew(it) }
        // The fetch runs off the main thread, and views are touched only inside runOnUiThread. If
        // it returns the URL already shown, the visibility check in displayPromotionIfNew ignores
        // it.
        Thread(Runnable {
            val promotionUrl = Configr.getPromotionUrl(app)
            promotionUrl?.let {
                runOnUiThread { displayPromotionIfNew(promotionUrl) }
            }
        }).start()
    }

    /**
     * Closing a promotion records its URL and clears app.promotionUrl, so neither path shows that
     * URL again.
     */
    fun displayPromotionIfNew(promotionUrl : String) {
        // If it has already been closed, don't display
        if (app.closedPromotionUrls.contains(promotionUrl)) {
            return
        }

        // If we are already displaying, do nothing
        if (promotionWebView.visibility == View.VISIBLE) {
            return
        }

        promotionWebView.visibility=View.VISIBLE
        closeWebViewButton.visibility=View.VISIBLE

        promotionWebView.loadUrl(promotionUrl)

        closeWebViewButton.setOnClickListener {
            app.closedPromotionUrls.add(promotionUrl)
            app.promotionUrl = null
            promotionWebView.visibility=View.GONE
            closeWebViewButton.visibility=View.GONE
        }
    }

    override fun onStop() {

        super.onStop()

        // Save state
        state = view_pager?.onSaveInstanceState()

        // Clean out old references and let the memory be collected
        view_pager.adapter = null

    }


    fun makePrintsButtonPressed(view: View) {
        val intent = Intent(this, SelectProductFamilyActivity::class.java)
        startActivity(intent)
        this.overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left)
    }

    fun learnMoreButtonPressed(view: View) {
        val intent = Intent(this, InfoActivity::class.java)
        startActivity(intent)
        this.overridePendingTransition(R.animator.slide_from_bottom, R.animator.slide_to_top)
    }

    fun shoppingCartButtonPressed(view: View) {
        val intent = Intent(this, ShoppingCartActivity::class.java)
        startActivity(intent)
        this.overridePendingTransition(R.animator.slide_from_bottom, R.animator.slide_to_top)
    }

    companion object {
        private const val TAG = "HomeActivity"
    }
}
