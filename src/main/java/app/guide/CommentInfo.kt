/*
 * Holds three Int values with hand-written equals, hashCode and toString, so instances with equal
 * values compare equal and hash alike.
 */
package app.guide

class CommentInfo (
    val name: Int,
    val title: Int,
    val content: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommentInfo) return false
        if (name != other.name) return false
        if (title != other.title) return false
        if (content != other.content) return false
        return true
    }

    /**
     * Mixes the fields with multiplier 31: (1, 2, 3) gives (1*31+2)*31+3 = 1026.
     */
    override fun hashCode(): Int {
        var result = name
        result = 31 * result + title
        result = 31 * result + content
        return result
    }

    override fun toString(): String {
        return "CommentInfo(name=" + name + ", title=" + title + ", content=" + content + ")"
    }
}
