package dynamicload

/**
 * Why preparing the downloaded converter failed: called on the main thread, another unpack
 * running, archive missing, unpack cancelled, no Python runtime in the archive, a full disk, or
 * another unpack error.
 */
enum class TaskError {
    MainThreadException,
    Unzipping,
    UnExists,
    UnzipCancel,
    NoFoundPython,
    NoSpaceException,
    UnZipException
}
