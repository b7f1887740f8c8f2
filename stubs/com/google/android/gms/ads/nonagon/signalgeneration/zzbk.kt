// A stand-in for the Google Mobile Ads SDK's collected-signals value (its obfuscated name in the
// app's build), because that SDK is not part of this build: no signals are ever collected.
package com.google.android.gms.ads.nonagon.signalgeneration

/** The signals of one query; the app only passes it on. */
open class zzbk
