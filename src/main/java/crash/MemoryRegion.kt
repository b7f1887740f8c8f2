package crash

/**
 * A library loaded in the crashed process: its [name], build id ([uuid]), where it starts in
 * memory ([baseAddress]) and its [size] in bytes.
 */
data class MemoryRegion(val name: String, val uuid: String?, val baseAddress: Long, val size: Long)
