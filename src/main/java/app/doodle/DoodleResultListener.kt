package app.doodle

/** Told whether the doodle editor ended with a doodle to save. */
fun interface DoodleResultListener {
    fun onDoodleResult(hasDoodle: Boolean)
}
