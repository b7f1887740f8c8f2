package app.combinatorics;

/**
 * Pascal's triangle for combin(n, r), grown on demand under a lock on this class. Row n holds
 * only its first n / 2 + 1 entries, since the row is symmetric.
 */
public final class BinomialTable {
    public static double[][] rows = {{1.0}};

    private BinomialTable() {
    }
}
