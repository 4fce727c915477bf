/*
 * Plugin contract for setup work that receives a Context through init.
 */
package com.lt.plugin;

import android.content.Context;

import core.Plugin;

public interface IPluginInit extends Plugin {
    void init(Context app);
}
