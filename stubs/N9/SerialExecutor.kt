// A stand-in for Play asset delivery's one-at-a-time executor, which the app's build bundled under
// the obfuscated name N9.o_2 (no served library has it): [d] holds the thread running a task, and
// [b] would start the next queued task; nothing is ever queued here.
package N9

import java.util.concurrent.atomic.AtomicReference

open class o_2 {
    @JvmField
    val d = AtomicReference<Thread?>()

    open fun b() {}
}
