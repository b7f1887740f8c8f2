// A stand-in for Google Play Billing's proxy activity (see BillingClient.kt): the stand-in client
// never starts it; the app only checks whether it is on top.
package com.android.billingclient.api

/** The activity that hosts the store's purchase screen. */
class ProxyBillingActivity : android.app.Activity()
