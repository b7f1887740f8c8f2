// A stand-in for Google Mobile Ads' ad response info, because that SDK is not part of this build:
// no ad response ever arrives.
package com.google.android.gms.ads

/** Which mediation adapter served an ad; null when none did. */
class ResponseInfo(val mediationAdapterClassName: String?)
