package app.supply

/** Hands out a value that is made on the first [get]. */
class LazyProvider(create: () -> Any?) {
    private val value by lazy(create)

    fun get(): Any? = value
}
