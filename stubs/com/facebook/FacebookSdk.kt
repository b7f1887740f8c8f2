// A stand-in for the Facebook SDK's entry point, because the SDK is not part of this build: it is
// never initialized, so it has no application context.
package com.facebook

import android.content.Context

object FacebookSdk {
    @JvmStatic
    fun getApplicationContext(): Context =
        throw IllegalStateException("The Facebook SDK has not been initialized")

    @JvmStatic
    fun getFacebookDomain(): String = "facebook.com"

    /** Whether the user limited event and data use: the SDK's saved choice, off by default. */
    @JvmStatic
    fun getLimitEventAndDataUsage(context: Context): Boolean =
        context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
            .getBoolean("limitEventUsage", false)
}
