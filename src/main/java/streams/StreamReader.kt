package streams

import java.io.BufferedInputStream
import java.io.InputStream

/**
 * A buffered reader over a byte stream (an asset, a zip entry) that is copied out in blocks.
 */
class StreamReader(input: InputStream) : BufferedInputStream(input)
