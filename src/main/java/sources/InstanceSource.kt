package sources

/**
 * Something that hands out an instance when asked.
 */
interface InstanceSource {
    fun get(): Any?
}
