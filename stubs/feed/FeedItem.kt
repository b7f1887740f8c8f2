// A stand-in for a bundled library's feed entry (package "feed" in the app's build), because its
// obfuscated internals are in no served jar: only the time it was last fed, if ever.
package feed

class FeedItem(@JvmField val lastFeedTime: Long?)
