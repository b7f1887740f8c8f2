// A stand-in for an obfuscated observer type of the myTarget ad SDK, because that SDK is not part of
// this build: no value is ever observed.
package ja

import ia.c1
import ia.q0_2

/** Told a value with its state. */
fun interface a_2 {
    fun a(value: c1, state: q0_2?)
}
