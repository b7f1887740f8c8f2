package keyboard

/**
 * Follows an input field's focus across the keyboard and the window focus: when the window loses
 * focus while the field has it (a system dialog or another window on top), the field's focus is
 * restored with restoreAction once the window has focus again, unless the user closed the keyboard
 * since; closing the keyboard hands the focus back with clearAction.
 */
class FocusTracker(val restoreAction: () -> Unit, val clearAction: () -> Unit) {
    var hasWindowFocus = true

    /** Set when the window lost focus while the field had it; the owner restores and clears it. */
    var pendingRestore = false

    /** Set while the keyboard is closed by the user; a restore would reopen it against their will. */
    var restoreBlocked = false

    fun onKeyboardVisibilityChanged(visible: Boolean) {
        if (visible) {
            restoreBlocked = false
        } else if (hasWindowFocus) {
            restoreBlocked = true
            clearAction.invoke()
        }
    }

    fun onWindowFocusLost(fieldHadFocus: Boolean) {
        hasWindowFocus = false
        pendingRestore = fieldHadFocus
    }
}
