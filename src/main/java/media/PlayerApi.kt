package media

import subtitles.SubtitleGroup

/**
 * A media player; its [Listener] is told what the player shows.
 */
interface PlayerApi {
    interface Listener {
        fun onSubtitles(group: SubtitleGroup)
    }
}
