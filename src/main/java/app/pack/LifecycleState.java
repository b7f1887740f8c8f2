package app.pack;

/** The app's lifecycle state as the asset-pack component graph hands it to its services. */
public interface LifecycleState {
}
