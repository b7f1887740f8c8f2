// A stand-in for Google Mobile Ads' internal native ad (its obfuscated name in the app's build),
// because that SDK is not part of this build: nothing in the app creates it, as every load reports
// "no fill".
package com.google.android.gms.internal.ads

import com.google.android.gms.ads.ResponseInfo

/** A loaded native ad and the response it came with. */
class zzbsz(val responseInfo: ResponseInfo?)
