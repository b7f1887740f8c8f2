package providers

/**
 * Wraps a [source] of the component graph under the binding id [kind] (id 11 for the sources the
 * view-model factories take lazily); it gives what its source gives.
 */
class IndexedProvider(private val source: Z6.k_2, private val kind: Int) : Z6.k_2 {
    override fun a(): Any? = source.a()
}
