package collections

/** An unchangeable set of values of one type (the analytics listeners' name lists). */
class TypedReference<E>(items: Collection<E>) : AbstractSet<E>() {

    private val items: Set<E> = LinkedHashSet(items)

    override val size: Int get() = items.size

    override fun iterator(): Iterator<E> = items.iterator()
}
