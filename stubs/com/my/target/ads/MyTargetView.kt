// A stand-in for the myTarget ad SDK's banner view, because that SDK is not part of this build:
// no banner is ever requested, so it only takes the ad-context result the app's callback hands on.
package com.my.target.ads

import com.my.target.H_2
import tracking.AdErrorCode
import tracking.AdEvent

/** The SDK's banner view. */
open class MyTargetView {
    /** The banner's ad-context load ended with [event] or [error]; no banner loads here. */
    fun b(event: AdEvent?, error: AdErrorCode?, listener: H_2.a_2?) {}
}
