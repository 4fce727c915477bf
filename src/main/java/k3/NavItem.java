/*
 * A link's URL together with the title shown for it.
 */
package k3;

public class NavItem {
    public String url;
    public String title;
}
