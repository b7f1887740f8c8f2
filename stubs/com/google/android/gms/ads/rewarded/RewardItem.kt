// A stand-in for the Google Mobile Ads SDK's reward item, because the ad SDK is not shipped here.
package com.google.android.gms.ads.rewarded

/** What a rewarded ad grants: an amount of a type. */
interface RewardItem {
    fun getAmount(): Int

    fun getType(): String
}
