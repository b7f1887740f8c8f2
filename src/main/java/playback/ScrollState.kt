package playback

import player.PlayerHost

/** A video renderer's hold on the player, through which it reports sizes and counters. */
class ScrollState(@JvmField val callbacks: PlayerHost.Callbacks)
