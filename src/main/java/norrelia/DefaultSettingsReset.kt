package norrelia

import logging.Logger2
import app.misc.MiscUtils

/**
 * Told by a banner provider whether its ad container should show: [onSettingsReset] when no ad
 * came (the container hides), [onSettingsChanged] with whether an ad was shown.
 */
interface DefaultSettingsReset {
    fun onSettingsReset() {
        MiscUtils.tag = Logger2.decode("", "")
    }

    fun onSettingsChanged(canShowAd: Boolean) {}
}
