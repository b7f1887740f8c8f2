package compresstask

/** One PDF the reader compresses: where it is, the password it opened with and its page count. */
data class CompressTask(val filePath: String, val password: String, val pageCount: Int)
