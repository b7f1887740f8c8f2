package decoder

/**
 * Whether a decoder could be reused for a new media format, and why not.
 */
class ReuseEvaluation(val decoderName: String, val result: Int, val discardReasons: Int)
