package trace

/** The pages' trace call; hidden strings stay as the code gives them; nothing is decoded. */
object PageTracker {

    fun record(tag: String, message: String): String = tag
}
