package player

/** The tracks of the item being played, by their labels. */
class PlaybackTracks(val labels: List<String>)
