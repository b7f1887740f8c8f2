// A stand-in for an obfuscated step of Play asset delivery (package X6 in the app's build), because
// it exists in no served library: it reads the manager's in-memory sessions.
package X6

import Y6.k0_2
import Y6.l0_2

/** Kind 1: the sessions of [packNames] known to [manager], by pack name. */
class o_2(private val kind: Int, private val manager: l0_2, private val packNames: List<String>) : k0_2 {
    override fun a(): Any? = manager.sessions.filterKeys { it in packNames }
}
