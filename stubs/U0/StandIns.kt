// A stand-in for an internal class of media3's video renderer (its obfuscated name in the app's
// build), because the served media3 keeps its fields private: it only holds the display timing.
package U0

/**
 * Paces video frames to the display: the display's vsync period ([k]) and the offset frames are
 * released at within it ([l]), in nanoseconds; C.TIME_UNSET when the display's rate is unknown.
 */
class i_2 {
    @JvmField var k: Long = -9223372036854775807L
    @JvmField var l: Long = -9223372036854775807L
}
