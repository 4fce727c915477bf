/*
 * Receives one value of type T; App.loadConfig uses it to deliver the config.
 */
package common;

public interface SizeCallback<T> {
    void onSize(T value);
}
