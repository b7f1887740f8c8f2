package zalrorio.scan.pdf.scanner.free.utils

import app.update.UpdateDialog

/**
 * The suffix of the update dialog's events ("update_show_A"): the variant of the dialog that is
 * shown.
 */
fun UpdateDialog.getDialogId(): String = getVariant()

fun UpdateDialog.eventSource(): String = getVariant()

fun UpdateDialog.logSuffix(): String = getVariant()
