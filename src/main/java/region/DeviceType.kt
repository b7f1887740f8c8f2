package region

/** The ad layout helper's name for the language codes, [lang.DeviceType]. */
typealias DeviceType = lang.DeviceType
