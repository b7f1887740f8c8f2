package app.report

/** Sends the reports that were kept for later. */
fun interface ReportHelper {
    fun report()
}
