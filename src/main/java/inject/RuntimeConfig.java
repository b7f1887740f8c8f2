package inject;

/** The settings the asset-pack context is built with, as its factory receives them. */
public interface RuntimeConfig {
}
