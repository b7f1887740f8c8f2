package app.messaging

import android.content.Context
import com.google.android.gms.tasks.OnSuccessListener

/** Keeps the proxy retention setting once the messaging service accepted it. */
class ProxyRetentionCallback(private val context: Context, private val enabled: Boolean) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        ProxyPreferences.get(context).edit().putBoolean("proxy_retention", enabled).apply()
    }
}
