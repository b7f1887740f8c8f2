// A stand-in for the Facebook SDK's attribution identifiers, because the SDK is not part of this
// build: it never ran, so there are none.
package com.facebook.internal

import android.content.Context

/** The advertising ids the SDK read, and whether ad tracking is limited. */
class AttributionIdentifiers(val isTrackingLimited: Boolean) {
    companion object {
        /** None here, as the SDK never ran. */
        @JvmStatic
        fun getAttributionIdentifiers(context: Context): AttributionIdentifiers? = null
    }
}
