/*
 * Wraps a Java class: equal to another reference exactly when both wrap the same class.
 */
package kotlin.jvm.internal

class ClassReference(val jClass: Class<*>) : c_2 {
    override fun a(): Class<*> = jClass

    override fun equals(other: Any?): Boolean = other is ClassReference && jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()

    override fun toString(): String = jClass.toString() + " (Kotlin reflection is not available)"
}
