package app.subscribe

/** What the plan guide's action button does. */
fun interface GuidePlanAction {
    fun invoke()
}
