// Stands for the Facebook SDK's internal reflective wrapper of the Play Billing client (a call
// made on the client through reflection, its listener answered by a proxy); nothing in the app
// creates it.
package reflection

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/** One reflective call: [method] of [targetClass] on [target], with a [proxyInterface] listener. */
class BaseMediaRepo(
    @JvmField val proxyInterface: Class<*>,
    @JvmField val mapper: Mapper,
    @JvmField val target: Any?,
    @JvmField val targetClass: Class<*>,
    @JvmField val method: Method?
) {
    /** Turns the caller's listener and items into the call's argument. */
    fun interface Mapper {
        fun map(listener: TaskHelper.Listener, items: ArrayList<*>): Any?
    }

    /** Answers the listener's calls: [onDone] runs once the client calls back. */
    inner class ProxyHandler(private val onDone: Runnable?) : InvocationHandler {
        override fun invoke(proxy: Any?, method: Method?, args: Array<out Any?>?): Any? {
            onDone?.run()
            return null
        }
    }
}
