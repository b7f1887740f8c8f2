// A stand-in for Firebase's ComponentRegistrar, because Firebase's component runtime is not part
// of this build: a registrar only lists the components it declares.
package com.google.firebase.components

/** Declares a library's components. */
interface ComponentRegistrar {
    fun getComponents(): List<*>
}
