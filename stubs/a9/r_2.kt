// A stand-in for an obfuscated crash report type of Firebase Crashlytics (a thread of a crash
// report), because Crashlytics' upload is not part of this build: a report part never sent.
package a9

class r_2(val importance: Int, val frames: List<*>?, val name: String?)
