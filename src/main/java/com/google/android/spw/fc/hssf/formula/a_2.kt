package com.google.android.spw.fc.hssf.formula

import android.util.Log

/**
 * Debug log lines of the document code and the ad parsers: a value after its message, or a
 * failure's message after the text that says what failed.
 */
class a_2(kind: Int = 0) : channel.MessageChannel.Handler<Any?> by app.replies.ReplyHandler(kind), channel.Reply<Any?> {
    /** An answer to a message sent with this as its reply goes to the log. */
    override fun reply(reply: Any?) {
        Log.d("a", reply.toString())
    }

    companion object {
        /** Logs [message] followed by [value] under [tag]. */
        @JvmStatic
        fun o(value: Int, message: String, tag: String) = FormulaDebugLog.logWithValue(value, message, tag)

        /** Logs [text] followed by [error]'s message under [tag] (a default tag when null). */
        @JvmStatic
        fun q(error: Throwable, text: StringBuilder, tag: String?) {
            Log.d(tag ?: "a", text.append(error.message).toString())
        }
    }
}
