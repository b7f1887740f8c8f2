package norrelia

import android.app.Activity
import android.media.AudioManager

import adevents.AdCallbackAdapter
import logging.Logger2
import app.misc.MiscUtils
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import app.bridge2.ErrorLogger as CrashReporter

/**
 * Caps the music stream volume while a fullscreen ad plays and restores it when the ad closes.
 */
open class FullAdVolumeController(val activity: Activity?) : AdCallbackAdapter() {

    override fun onAdShowing(isIronSource: Boolean) {
        if (isIronSource) {
            activity?.let { ctx ->
                try {
                    val config2 = RemoteConfig.getInstance()
                    DebugChecks.check(ctx)

                    val raw = if (config2.favValue.isNotEmpty()) config2.favValue else "100"
                    val favPercent = try {
                        raw.toInt()
                    } catch (e: Exception) {
                        CrashReporter.logError("", e); 100
                    }

                    val favVolume = favPercent.coerceIn(0, 100)

                    Logger2.debug("FullAdVoice: $favVolume%")

                    if (favVolume < 100) {

                        val audioManager = ctx.getSystemService(Logger2.decode("", "")) as AudioManager

                        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                        val maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

                        VolumeState.maxAllowedVolume = (maxStreamVolume * favVolume / 100f).toInt()

                        Logger2.debug(
                            "maxVolume: $maxStreamVolume , currentVolume: $currentVolume , allowVolume: " +
                                    "${VolumeState.maxAllowedVolume} , FullAdVoice: $favVolume%"
                        )

                        if (currentVolume > VolumeState.maxAllowedVolume!!) {
                            VolumeState.previousVolume = currentVolume

                            audioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                VolumeState.maxAllowedVolume!!,
                                0
                            )
                        }
                    }

                } catch (e: Exception) {
                    CrashReporter.logError(Logger2.decode("", ""), e)
                }
            }
        }
    }

    final override fun onReset() {
        MiscUtils.tag = Logger2.decode("", "")
    }

    override fun onAdClose() {
        activity?.let { ctx ->
            try {
                val previous = VolumeState.previousVolume

                if (previous != null) {
                    val storedVolume = previous

                    val audioManager = ctx.getSystemService(Logger2.decode("", "")) as AudioManager

                    val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

                    Logger2.debug(
                        "restoreFullAdVoice: currentVolume: $currentVolume , allowVolume: ${VolumeState.maxAllowedVolume}"
                    )

                    if (VolumeState.maxAllowedVolume != null &&
                        currentVolume == VolumeState.maxAllowedVolume
                    ) {
                        audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            storedVolume,
                            0
                        )
                    }
                }

                VolumeState.previousVolume = null
                VolumeState.maxAllowedVolume = null

            } catch (e: Exception) {
                CrashReporter.logError(Logger2.decode("", ""), e)
            }
        }
    }
}
