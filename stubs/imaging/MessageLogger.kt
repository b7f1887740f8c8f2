// A stand-in for the myTarget ad SDK's log helper, because that SDK is not part of this build:
// lines go to Logcat.
package imaging

/** Ends a log line with a message and writes it. */
object MessageLogger {
    @JvmStatic
    fun logAppended(builder: StringBuilder, message: String?, tag: String?) {
        logging.Log2.debug(tag, builder.append(message).toString())
    }
}
