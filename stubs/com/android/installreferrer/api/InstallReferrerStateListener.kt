// A stand-in for the Play Install Referrer library's listener (see InstallReferrerClient.kt).
package com.android.installreferrer.api

/** Told how a connection to the install referrer service ended. */
interface InstallReferrerStateListener {
    fun onInstallReferrerSetupFinished(responseCode: Int)

    fun onInstallReferrerServiceDisconnected()
}
