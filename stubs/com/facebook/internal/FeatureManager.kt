// A stand-in for the Facebook SDK's feature switches, because the SDK is not part of this build:
// nothing asks for a feature, so no callback is ever told.
package com.facebook.internal

object FeatureManager {
    /** Told whether a feature is enabled. */
    fun interface Callback {
        fun onCompleted(enabled: Boolean)
    }
}
