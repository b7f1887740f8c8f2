package confirm

/** The confirm dialog under the name the dialog dispatcher casts to. */
typealias ActionConfirmDialog = app.confirm.ConfirmDialog
