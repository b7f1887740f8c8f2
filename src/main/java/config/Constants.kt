package config

/**
 * App-wide state shared between screens: previewType is the kind of Office preview opened last
 * (2 spreadsheet).
 */
object Constants {
    @JvmField
    var previewType = 0
}
