/*
 * A screen whose buttons each call startShareType from ShareBaseActivity with one share kind. Each
 * public handler takes a View, which is the signature a layout's onClick attribute requires. The
 * home button is drawn underlined and leaves through clearHistory with a slide animation.
 */
package com.sytaren.printstudio.Activities

import android.graphics.Paint
import android.os.Bundle
import android.widget.Button

import com.sytaren.printstudio.R

class ShareYourLoveActivity : ShareBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_your_love)
        val homeButton = findViewById<Button>(R.id.homeButton)
        // ORing in the underline flag keeps the button's existing paint flags.
        homeButton.paintFlags = homeButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    fun rateAppButtonPressed(view: android.view.View) {
        startShareType(ShareType.SHARE_TYPE_RATE_APP)
    }

    fun tweetButtonPressed(view: android.view.View) {
        startShareType(ShareType.SHARE_TYPE_TWITTER)
    }

    fun facebookButtonPressed(view: android.view.View) {
        startShareType(ShareType.SHARE_TYPE_FACEBOOK)
    }

    fun emailButtonPressed(view: android.view.View) {
        startShareType(ShareType.SHARE_TYPE_EMAIL)
    }

    fun smsButtonPressed(view: android.view.View) {
        startShareType(ShareType.SHARE_TYPE_SMS)
    }

    fun instagramButtonPressed(view: android.view.View) {
        startShareType(ShareType.SHARE_TYPE_INSTAGRAM)
    }

    fun homeButtonPressed(view: android.view.View) {
        clearHistory()
        // overridePendingTransition applies to the transition just requested, so it must come
        // right after clearHistory.
        overridePendingTransition(R.animator.slide_from_top, R.animator.slide_to_bottom)
    }
}
