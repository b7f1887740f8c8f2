package feedback

/** One reason label on the feedback screen; [checked] marks whether the user picked it. */
class ReasonItem(val label: String) {
    var checked: Boolean = false
}
