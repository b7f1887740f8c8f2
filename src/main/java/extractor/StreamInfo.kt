package extractor

/**
 * An audio stream's sample rate and its total number of samples.
 */
class StreamInfo(@JvmField val sampleRate: Int, @JvmField val totalSamples: Long)
