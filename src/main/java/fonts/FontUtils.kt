package fonts

/** The paywall's and pickers' name for the app's font loader, [app.font.FontUtils]. */
typealias FontUtils = app.font.FontUtils
