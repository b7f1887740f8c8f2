package app.pack;

/** The cache of asset-pack data that the component graph hands to its services. */
public interface CacheStore {
}
