package app.pack;

/** The reporter of asset-pack events that the component graph hands to its services. */
public interface EventReporter {
}
