/*
 * Shared callback that takes no arguments and does nothing.
 */
package zalrorio.scan.pdf.scanner.free.reader

internal val NoOpCallback: () -> Unit = {}
