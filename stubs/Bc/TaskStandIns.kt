// A stand-in for OkHttp's task runner types under the obfuscated names the app's build gave them
// (package Bc), because the served OkHttp keeps them internal: a task's name, its queue's name and
// the runner's logger.
package Bc

import java.util.logging.Logger

/** A task named [c]. */
open class a_2(@JvmField val c: String)

/** A queue of tasks named [f]. */
open class d_2(@JvmField val f: String)

object e_2 {
    @JvmField
    val i: Logger = Logger.getLogger("TaskRunner")
}
