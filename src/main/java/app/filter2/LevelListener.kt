/*
 * Lets callers push a level into a filter; AutoFilter keeps it as its fallback when request data
 * has none.
 */
package app.filter2

interface LevelListener {
    fun setLevel(level: Float)
}
