package app.net

/**
 * The address of the app's AI image and OCR server (filter, handwriting, watermark and background
 * removal, OCR), as scheme://host:port with no trailing slash. It is a setting: the system
 * property "app.server.base" sets it at start, and a caller may assign it; by default it is the
 * local stand-in server (stubs/server) on this machine.
 */
object ServerAddress {
    @JvmStatic
    var base: String = System.getProperty("app.server.base") ?: "http://127.0.0.1:8790"
}
