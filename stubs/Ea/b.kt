// A stand-in for an internal class of the myTarget ads SDK (its obfuscated name in the app's
// build), because the SDK is not part of this build: a native ad card's click is not sent.
package Ea

import android.content.Context

/** The SDK's click handler for a native ad card with no ad loaded. */
object b {
    /** Would send the card's click and open its link; here nothing is sent or opened. */
    fun d(card: Any?, a: Any?, b: Any?, c: Any?, context: Context) {}
}
