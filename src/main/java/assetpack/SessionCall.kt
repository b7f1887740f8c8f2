package assetpack

/** A step on the session store that yields a result. */
interface SessionCall {
    fun get(): Any?
}
