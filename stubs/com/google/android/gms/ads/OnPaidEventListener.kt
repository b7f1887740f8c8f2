// A stand-in for Google Mobile Ads' paid-event listener, because that SDK is not part of this
// build: no ad is ever shown, so it is never called.
package com.google.android.gms.ads

/** Told what an impression of an ad earned. */
fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}
