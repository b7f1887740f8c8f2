// A stand-in for an internal interface of Google Play services (its obfuscated name in the app's
// build), because Play services are not part of this build: the app only implements it.
package com.google.android.gms.common.internal

/** Told whether a Play services client is connected; nothing calls it here. */
interface zaj
