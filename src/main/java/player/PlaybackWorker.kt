package player

/** The player's worker that delivers queued messages. */
class PlaybackWorker
