package app.inject

/** Provides an instance, or null when there is none. */
interface InstanceProvider {
    fun provide(): Any?
}
