package adapters

import sources.InstanceSource

/**
 * Hands out what its source hands out; kind names the component slot it serves.
 */
class ProviderAdapter(private val source: InstanceSource, val kind: Int) : InstanceSource {
    override fun get(): Any? = source.get()
}
