package app.update

/**
 * Hears which button of an update prompt was pressed.
 */
interface UpdateDialogListener {
    fun onPositiveClick()
    fun onNegativeClick()
    fun onNeutralClick()
}
