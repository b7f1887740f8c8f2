package stream

import java.io.BufferedInputStream
import java.io.InputStream

/**
 * A buffered reader of a byte stream, closed with the stream under it.
 */
open class StreamReader(input: InputStream) : BufferedInputStream(input)
