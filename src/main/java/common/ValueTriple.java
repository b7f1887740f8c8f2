/*
 * Keeps three values of separate types in one object; the constructor sets each final field once,
 * though the objects they point to can still change.
 */
package common;

/**
 * Three values returned together.
 */
public final class ValueTriple<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public ValueTriple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
