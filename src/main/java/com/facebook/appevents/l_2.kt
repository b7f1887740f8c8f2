package com.facebook.appevents

import android.content.Context
import app.fileutil.PrefsManager

/**
 * The app's boolean preference read, under the name its callers import: the first argument is the
 * preferences holder they name (PrefsManager, its factory or companion, a remote config source),
 * and the value always comes from the app's preferences file.
 */
object l_2 {
    /** Engine channel handler [kind] (app/replies/ReplyHandler stand-in). */
    operator fun invoke(kind: Int): channel.MessageChannel.Handler<Any?> = app.replies.ReplyHandler(kind)

    @JvmStatic
    fun c(holder: Any?, context: Context, key: String, defValue: Boolean): Boolean =
        PrefsManager.getInstance(context).getBoolean(key, defValue)
}
