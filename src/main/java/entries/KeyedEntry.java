package entries;

/** An entry kept under an int key; key -1 marks the default entry. */
public class KeyedEntry {
    public final int key;

    public KeyedEntry(int key) {
        this.key = key;
    }
}
