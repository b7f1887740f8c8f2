package app.pack;

/** The asset-pack settings store that the erase-mode service is built with. */
public interface SettingsRepository {
}
