package subtitles

/**
 * The subtitle cues shown at one time.
 */
class SubtitleGroup(val cues: List<CharSequence>, val presentationTimeUs: Long)
