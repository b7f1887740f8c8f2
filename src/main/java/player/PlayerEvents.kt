package player

/** The events a player sends its listeners. */
object PlayerEvents {
    interface Listener {
        fun onSessionStateChanged(state: Int) {}

        fun onMetadataChanged(metadata: PlaybackMetadata?) {}

        fun onParametersChanged(speed: Float) {}

        fun onTracksChanged(tracks: PlaybackTracks?) {}
    }
}
