package components

import com.google.firebase.components.ComponentRegistrar

/**
 * Turns a component registrar into the list of components it declares.
 */
fun interface RegistrarProcessor {
    fun process(registrar: ComponentRegistrar): List<*>
}
