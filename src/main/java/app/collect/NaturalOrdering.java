package app.collect;

import java.util.Comparator;

/** Orders comparable values by their own compareTo; a SortedSet without a comparator sorts this way. */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class NaturalOrdering implements Comparator<Comparable> {
    public static final NaturalOrdering INSTANCE = new NaturalOrdering();

    private NaturalOrdering() {
    }

    @Override
    public int compare(Comparable left, Comparable right) {
        return left.compareTo(right);
    }
}
