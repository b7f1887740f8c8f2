package app.edit.focus;

/**
 * Simple holder for a boolean state flag.
 */
public final class StateHolder {
    /**
     * Defaults to false; access is not synchronized.
     */
    public boolean enabled;
}
