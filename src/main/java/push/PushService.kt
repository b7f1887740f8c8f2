package push

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The push-message service. When the messaging token comes in, the shared listener
 * (DispatchListener kind 27) stores it and hands it to the token report. No push server exists
 * here, so no message arrives and the report goes nowhere; nothing binds to it.
 */
class PushService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
