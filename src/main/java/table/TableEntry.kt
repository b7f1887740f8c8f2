package table

/** One entry of a name table: its id and name. */
class TableEntry {
    @JvmField
    var id: Int = 0

    @JvmField
    var name: String? = null
}
