// A stand-in for the component registrar of Firebase A/B Testing (com.google.firebase:firebase-abt),
// because the experiments service is not reachable from this machine: the component it makes
// holds no running experiment.
package com.google.firebase.abt.component

import components.DependencySource

/** Makes the A/B testing component that the app's component list asks for. */
object AbtRegistrar {
    /** The A/B testing component: the experiments running for each origin, none here. */
    class AbtComponent {
        fun experiments(origin: String): List<String> = emptyList()
    }

    @JvmStatic
    fun a(container: DependencySource?): Any = AbtComponent()
}
