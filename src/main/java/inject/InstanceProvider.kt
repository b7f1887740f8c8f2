package inject

/** Hands out the instance it is made for. */
interface InstanceProvider {
    fun provide(): Any
}
