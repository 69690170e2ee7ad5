/*
 * Handles the install broadcast by reading the "referrer" extra and sending each of its query
 * parameters to OneSignal as a tag. It then passes the same intent to the Google Analytics
 * campaign receiver.
 */
package com.sytaren.printstudio.Receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.google.android.gms.analytics.CampaignTrackingReceiver
import com.onesignal.OneSignal

class InstallReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val rawReferrerString = intent?.getStringExtra("referrer")
        if (rawReferrerString != null) {
            val referrerString =
                if (rawReferrerString.startsWith("http://") || rawReferrerString.startsWith(
                        "market://"
                    )
                )
                    rawReferrerString
                else
                    "http://hostname?$rawReferrerString"

            val referrerUri = Uri.parse(referrerString)

            // Initialize the OneSignal library.
            OneSignal.startInit(context).init()

            // Add every query parameter of the referrer as a tag to OneSignal.
            val parameterNames = referrerUri.queryParameterNames
            for (parameterName in parameterNames) {
                OneSignal.sendTag(parameterName, referrerUri.getQueryParameter(parameterName))
            }
        }

        // Notify Google Analytics library about the install event
        val receiver = CampaignTrackingReceiver()
        // This runs whether or not a referrer extra was present.
        receiver.onReceive(context, intent)
    }
}
