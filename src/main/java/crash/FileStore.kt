package crash

import java.io.File

/** Where the crash reports keep their files: markers and reports go under [directory]. */
class FileStore(val directory: File)
