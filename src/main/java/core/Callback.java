/*
 * A callback taking one value and returning nothing, such as picked URIs.
 */
package core;

public interface Callback<T> {
    void call(T value);
}
