package app.view.util

// Walks a tree depth-first: each element's child iterator, given by transform, is visited
// before the remaining siblings.
class ViewTreeIterator<T>(
    initial: ViewChildIterator,
    val transform: ViewChildrenFunction,
) : Iterator<T> {
    /**
     * To follow as DFS
     */
    val stack = mutableListOf<Iterator<T>>()

    /**
     * This cast is unchecked, so elements are only checked where they are used as T.
     */
    @Suppress("UNCHECKED_CAST")
    var iterator: Iterator<T> = initial as Iterator<T>

    override fun hasNext(): Boolean {
        return iterator.hasNext()
    }

    override fun next(): T {
        val next = iterator.next()
        @Suppress("UNCHECKED_CAST")
        val it = transform(next) as Iterator<T>?
        if (it != null && it.hasNext()) {
            stack.add(iterator)
            iterator = it
        } else {
            // Pops exhausted levels so hasNext sees any sibling still waiting higher up. The walk
            // ends when the stack is empty.
            while (!iterator.hasNext() && stack.isNotEmpty()) {
                iterator = stack.last()
                stack.removeLast()
            }
        }
        return next
    }
}
