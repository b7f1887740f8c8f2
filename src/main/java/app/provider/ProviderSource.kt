package app.provider

/** Provides an object. */
interface ProviderSource {
    fun provide(): Any?
}
