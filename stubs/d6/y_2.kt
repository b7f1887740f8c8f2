// A stand-in for the stored-settings part of Google Analytics for Firebase (app measurement; its
// obfuscated name in the app's build), because that SDK is not part of this build.
package d6

/** The measurement preferences; the app only passes them on. */
open class y_2
