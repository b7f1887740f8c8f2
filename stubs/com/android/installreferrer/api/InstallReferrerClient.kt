// A stand-in for the Play Install Referrer library (com.android.installreferrer), because the
// Play Store service it binds to is not on this machine: every connection reports that the
// service is unavailable, so no install referrer is ever read.
package com.android.installreferrer.api

import android.content.Context

/** Client of the store's install referrer service. */
abstract class InstallReferrerClient {

    /** The response codes handed to [InstallReferrerStateListener.onInstallReferrerSetupFinished]. */
    object InstallReferrerResponse {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val SERVICE_UNAVAILABLE = 1
        const val FEATURE_NOT_SUPPORTED = 2
        const val DEVELOPER_ERROR = 3
    }

    abstract fun startConnection(listener: InstallReferrerStateListener)

    abstract fun endConnection()

    /** The referrer details; only readable once a connection reported [InstallReferrerResponse.OK]. */
    abstract val installReferrer: ReferrerDetails

    class Builder(private val context: Context) {
        fun build(): InstallReferrerClient = UnavailableClient()
    }

    private class UnavailableClient : InstallReferrerClient() {
        override fun startConnection(listener: InstallReferrerStateListener) {
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE)
        }

        override fun endConnection() {}

        override val installReferrer: ReferrerDetails
            get() = throw IllegalStateException("Install referrer service is not connected")
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)
    }
}
