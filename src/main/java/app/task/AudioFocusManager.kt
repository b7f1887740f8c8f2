package app.task

/**
 * Keeps a player's audio focus state and passes play, pause and stop commands (1, 0, -1) to
 * [player] as focus comes and goes. [FocusChangeListener] carries its owner to the focus step.
 */
class AudioFocusManager(private val player: PlayerControl) {
    /** 0 without focus, 1 holding it, 2 lost for a while, 3 lost for a while with the sound lowered. */
    var focusState = 0

    fun sendPlayerCommand(command: Int) {
        player.executePlayerCommand(command)
    }

    /** Gives focus up: the state goes back to having none. */
    fun abandonFocus() {
        focusState = 0
    }

    /** Told of audio focus changes for [owner]. */
    class FocusChangeListener(@JvmField val owner: AudioFocusManager)

    fun interface PlayerControl {
        fun executePlayerCommand(command: Int)
    }
}
