package assetpack

/** Downloads the chunks of a pack. */
interface PackFetcher
