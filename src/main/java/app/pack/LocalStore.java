package app.pack;

/** The local store of asset-pack state that the component graph hands to its services. */
public interface LocalStore {
}
