package app.common

/** Switches of the Office drawing readers. */
object Constants {
    /** Whether shape outlines are read from the document; off, shapes are drawn without them. */
    @JvmField
    var enabled = true
}
