/*
 * Hands out the NavBarHost that callers drive.
 */
package g3;

public interface NavBarProvider {
    NavBarHost getNavBar();
}
