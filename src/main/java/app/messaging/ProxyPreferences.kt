package app.messaging

import android.content.Context
import android.content.SharedPreferences

/** Where the messaging proxy settings (such as "proxy_retention") are kept. */
object ProxyPreferences {
    @JvmStatic
    fun get(context: Context): SharedPreferences =
        context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
}
