// A stand-in for Google Play services' activity recognition transition, because Play services
// location is not part of this build (not on Maven Central); the app only orders them.
package com.google.android.gms.location

/** A change of the user's activity: which activity ([activityType]) and entering or leaving it. */
class ActivityTransition(val activityType: Int, val transitionType: Int)
