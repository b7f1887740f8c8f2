package text;

/**
 * Text that several layout leaves share; each leaf holding it counts once in refCount and lowers
 * it when it is disposed.
 */
public final class SharedText {
    public int refCount;
}
