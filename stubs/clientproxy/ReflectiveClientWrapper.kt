// A stand-in for the Facebook SDK's reflective wrapper around the Play Billing client (it reads
// purchases to log them as app events), because the SDK is not part of this build: no wrapper is
// set up here, and one built by hand makes no call, as it builds no arguments.
package clientproxy

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/** The billing client seen through reflection: its class, its listener type, the method and the client. */
class ReflectiveClientWrapper(
    val clientClass: Class<*>,
    val listenerClass: Class<*>,
    val targetMethod: Method,
    val client: Any?
) {
    /** Answers the billing client's listener calls: each one runs the completion handler in [args]. */
    inner class ListenerHandler(private val args: Array<Any?>) : InvocationHandler {
        override fun invoke(proxy: Any?, method: Method?, callArgs: Array<out Any?>?): Any? {
            (args.firstOrNull() as? Runnable)?.run()
            return null
        }
    }

    /** The arguments of the call for [query]: none here, so no call is made. */
    fun buildArguments(query: ProxyInvoker.Query, arguments: ArrayList<*>): Array<Any?>? = null
}
