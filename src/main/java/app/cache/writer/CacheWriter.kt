package app.cache.writer

/** What writes an entry into a disk cache: Glide's DiskCache.Writer under the name its users give it. */
typealias CacheWriter = com.bumptech.glide.load.engine.cache.DiskCache.Writer
