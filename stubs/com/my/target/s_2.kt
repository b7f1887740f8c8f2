// A stand-in for an internal class of the myTarget ads SDK (its obfuscated name in the app's
// build), because the SDK is not part of this build: the ad click whose address was resolved.
package com.my.target

import android.content.Context
import android.content.Intent
import android.net.Uri
import tracking.UrlResolveTask

/**
 * The SDK's click opener: [a] holds the sessions whose click address is still being resolved;
 * a(context, session, url) opens the resolved address in the browser.
 */
object s_2 {
    @JvmField
    val a: MutableSet<UrlResolveTask.Session> = HashSet()

    @JvmStatic
    fun a(context: Context, session: UrlResolveTask.Session, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
