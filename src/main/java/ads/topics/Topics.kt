/*
 * Wraps a list of topics whose equality ignores order.
 */
package ads.topics

import java.util.Objects

class Topics(val topics: List<Topic>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Topics) return false
        val ours = topics
        val theirs = other.topics
        if (ours.size != theirs.size) return false
        // Equal when sizes and distinct topics match: [A, B] equals [B, A], and [A, A, B] equals
        // [A, B, B].
        return HashSet(ours) == HashSet(theirs)
    }

    /**
     * Built from the same size and set that equals compares, so equal objects hash alike.
     */
    override fun hashCode(): Int = Objects.hash(topics.size, HashSet(topics))

    override fun toString(): String {
        return "Topics=$topics"
    }
}
