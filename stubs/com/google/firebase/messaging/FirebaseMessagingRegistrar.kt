// A stand-in for Firebase Cloud Messaging's component registrar, because Firebase Messaging is not
// part of this build: no messaging component is made.
package com.google.firebase.messaging

import components.ComponentResolver
import components.QualifiedKey

object FirebaseMessagingRegistrar {
    @JvmStatic
    fun a(key: QualifiedKey?, resolver: ComponentResolver): Any? = null
}
