/*
 * Shows or hides a nav bar and sets its bar and tint colors.
 */
package g3;

public interface NavBarHost {
    void setVisible(boolean visible);

    void setBarColor(int color);

    void setTintColor(int color);
}
