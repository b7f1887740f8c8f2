package bundle

/** The keys of the asset pack extras: the value's name joined with its pack, and with its slice. */
object BundleKeys {
    @JvmStatic
    fun key(name: String, packName: String): String = "$name:$packName"

    @JvmStatic
    fun key(name: String, packName: String, sliceId: String): String = "$name:$packName:$sliceId"
}
