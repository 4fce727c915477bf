/*
 * Base class with empty onAttach and onAppCreate hooks, so a subclass overrides only the hooks it
 * uses.
 */
package com.lt.plugin;

import android.app.Application;
import android.content.Context;

public abstract class PluginApplicationInit implements IPluginApplicationInit {
    public void onAttach(Application app, Context base) {
    }

    @Override
    public void onAppCreate(Application app) {
    }
}
