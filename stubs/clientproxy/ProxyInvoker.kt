// A stand-in for the Facebook SDK's reflective method caller, because the SDK is not part of this
// build: it calls the method it is given on the client and reports a failure as no result.
package clientproxy

import java.lang.reflect.Method

/** Calls a billing-client method found by reflection. */
object ProxyInvoker {
    /** Which purchases a query asks for. */
    enum class Query { INAPP, SUBS }

    /** Calls [method] of [clientClass] on [client] with [args]; null when the call fails. */
    @JvmStatic
    fun invoke(clientClass: Class<*>, method: Method, client: Any?, args: Array<Any?>, listener: Any): Any? =
        try {
            method.invoke(clientClass.cast(client), *args)
        } catch (e: Exception) {
            null
        }
}
