package action

/** An action kept until the screen can run it. */
fun interface PendingAction {
    fun invoke()
}
