package player

import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsCollector

/**
 * The player side of its renderers: the analytics collector their events go to ([analytics]), the
 * player's listeners ([listeners]) and the video size last reported ([videoSize]).
 */
class PlayerHost(
    @JvmField val analytics: AnalyticsCollector,
    @JvmField val listeners: ListenerSet<Player.Listener>
) {
    @JvmField
    var videoSize: VideoSize = VideoSize.UNKNOWN

    /** The callbacks the renderers are handed; they reach the player through [this$0]. */
    class Callbacks(@JvmField val `this$0`: PlayerHost)
}
