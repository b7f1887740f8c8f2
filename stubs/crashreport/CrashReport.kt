// A stand-in for the Facebook SDK's crash report records (instrument data), because the Facebook
// SDK is not part of this build: a report is built as the caller asks and saving it keeps nothing,
// as there is no SDK to send it later.
package crashreport

/** One crash report of the SDK's crash guard. */
class CrashReport private constructor(val error: Throwable, val type: Type) {

    /** What kind of guard made the report. */
    enum class Type { FensaTix }

    /** Nothing is kept: no SDK will send it. */
    fun save() {}

    object Builder {
        @JvmStatic
        fun build(error: Throwable, type: Type): CrashReport = CrashReport(error, type)
    }
}
