package drawing

import doodle.DoodleStyle

/**
 * Drawing settings of the reader, under the name the reader uses.
 */
object DrawSettings {
    /** The doodle pen. */
    object Pen {
        var color: Int
            get() = DoodleStyle.Holder.instance.color
            set(value) {
                DoodleStyle.Holder.instance.color = value
            }
    }
}
