package app.sort

/** Ranking rules for candidate lists: each [Item] carries a rank, and the higher rank wins. */
class SortRules {

    /** One ranked candidate. */
    class Item(val rank: Int) {
        companion object {
            /** Positive when [first] ranks above [second], negative when below, 0 when equal. */
            fun higher(first: Item, second: Item): Int = first.rank.compareTo(second.rank)
        }
    }
}
