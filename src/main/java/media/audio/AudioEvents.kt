package media.audio

import android.os.Handler
import player.PlayerHost

/**
 * Hands an audio renderer's events to the player: [handler] is the thread they are told on (none
 * drops them), [callbacks] the player side.
 */
class AudioEvents(@JvmField val handler: Handler?, @JvmField val callbacks: PlayerHost.Callbacks)
