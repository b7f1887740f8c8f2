package actions

/**
 * A dialog button that only closes its dialog: the dialog dismisses itself before calling it, so
 * nothing is left to do ([kind] 5 is "stay" on the merge screen's leave prompt).
 */
class DismissAction(private val kind: Int) : () -> Unit {
    override fun invoke() {}
}
