package media.audio

/** An audio renderer; its sink tells it of its state through [SinkCallbacks], and it tells [events]. */
class AudioDecoderRenderer(@JvmField val events: AudioEvents) {
    /** What the audio sink calls back; [this$0] is the renderer it belongs to. */
    inner class SinkCallbacks {
        @JvmField
        val `this$0`: AudioDecoderRenderer = this@AudioDecoderRenderer
    }
}
