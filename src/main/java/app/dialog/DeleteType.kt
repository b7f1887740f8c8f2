package app.dialog

/**
 * Variant of the copy shown in [app.dialog.DeleteConfirmDialog].
 */
sealed class DeleteType {
    /** Default variant. */
    object Plain : DeleteType()
    object Alternate : DeleteType()
    object Warning : DeleteType()
}
