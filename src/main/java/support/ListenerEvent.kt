package support

import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.ListenerSet

/** One event for the player's listeners; [kind] 7 tells them the video size [value]. */
class ListenerEvent(@JvmField val value: Any?, @JvmField val kind: Int) : ListenerSet.Event<Player.Listener> {
    override fun invoke(listener: Player.Listener) {
        when (kind) {
            7 -> listener.onVideoSizeChanged(value as VideoSize)
        }
    }
}
