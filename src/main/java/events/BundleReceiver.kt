package events

import android.os.Bundle

/** Receives an event's parameters. */
fun interface BundleReceiver {
    fun onBundle(bundle: Bundle?)
}
