package player

/** What the player reports about the item it plays: its title and artist. */
class PlaybackMetadata(val title: CharSequence?, val artist: CharSequence?)
