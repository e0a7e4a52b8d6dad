package com.prirera.interact.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.prirera.interact.activities.WebViewActivity
import com.prirera.interact.extensions.safeStartActivity

object WebLinksHandler {

    /**
     * Opens this URL in the default browser or compatible app
     *
     * @param url the URL to open
     * @param context the context within which to open it
     */
    fun openUrl(url: String, context: Context) {
        // ACTION_VIEW lets the system choose a handler for the url.
        context.safeStartActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Opens this URL in a web view
     *
     * @param url the URL to open
     * @param context the context within which to open it
     * @param title the title to use
     */
    fun openUrlWithTitle(url: String, context: Context, title: String?) {
        val intent = Intent(context, WebViewActivity::class.java)
        // The extra keys are WebViewActivity's own constants, so they match what it reads.
        intent.putExtra(WebViewActivity.EVENT_EXTRA_URL, url)
        // When the title is null, no title extra is added.
        title?.let { intent.putExtra(WebViewActivity.EVENT_EXTRA_TITLE, it) }
        context.safeStartActivity(intent)
    }
}
