package assetpack

/** An asset pack state update could not be read. */
class PackException(message: String) : RuntimeException(message)
