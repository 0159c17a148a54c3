/*
 * Opens a URL in whatever app handles ACTION_VIEW for it. When no app resolves the intent, it
 * falls back to the in-app WebViewActivity and passes the URL and title as extras.
 */
package com.talnotec.app.utility

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.talnotec.app.main.homefeed.WebViewActivity

fun presentChrome(activity: Activity, title: String, url: String) {
    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (browserIntent.resolveActivity(activity.packageManager) != null) {
        activity.startActivity(browserIntent)
    } else {
        val webViewIntent = Intent(activity, WebViewActivity::class.java)
        webViewIntent.putExtra(WebViewActivity.URL_KEY, url)
        webViewIntent.putExtra(WebViewActivity.TITLE, title)
        activity.startActivity(webViewIntent)
    }
}

/**
 * Does nothing when the fragment is not attached, because activity is then null.
 */
fun presentChrome(fragment: Fragment, title: String, url: String) {
    fragment.activity?.let { presentChrome(it, title, url) }
}
