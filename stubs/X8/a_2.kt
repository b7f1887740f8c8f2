// A stand-in for Firebase Crashlytics' breadcrumb handler (its obfuscated name in the app's build),
// because Crashlytics is not part of this build.
package X8

/** Takes one breadcrumb line. */
interface a_2 {
    fun a(breadcrumb: String)
}
