package app.purchase

/** What runs when the purchase screen comes back with RESULT_OK. */
fun interface ResultOkAction {
    fun invoke()
}
