package app.cards

/**
 * A card of a list (such as the scan-limit card) with the item it shows; a tap on it hands
 * [item] to [listener].
 */
class ScanTask(@JvmField val item: Any?, @JvmField val listener: Listener) {

    /** Told which card's item was tapped. */
    fun interface Listener {
        fun onCardClick(item: Any?)
    }
}
