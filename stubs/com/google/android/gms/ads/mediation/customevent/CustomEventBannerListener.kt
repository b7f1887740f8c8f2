// A stand-in for the Google Mobile Ads SDK's custom event banner listener, because that SDK is not
// part of this build: the app only implements it, and no banner event is sent here.
package com.google.android.gms.ads.mediation.customevent

/** Hears a custom banner event's load, click and close; no call comes here. */
interface CustomEventBannerListener
