/*
 * Base type holding a SoundPool for subclasses, null until assigned.
 */
package app.sound

import android.media.SoundPool

abstract class SoundPoolHolder {

    var soundPool: SoundPool? = null
}
