/*
 * Callback for navigation button presses, coded as HOME, MORE or CLOSE.
 */
package app.webview;

public interface ButtonListener {
    int HOME = 1;
    int MORE = 2;
    int CLOSE = 3;

    void onAction(int type);
}
