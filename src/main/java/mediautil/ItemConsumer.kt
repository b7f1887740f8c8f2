package mediautil

/** Takes one item, for example an action to perform. */
fun interface ItemConsumer {
    fun accept(item: Any)
}
