// A stand-in for the Adjust attribution SDK's public API (com.adjust.sdk), because the SDK and its
// attribution server are not part of this build: no attribution is ever known, so the app's
// attribution listeners are never called and getAttribution answers null.
package com.adjust.sdk

/** Where an install came from, as the attribution server reports it. */
class AdjustAttribution {
    @JvmField var adid: String = ""
    @JvmField var network: String = ""
    @JvmField var campaign: String = ""
    @JvmField var adgroup: String = ""
    @JvmField var creative: String = ""
    @JvmField var click: String = ""
    @JvmField var tracker: String = ""
    @JvmField var clickLabel: String = ""
    @JvmField var trackerName: String = ""
    @JvmField var trackerToken: String = ""
}

/** Told when the attribution of this install becomes known or changes. */
interface OnAttributionChangedListener {
    fun onAttributionChanged(attribution: AdjustAttribution?)
}

/** The SDK's entry point. */
object Adjust {
    /** The attribution known for this install: none here. */
    @JvmStatic
    fun getAttribution(): AdjustAttribution? = null
}
