package com.sytaren.printstudio.Classes

import android.content.Intent
import android.net.Uri

/**
 * Builds the outgoing share intents; the callers start them, alone or inside a chooser.
 */
object ShareComponent {
    /**
     * Opens Twitter's compose page with the text filled in. The text is the page's query after
     * "text=", so an "&url=" in it passes the link as Twitter's own url parameter.
     */
    fun tweet(text: String): Intent {
        val uri = Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text, "&="))
        return Intent(Intent.ACTION_VIEW, uri)
    }

    /**
     * Opens Facebook's share page for the link.
     */
    fun facebook(url: String): Intent {
        val uri = Uri.parse("https://www.facebook.com/sharer/sharer.php")
            .buildUpon()
            .appendQueryParameter("u", url)
            .build()
        return Intent(Intent.ACTION_VIEW, uri)
    }

    /**
     * A new email with subject and body and no recipient; the mailto data limits it to email apps.
     */
    fun email(subject: String, body: String): Intent {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        return intent
    }

    /**
     * Plain text for any app that accepts it.
     */
    fun send(text: String): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        return intent
    }
}
