// A stand-in for the Google Mobile Ads SDK entry point (see AdRequest.kt): initialising reports
// at once that no adapter is ready, and the request configuration is only kept.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    @JvmStatic
    var requestConfiguration: RequestConfiguration = RequestConfiguration.Builder().build()
        private set

    @JvmStatic
    @JvmName("updateRequestConfiguration")
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete(InitializationStatus(emptyMap())) }
    }
}

/** Settings that apply to every request, such as the test devices. */
class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    class Builder {
        private var ids: List<String> = emptyList()

        fun setTestDeviceIds(ids: List<String>) = apply { this.ids = ids.toList() }

        fun build() = RequestConfiguration(ids)
    }
}

/** The SDK's full-screen ad activity; nothing starts it here. */
class AdActivity : android.app.Activity()
