// A stand-in for the Meta Audience Network SDK's ad activity, because that ad SDK is not shipped
// here: no ad loads, so nothing starts it; the app only checks whether it is on top.
package com.facebook.ads

class AudienceNetworkActivity : android.app.Activity()
