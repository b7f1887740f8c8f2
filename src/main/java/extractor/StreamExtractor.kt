package extractor

/** Reads the samples of one container format (FLAC, MP4...) from a media stream. */
interface StreamExtractor
