// A stand-in for Firebase Remote Config's internal config container (obfuscated), because Remote
// Config is not part of this build: nothing is fetched, so no container holds values.
package com.google.firebase.remoteconfig.internal

/** Fetched config values. */
class c_2 {
    /** The result of one fetch. */
    class a_2
}
