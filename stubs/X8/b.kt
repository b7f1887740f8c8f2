// A stand-in for Firebase Crashlytics' breadcrumb source (its obfuscated name in the app's build),
// because Crashlytics is not part of this build.
package X8

/** Registers the handler ([k]) that receives breadcrumbs; null unregisters it. */
interface b {
    fun k(handler: a_2?)
}
