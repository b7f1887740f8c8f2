package preload

/**
 * Loads the next ads ahead of need once the app is back in the foreground: each ad unit that
 * wants that adds its load to [loaders].
 */
object AdPreloader {
    @JvmField
    val loaders: MutableList<Runnable> = ArrayList()

    @JvmStatic
    fun preload() {
        for (loader in ArrayList(loaders)) loader.run()
    }
}
