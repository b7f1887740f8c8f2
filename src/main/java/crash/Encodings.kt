package crash

import java.nio.charset.Charset

/** The character set the crash reports' texts are read and written in. */
object Encodings {
    @JvmField
    val CHARSET: Charset = Charsets.UTF_8
}
