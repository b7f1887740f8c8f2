package zalrorio.scan.pdf.scanner.free.utils.debug

/** The debug switches under the name the reader asks them by (see [DebugChecks]). */
typealias DebugSettings = DebugChecks
