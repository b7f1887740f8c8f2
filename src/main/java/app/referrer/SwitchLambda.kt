package app.referrer

/** Told whether the Flutter side has finished its start-up. */
fun interface SwitchLambda {
    fun invoke(value: Boolean)
}
