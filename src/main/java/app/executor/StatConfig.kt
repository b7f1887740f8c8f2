package app.executor

/** Where the embedded engine's code starts. */
class StatConfig {

    /** The bundle at [bundlePath] and its entry function [entrypointName], in the main library. */
    class Builder(val bundlePath: String, val entrypointName: String) {
        /** The library the entry function is in; null for the bundle's main library. */
        val libraryPath: String? = null
    }
}
