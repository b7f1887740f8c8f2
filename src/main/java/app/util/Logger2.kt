package app.util

/** The filter list's helpers and debug log under the name that some files import: [app.log.Logger2]. */
typealias Logger2 = app.log.Logger2
