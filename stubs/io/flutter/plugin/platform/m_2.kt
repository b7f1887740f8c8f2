package io.flutter.plugin.platform

/**
 * A stand-in for the Flutter engine's platform views controller (obfuscated name), because the
 * Flutter engine is not rebuilt here. The app only creates one to hand to the engine; no
 * platform views are ever shown.
 */
class m_2 {
    /** Whether platform views are drawn as overlays; there are none to draw here. */
    var overlaysEnabled: Boolean = false
        private set

    /** Turns overlay drawing of the platform views on or off. */
    fun e(enabled: Boolean) {
        overlaysEnabled = enabled
    }
}
