package prefs

import android.content.Context
import android.content.SharedPreferences

/** The preferences where the messaging setup keeps whether the notification delegate was set up. */
object NotificationPrefs {
    fun get(context: Context): SharedPreferences =
        context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
}
