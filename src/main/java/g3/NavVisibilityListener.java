/*
 * Three visibility switches, for share, more and the nav bar.
 */
package g3;

public interface NavVisibilityListener {
    void setShareVisible(boolean visible);

    void setMoreVisible(boolean visible);

    void setNavBarVisible(boolean visible);
}
