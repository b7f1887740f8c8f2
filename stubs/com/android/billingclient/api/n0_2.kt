// A stand-in for an obfuscated internal helper of Google Play Billing that the main screen hands
// a returned document address to (request 286), because that library's internals are in no served
// jar: the stand-in store has nothing to deliver, so the address is not used and [g] only reports
// that it is done.
package com.android.billingclient.api

import android.app.Activity
import android.net.Uri

/** Takes the address a store screen returned; with no store nothing is done with it. */
object n0_2 {
    @JvmStatic
    fun g(activity: Activity?, uri: Uri?, done: () -> Unit) {
        done()
    }
}
