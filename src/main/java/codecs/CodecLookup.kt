package codecs

/** Finds the codecs for a media type and orders them by a Scorer's score, highest first. */
object CodecLookup {
    /** Scores a CodecInfo; a higher score is preferred. */
    fun interface Scorer {
        fun isGoogleCodec(codec: Any): Int
    }

    fun sort(codecs: MutableList<CodecInfo>, scorer: Scorer) {
        codecs.sortByDescending { scorer.isGoogleCodec(it) }
    }
}
