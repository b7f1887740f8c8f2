package app.dialog5

/** The transparent loading dialog under the name some callers import it by. */
typealias TransparentDialogFragment = ui.dialog.TransparentDialogFragment
