package app.adcallback

import android.content.Context

/** Receives each ad log line written for [context]. */
fun interface AdLogCallback {
    fun invoke(context: Context, message: String)
}

/** Receives each error an ad request fails with for [context]. */
fun interface AdErrorCallback {
    fun invoke(context: Context, error: Throwable)
}
