// A stand-in for an internal provider type of Google Play Core, because Play Core is not served
// from Maven Central: something that makes one of Play Core's objects when asked.
package playprovider

interface LazyProvider {
    fun zza(): Any
}
