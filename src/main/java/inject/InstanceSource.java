package inject;

/**
 * A source of one object of the asset-pack component graph; {@link #provide} hands it out.
 */
public interface InstanceSource {
    Object provide();
}
