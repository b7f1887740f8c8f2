// The myTarget ad SDK's media disk cache under the name its video loader imports; see
// imaging/DiskCache.kt (a stand-in, because that SDK is not part of this build).
package videocache

typealias DiskCache = imaging.DiskCache
