/*
 * Copies a collection's elements into an Object array, treating the reported size only as a first
 * guess. Both overloads fill from the iterator, grow the buffer about 1.5 times when more elements
 * arrive than expected, and trim when fewer arrive. The two-argument form reuses the caller's
 * array when it is large enough and marks the end with null. Otherwise it allocates a new array of
 * the same component type.
 */
package kotlin.jvm.internal

object CollectionToArray {
    @JvmStatic
    fun toArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size == 0) return EMPTY

        val it = collection.iterator()
        // A positive size with an empty iterator still yields the shared empty array.
        if (!it.hasNext()) return EMPTY

        var r = arrayOfNulls<Any>(size)
        var i = 0
        while (true) {
            r[i++] = it.next()
            if (i >= r.size) {
                if (!it.hasNext()) {
                    return r
                }
                // Grow array by approx. 1.5 times
                var newSize = i * 3 + 1 ushr 1
                // Example: i = 10 gives 31 ushr 1 = 15. Only when i*3+1 wraps past the unsigned
                // 32-bit range does newSize land at or below i, so the cap is used. If i already
                // reached the cap, no growth is possible.
                if (newSize <= i) {
                    newSize = Int.MAX_VALUE - 2
                    if (i >= Int.MAX_VALUE - 2) {
                        throw OutOfMemoryError()
                    }
                }
                r = r.copyOf(newSize)
            } else {
                if (!it.hasNext()) {
                    return r.copyOf(i)
                }
            }
        }
    }

    @JvmStatic
    fun toArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        val size = collection.size

        // For an empty collection the caller's array is returned with slot 0 nulled, which marks
        // that there are no elements.
        if (size == 0) {
            if (array.size > 0) {
                array[0] = null
            }
            return array
        }

        val it = collection.iterator()
        if (!it.hasNext()) {
            if (array.size > 0) {
                array[0] = null
            }
            return array
        }

        // The caller's array is reused when it fits. Otherwise a new array is created reflectively
        // with the same runtime component type, so element stores stay type-compatible.
        var r = if (size <= array.size) array
        else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>

        var i = 0
        while (true) {
            r[i++] = it.next()
            if (i >= r.size) {
                if (!it.hasNext()) {
                    return r
                }
                // Grow array by approx. 1.5 times
                var newSize = i * 3 + 1 ushr 1
                if (newSize <= i) {
                    newSize = Int.MAX_VALUE - 2
                    if (i >= Int.MAX_VALUE - 2) {
                        throw OutOfMemoryError()
                    }
                }
                r = r.copyOf(newSize)
            } else {
                if (!it.hasNext()) {
                    // Fewer elements arrived than reported. A reused caller array keeps its length
                    // and gets a null after the last element, while a fresh array is trimmed to i.
                    if (r === array) {
                        array[i] = null // null-terminate
                    } else {
                        return r.copyOf(i)
                    }
                    return r
                }
            }
        }
    }

    /**
     * Shared zero-length result returned by the one-argument form for empty input.
     */
    @JvmField
    val EMPTY = arrayOfNulls<Any>(0)
}
