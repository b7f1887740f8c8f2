package app.pack

import android.content.Intent

/** Hands an Intent that came back to its [receiver]. */
class IntentRelay(val receiver: Receiver) {
    fun interface Receiver {
        fun onIntent(intent: Intent)
    }
}
