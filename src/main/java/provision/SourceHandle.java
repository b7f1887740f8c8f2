package provision;

import inject.InstanceSource;

/**
 * A source that the component graph hands out before the object behind it exists; it provides
 * what the source filled in later provides.
 */
public interface SourceHandle extends InstanceSource {
}
