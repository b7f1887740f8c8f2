// A stand-in for Firebase Crashlytics' obfuscated report sender, because Crashlytics' upload is not
// part of this build: it has no transport.
package e9

import a9.F_2

class b {
    @JvmField
    var h: u5.h_2<F_2>? = null
}
