// A stand-in for the myTarget ad SDK's ad-context request (renamed into the app), because there is
// no ad server here: it sends nothing.
package app.adcontext

import android.content.Context

/** Would post an ad-context token to the ad server; this stand-in sends nothing. */
class AdContextSender(val kind: Int) {
    fun send(context: Context, url: String, token: String, extra: Map<String, String>?) {}
}
