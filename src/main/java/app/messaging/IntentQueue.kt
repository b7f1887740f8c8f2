package app.messaging

import android.content.Intent
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * Intents waiting for a messaging service to handle them; each [QueuedIntent] is completed once
 * handled or given up on.
 */
object IntentQueue {
    class QueuedIntent(@JvmField val intent: Intent) {
        @JvmField
        val completion = TaskCompletionSource<Void?>()
    }
}
