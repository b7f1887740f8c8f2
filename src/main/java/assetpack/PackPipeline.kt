package assetpack

/** Fetches a pack and then extracts it. */
class PackPipeline(@JvmField val fetcher: PackFetcher, @JvmField val extractor: PackExtractor)
