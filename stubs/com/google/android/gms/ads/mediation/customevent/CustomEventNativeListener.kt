// A stand-in for the Google Mobile Ads SDK's custom event native listener, because that SDK is not
// part of this build: the app only implements it, and no native ad event is sent here.
package com.google.android.gms.ads.mediation.customevent

/** Hears a custom native ad event; no call comes here. */
interface CustomEventNativeListener
