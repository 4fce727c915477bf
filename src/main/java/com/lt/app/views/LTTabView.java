/*
 * Builds one equal-width, centered TextView per parsed item and keeps the items array in the same
 * order as the child views. That order lets select color child i by items[i]. Tapping a tab
 * highlights it and passes its URL to the listener, and setContent highlights the first item.
 */
package com.lt.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.StatusBarUtils;
import k3.NavItem;

/**
 * A row of page links, from a JSON array of {"title", "url"}; the selected one is highlighted.
 */
public class LTTabView extends LinearLayout {
    /**
     * ARGB text colors: blue for the selected tab and grey for the rest.
     */
    private static final int SELECTED = 0xFF1E88E5;
    private static final int NORMAL = 0xFF616161;
    private LTTabViewListener listener;
    /**
     * Starts empty so that selectItem before setContent loops over nothing.
     */
    private NavItem[] items = new NavItem[0];

    public interface LTTabViewListener {
        void onSelect(String url);
    }

    public LTTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLTTabViewListener(LTTabViewListener listener) {
        this.listener = listener;
    }

    public void setContent(String json) {
        removeAllViews();
        // Replaces the items only after the old views are removed, which keeps views and items
        // aligned.
        items = StatusBarUtils.parse(json, NavItem[].class);
        for (NavItem item : items) {
            TextView view = new TextView(getContext());
            view.setText(item.title);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> {
                select(item);
                if (listener != null) listener.onSelect(item.url);
            });
            // A width of 0 with weight 1 shares the row equally: with three items, each gets a
            // third.
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (items.length > 0) select(items[0]);
    }

    /**
     * Highlights the item of that title or URL.
     */
    public void selectItem(String titleOrUrl) {
        for (NavItem item : items) {
            // Every match is selected in turn, so with duplicates the last one stays highlighted.
            // A null argument throws.
            if (titleOrUrl.equals(item.title) || titleOrUrl.equals(item.url)) select(item);
        }
    }

    private void select(NavItem selected) {
        // Compares by identity, so only that exact item object is highlighted.
        for (int i = 0; i < items.length; i++) {
            ((TextView) getChildAt(i)).setTextColor(items[i] == selected ? SELECTED : NORMAL);
        }
    }
}
