// Stands for the Facebook SDK's internal reflection helper of its billing wrapper; nothing in the
// app creates it.
package reflection

import java.lang.reflect.Method

/** Calls methods found by reflection. */
object TaskHelper {
    /** Told about the items a reflective call found. */
    interface Listener

    /** Calls [method] (declared by [targetClass]) on [target]; null when there is no method. */
    @JvmStatic
    fun invoke(targetClass: Class<*>, method: Method?, target: Any?, vararg args: Any?): Any? {
        if (method == null || !targetClass.isAssignableFrom(method.declaringClass)) return null
        return method.invoke(target, *args)
    }
}
