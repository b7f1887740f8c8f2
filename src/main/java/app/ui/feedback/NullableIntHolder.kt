/*
 * A SoundPoolHolder with one public mutable Int field, initially null.
 */
package app.ui.feedback

import app.sound.SoundPoolHolder

class NullableIntHolder : SoundPoolHolder() {
    @JvmField
    var value: Int? = null
}
