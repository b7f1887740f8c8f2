// A stand-in for the Play Install Referrer library's details (see InstallReferrerClient.kt).
package com.android.installreferrer.api

/** What the store recorded about how this app was installed. */
class ReferrerDetails(val installReferrer: String)
