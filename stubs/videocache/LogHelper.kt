// A stand-in for the myTarget ad SDK's log helper as its video loader names it, because that SDK
// is not part of this build: lines go to Logcat.
package videocache

/** Ends a log line with a message and writes it. */
object LogHelper {
    fun appendAndLog(builder: StringBuilder, message: String?, tag: String?) =
        imaging.MessageLogger.logAppended(builder, message, tag)
}
