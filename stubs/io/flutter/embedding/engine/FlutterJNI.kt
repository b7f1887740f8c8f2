package io.flutter.embedding.engine

import android.content.res.AssetManager

/**
 * A stand-in for the Flutter engine's native interface, because there is no Flutter engine
 * library or Dart VM here. Running a bundle only records what was asked for; no Dart code runs.
 */
class FlutterJNI {

    /** The bundle path, entrypoint and arguments of the last run request; null before one. */
    var lastBundlePath: String? = null
        private set
    var lastEntrypoint: String? = null
        private set
    var lastArgs: List<String>? = null
        private set

    fun runBundleAndSnapshotFromLibrary(
        bundlePath: String,
        entrypointFunctionName: String?,
        pathToEntrypointFunction: String?,
        assetManager: AssetManager,
        entrypointArgs: List<String>?
    ) {
        lastBundlePath = bundlePath
        lastEntrypoint = entrypointFunctionName
        lastArgs = entrypointArgs?.toList()
    }
}
