package zalrorio.scan.pdf.scanner.free.utils.debug

/** The debug switches under the name the main screen asks them by (see [DebugChecks]). */
typealias DebugConfig = DebugChecks
