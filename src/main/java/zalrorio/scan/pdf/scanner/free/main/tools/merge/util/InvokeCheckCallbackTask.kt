/*
 * Runs the pending callback if one is set and returns null when it is null.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.merge.util

fun InvokeCheckCallbackTask(pending: (() -> Unit)?): Unit? =
    pending?.invoke()
