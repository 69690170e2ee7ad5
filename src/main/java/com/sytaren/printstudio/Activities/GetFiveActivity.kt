/*
 * Shows the user's referral credit and code through data binding and offers email, tweet and share
 * actions carrying a message built around that code. The binding is created lazily and sets the
 * content view on first access. update, required by Agera's Updatable, passes handlers to the
 * account's data and referralCode, which update the bound fields. The share buttons get their
 * listeners only inside the referral-code handler, because the message needs the code.
 */
package com.sytaren.printstudio.Activities

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Button

import com.google.android.agera.Updatable
import com.sytaren.printstudio.Classes.ShareComponent
import com.sytaren.printstudio.R
import com.sytaren.printstudio.Util.Money
import com.sytaren.printstudio.databinding.ActivityGetFiveBinding

class GetFiveActivity : BaseActivity(), Updatable {
    val binding: ActivityGetFiveBinding by lazy {
        DataBindingUtil.setContentView<ActivityGetFiveBinding>(this, R.layout.activity_get_five)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // First access to the binding sets the content view, so it must precede view lookups
        val binding = this.binding

        setSupportActionBar(findViewById<Toolbar>(R.id.getFiveToolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Placeholder values stay in the bound fields until the handlers in update supply the real
        // ones.
        binding.credit = Money.fromCents(0)
        binding.code = ""

        update()
    }

    override fun update() {
        // If account is null nothing is registered and the placeholders remain.
        account?.data?.onHasLiveData(this, { data ->
            binding.credit = data.credit
        })
        account?.referralCode?.onHasLiveData(this, { code ->
            binding.code = code

            // trimMargin removes the indentation up to each '|', and the line breaks then become
            // spaces, giving a single-line message.
            val message = """Hey friends, use my code $code to get a $5 discount
                                     |on photo prints from Lumen Paper Works! Thank me
                                     |later :)"""
                    .trimMargin()
                    .replace('\n',' ')

            val linkUrl = "https://play.google.com/store/apps/details?id=YOUR_PACKAGE_NAME" +
                    "&referrer=utm_source%3DAndroid%2520Share%2520Code%26utm_medium%3DTweet"

            findViewById<Button>(R.id.emailButton).setOnClickListener {
                val intent = ShareComponent.email("Get $5 off your order", message)
                // Email starts only if some app can handle the intent, so the slide animation is
                // skipped otherwise.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                    overridePendingTransition(R.animator.slide_from_bottom, R.animator.slide_to_top)
                }
            }

            findViewById<Button>(R.id.tweetButton).setOnClickListener {
                startActivity(ShareComponent.tweet(message + " " + linkUrl))
                overridePendingTransition(R.animator.slide_from_bottom, R.animator.slide_to_top)
            }

            findViewById<Button>(R.id.shareButton).setOnClickListener {
                // The chooser lets the user pick any app that accepts the plain send intent.
                val i = Intent.createChooser(ShareComponent.send(message), "Share")
                startActivity(i)
                overridePendingTransition(R.animator.slide_from_bottom, R.animator.slide_to_top)
            }
        })
    }
}
