package app.tracking

/** Stats waiting to be sent, and the [source] they belong to. */
class StatList(@JvmField val source: String?) {
    @JvmField
    val stats: ArrayList<Any> = ArrayList()
}
