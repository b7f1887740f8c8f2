/*
 * Contract for reading a double at an array position and validating an int.
 */
package app.math;

public interface SampleReader {
    double readValue(double[] values, int pos);

    boolean isValid(int value);
}
