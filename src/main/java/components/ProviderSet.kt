package components

import inject.ValueProvider

/**
 * A set filled from providers: until [values] is made, providers wait in [pending]; after that
 * each provider's value is added at once.
 */
class ProviderSet {
    @JvmField
    var values: MutableSet<Any?>? = null

    @JvmField
    val pending: MutableSet<ValueProvider> = HashSet()
}
