package app.report

/**
 * The ordering of kept report entries (KindComparator 2); the crash guard keeps its state for
 * that ordering under this class.
 */
object ReportOrdering
