// A stand-in for the billing library's report of its client version to the Play Store, because
// the store service it reports to is not on this machine. The report goes nowhere.
package billing

/** Where the app's billing client tells the store which version it runs; a no-op here. */
object ClientVersionReporter {
    fun report(version: Int, packageName: String) {}
}
