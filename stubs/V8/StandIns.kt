// A stand-in for the obfuscated rollouts subscriber of Firebase Crashlytics, because Crashlytics is
// not part of this build: it is only handed to the Remote Config interop.
package V8

/** Crashlytics' subscriber to the Remote Config rollouts state. */
open class d_2
