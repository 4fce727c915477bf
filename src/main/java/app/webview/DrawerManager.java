/*
 * Keeps one static handle on the current window's drawer. attach builds it only when the given
 * view is a DrawerLayout that contains the drawer view. Otherwise current() returns null, so
 * callers must check for null.
 */
package app.webview;

import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import web.WebView2;

/**
 * The app window's drawer: the start drawer of its DrawerLayout, beside the page.
 */
public class DrawerManager {
    private static DrawerManager current;
    private final DrawerLayout layout;

    private DrawerManager(DrawerLayout layout) {
        this.layout = layout;
    }

    public static void attach(View drawerLayout, WebView2 webView) {
        // Cleared first so that a window without a drawer never gets the previous window's
        // manager.
        current = null;
        if (drawerLayout instanceof DrawerLayout && drawerLayout.findViewById(com.airjordanshopbigdeels.app.R.id.drawer) != null) {
            current = new DrawerManager((DrawerLayout) drawerLayout);
        }
    }

    public static DrawerManager current() {
        return current;
    }

    public void toggle() {
        // An open drawer is closed; only a closed one is opened.
        if (!closeDrawer()) layout.openDrawer(Gravity.START);
    }

    /**
     * Returns whether the drawer was open.
     */
    public boolean closeDrawer() {
        if (!layout.isDrawerOpen(Gravity.START)) return false;
        layout.closeDrawer(Gravity.START);
        return true;
    }
}
