package assetpack

/** Unpacks downloaded chunks into the pack's files. */
interface PackExtractor
