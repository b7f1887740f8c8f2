/*
 * Declares one callback that maps an int value and a text to an int.
 */
package app.pack;

public interface Resolver {

    int resolve(int value, String text);
}
