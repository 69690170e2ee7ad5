/*
 * Gives subclasses two calls that turn a chosen share or contact kind into an outgoing intent and
 * start it. Each branch builds its intent inline, from literal text and links or from
 * ShareComponent helpers, and most add FLAG_ACTIVITY_NEW_TASK. Every branch runs inside one try
 * block that catches any Exception and only logs the kind. A missing handler app or a failing
 * helper therefore never reaches the caller, and the user sees nothing happen. Neither method
 * returns a result or keeps state between calls.
 */
package com.sytaren.printstudio.Activities

import android.content.Intent
import android.net.Uri
import android.util.Log

import com.sytaren.printstudio.Classes.ShareComponent
import com.sytaren.printstudio.R

/**
 * The helpers are protected, so only subclasses such as share screens can trigger them.
 */
abstract class ShareBaseActivity : BaseActivity() {
    /**
     * Each value has exactly one branch in startShareType.
     */
    protected enum class ShareType {
        SHARE_TYPE_RATE_APP,
        SHARE_TYPE_TWITTER,
        SHARE_TYPE_FACEBOOK,
        SHARE_TYPE_EMAIL,
        SHARE_TYPE_SMS,
        SHARE_TYPE_INSTAGRAM
    }

    /**
     * Each value has exactly one branch in startContactType.
     */
    protected enum class ContactType {
        CONTACT_TYPE_TWITTER,
        CONTACT_TYPE_FACEBOOK,
        CONTACT_TYPE_EMAIL,
        CONTACT_TYPE_WEBSITE,
        CONTACT_TYPE_INSTAGRAM
    }


    /**
     * Builds and starts the share intent for one kind; any failure is logged rather than thrown.
     */
    protected fun startShareType(shareType: ShareType) {
        try {
            var intent: Intent

            when (shareType) {
                ShareType.SHARE_TYPE_RATE_APP -> {
                    val context = applicationContext
                    val packageName = context.packageName
                    // The store link is built from this app's own package name, so it points at
                    // whichever package is running.
                    val uri = Uri.parse("market://details?id=" + packageName)
                    intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // queryIntentActivities checks that some activity can open the store link.
                    // With none, the call only logs, instead of letting startActivity throw.
                    if (packageManager.queryIntentActivities(intent, 0).size > 0) {
                        startActivity(intent)
                    }
                    else {
                        Log.d("BaseActivity", "rateAppButtonPressed ERROR")
                    }
                }
                ShareType.SHARE_TYPE_TWITTER -> {
                    // ShareComponent builds the intent from the message text. It is started
                    // directly, without the chooser used for the Facebook and email shares.
                    intent = ShareComponent.tweet("The best way to print your mobile photos - Acme Photos app by @AcmePhotos  &url=http://acmephotos.example")
                    startActivity(intent)
                }
                ShareType.SHARE_TYPE_FACEBOOK -> {
                    intent = ShareComponent.facebook("http://acmephotos.example")
                    // The chooser wrapper lets the user pick which app receives the post.
                    intent = Intent.createChooser(intent, "Post to Facebook")
                    startActivity(intent)
                }
                ShareType.SHARE_TYPE_EMAIL -> {
                    val subject = "Check out the Acme Photos app!"
                    val content = "Thought you might like this app Acme Photos for printing your mobile photos. The prints look gorgeous!\n\nDownload the app on Android:\nhttps://play.google.com/store/apps/details?id=com.sytaren.printstudio\n\n...or iOS:\nhttps://itunes.apple.com/us/app/acme-photos/id000000000?mt=8&uo=4\n\n...or check out the website:\nhttp://acmephotos.example"
                    intent = ShareComponent.email(subject, content)
                    // The NEW_TASK flag goes on the inner email intent before it is wrapped; the
                    // chooser intent itself gets no flags.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent = Intent.createChooser(intent, "Send email...")
                    startActivity(intent)
                }
                ShareType.SHARE_TYPE_SMS -> {
                    val message = "Thought you might like this app Acme Photos.http://acmephotos.example"
                    intent = Intent(Intent.ACTION_VIEW)
                    // The message travels in the sms_body extra on a view intent typed for the
                    // messaging directory.
                    intent.type = "vnd.android-dir/mms-sms"
                    intent.putExtra("sms_body", message)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
                ShareType.SHARE_TYPE_INSTAGRAM -> {
                    val packageName = "com.instagram.android"
                    // The resource URI is built from the app package plus the drawable's integer
                    // id.
                    val filePath = "android.resource://com.sytaren.printstudio/" + R.drawable.social_branding
                    val pm = packageManager
                    // getLaunchIntentForPackage returns null when the package has no launchable
                    // activity, which is used here as the installed check.
                    val installed = pm.getLaunchIntentForPackage(packageName)
                    if (installed != null) {
                        intent = Intent()
                        intent.action = Intent.ACTION_SEND
                        // Naming the package sends the image only to that app, so no chooser
                        // appears.
                        intent.setPackage(packageName)
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath))
                        intent.type = "image/jpeg"
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } else {
                        // Not installed, then launch the Google Play Store
                        intent = Intent(Intent.ACTION_VIEW)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.setData(Uri.parse("market://details?id=" + packageName))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                }
                else -> {}
            }
        } catch (e: Exception) {
            // Catches everything, including ActivityNotFoundException when no app handles the
            // intent, and only logs under the tag "BaseActivity".
            Log.d("BaseActivity", "startShare failed for ShareType: " + shareType)
        }
    }

    /**
     * Opens a fixed profile page, mail address or website for the chosen contact kind, with the
     * same catch-and-log handling as startShareType.
     */
    protected fun startContactType(contactType: ContactType) {
        try {
            var intent: Intent
            when (contactType) {
                ContactType.CONTACT_TYPE_INSTAGRAM -> {
                    val uri = Uri.parse("https://instagram.com/acmephotos")
                    intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
                ContactType.CONTACT_TYPE_FACEBOOK -> {
                    try {
                        // An app-scheme link is tried first; the catch opens the web page link
                        // when starting it throws, as it does without the Facebook app.
                        val facebookUri = Uri.parse("fb://page/123456789012345")
                        intent = Intent(Intent.ACTION_VIEW, facebookUri)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } catch (e: Exception) {
                        val uri = Uri.parse("https://www.facebook.com/acmephotos")
                        intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                }
                ContactType.CONTACT_TYPE_TWITTER -> {
                    try {
                        // Same pattern as the Facebook branch: an app-scheme link first, with a
                        // web link when starting it throws.
                        val twitterUri = Uri.parse("twitter://user?user_id=123456789")
                        intent = Intent(Intent.ACTION_VIEW, twitterUri)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } catch (e: Exception) {
                        val uri = Uri.parse("https://www.twitter.com/AcmePhotos")
                        intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                }
                ContactType.CONTACT_TYPE_EMAIL -> {
                    // Uri.fromParts puts the address in a mailto URI, so ACTION_SENDTO targets
                    // mail apps; the chooser lets the user pick one.
                    intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "hello@acmephotos.example", null))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent = Intent.createChooser(intent, "Send email...")
                    startActivity(intent)
                }
                ContactType.CONTACT_TYPE_WEBSITE -> {
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.acmephotos.example"))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
                else -> {}
            }
        } catch (e: Exception) {
            Log.d("BaseActivity", "startContact failed for ContactType: " + contactType)
        }
    }
}
