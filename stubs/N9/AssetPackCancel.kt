// A stand-in for an obfuscated task of Play asset delivery (package N9 in the app's build), because
// it exists in no served library: kind 1 cancels one in-memory session.
package N9

import Y6.i0_2
import Y6.l0_2

class v_2(private val kind: Int, private val manager: l0_2, private val session: i0_2) : Runnable {
    override fun run() {
        manager.cancel(session)
    }
}
