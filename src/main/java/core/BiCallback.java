/*
 * A callback taking two values and returning nothing.
 */
package core;

public interface BiCallback<A, B> {
    void call(A a, B b);
}
