// A stand-in for the InMobi SDK's ad activity, because that ad SDK is not shipped here: no ad
// loads, so nothing starts it; the app only checks whether it is on top.
package com.inmobi.ads.rendering

class InMobiAdActivity : android.app.Activity()
