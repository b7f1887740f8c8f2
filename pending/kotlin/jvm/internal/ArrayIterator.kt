/*
 * Walks an array front to back; when next runs past the end it restores index and throws
 * NoSuchElementException.
 */
package kotlin.jvm.internal

@PublishedApi
internal class ArrayIterator<T>(val array: Array<T>) : Iterator<T>, Sb.a_2 {
    var index = 0

    override fun hasNext(): Boolean {
        return index < array.size
    }

    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
