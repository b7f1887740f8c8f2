// A stand-in for Firebase's data transport registrar, because Google's data transport (the upload
// of logged events) is not part of this build: there is no transport, so none is created.
package com.google.firebase.datatransport

import components.ComponentLookup

object TransportRegistrar {
    /** The transport factory for [container]: none here. */
    @JvmStatic
    fun b(container: ComponentLookup): Any? = null
}
