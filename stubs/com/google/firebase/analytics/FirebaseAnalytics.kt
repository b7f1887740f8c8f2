// A stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), because the
// analytics service is not reachable from this machine: events and user properties are written
// to the log under the tag "FirebaseAnalytics", and the app instance id is a random id kept in
// this app's preferences.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/** Records analytics events of this app. */
class FirebaseAnalytics private constructor(private val context: Context) {

    /** Records [name] with its [params]. */
    fun logEvent(name: String, params: Bundle?) {
        val text = params?.keySet()?.joinToString { "$it=${params.get(it)}" } ?: ""
        Log.i(TAG, "$name $text")
    }

    /** Records a property of this user. */
    fun setUserProperty(name: String, value: String?) {
        Log.i(TAG, "user property $name=$value")
    }

    /** The id of this app install, made once and kept. */
    val appInstanceId: Task<String>
        get() {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val id = prefs.getString(KEY_ID, null) ?: UUID.randomUUID().toString().replace("-", "").also {
                prefs.edit().putString(KEY_ID, it).apply()
            }
            return Tasks.forResult(id)
        }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private const val PREFS = "firebase_analytics_stand_in"
        private const val KEY_ID = "app_instance_id"

        @Volatile
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: synchronized(this) {
                instance ?: FirebaseAnalytics(context.applicationContext).also { instance = it }
            }
    }
}
