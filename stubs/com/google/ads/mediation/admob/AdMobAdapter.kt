// A stand-in for the AdMob mediation adapter class (see com/google/android/gms/ads/AdRequest.kt):
// only its name is used, as the key of a request's network extras.
package com.google.ads.mediation.admob

class AdMobAdapter
