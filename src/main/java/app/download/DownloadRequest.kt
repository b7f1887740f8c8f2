package app.download

/** One file to fetch: where it comes from and where it is kept. */
class DownloadRequest(val url: String, val target: java.io.File)
