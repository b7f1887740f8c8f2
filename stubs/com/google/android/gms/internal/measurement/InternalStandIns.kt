// A stand-in for internal classes of Google Analytics for Firebase (their obfuscated names in the
// app's build), because that SDK is not part of this build: nothing is measured here.
package com.google.android.gms.internal.measurement

/** An SDK object the app only passes around. */
open class zzdg

/** An SDK object the app only passes around. */
open class zzv
