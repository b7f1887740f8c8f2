// A stand-in for the internal logger of Google Play Core (its app-update library), because Play
// Core is not served from Maven Central: a logger known by its tag.
package playcore

class PlayCoreLogger(val tag: String)
