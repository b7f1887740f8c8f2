// A stand-in for Play Asset Delivery's AssetPackState, because the Play Store that delivers asset
// packs is not on this machine; the app's pack manager reports packs through it.
package com.google.android.play.core.assetpacks

/** The download state of one asset pack. */
class AssetPackState(
    private val name: String,
    private val status: Int,
    private val bytesDownloaded: Long,
    private val totalBytesToDownload: Long
) {
    fun name(): String = name

    /** One of [com.google.android.play.core.assetpacks.model.AssetPackStatus]. */
    fun status(): Int = status

    fun bytesDownloaded(): Long = bytesDownloaded

    fun totalBytesToDownload(): Long = totalBytesToDownload
}
