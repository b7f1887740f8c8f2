package inject

/**
 * Builds the provider object of a component from the sources it was given.
 */
interface InstanceFactory {
    fun buildProvider(): Any
}
