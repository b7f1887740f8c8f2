// A stand-in for Firebase Crashlytics' file store (its obfuscated name in the app's build), because
// Crashlytics is not part of this build.
package d9

import java.io.File

/** The folder ([b]) where Crashlytics keeps its files. */
open class c_2(@JvmField val b: File)
