// A stand-in for the Facebook SDK's profile manager (named com.facebook.l_2 in the app's build),
// because the SDK is not part of this build: it keeps the current profile in memory only.
package com.facebook

/** Holds the current [Profile]. */
class l_2 private constructor() {
    var profile: Profile? = null
        private set

    /** Makes [profile] the current one; nothing is written to disk here, whatever [save] says. */
    fun a(profile: Profile?, save: Boolean) {
        this.profile = profile
    }

    /** The one manager of the process. */
    object d {
        private val manager by lazy { l_2() }

        fun a(): l_2 = manager
    }
}
