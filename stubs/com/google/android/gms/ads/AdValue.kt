// A stand-in for Google Mobile Ads' paid-event value, because that SDK is not part of this build:
// no ad is ever shown, so no value is ever reported.
package com.google.android.gms.ads

/** What one impression earned: [valueMicros] of [currencyCode], as precise as [precisionType]. */
class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)
