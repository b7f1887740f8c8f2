package app.util

/** List lookups. */
object ListHelper {
    /** The item [fromEnd] places from the end: 1 is the last. */
    @JvmStatic
    fun <T> pick(list: List<T>, fromEnd: Int): T = list[list.size - fromEnd]
}
