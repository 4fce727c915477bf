/*
 * Plugin contract that receives the Application object through onAppCreate.
 */
package com.lt.plugin;

import android.app.Application;

import core.Plugin;

public interface IPluginApplicationInit extends Plugin {
    void onAppCreate(Application app);
}
