package app.pack;

/** The on-disk storage of asset packs that the pack context is built with. */
public interface PackStorage {
}
