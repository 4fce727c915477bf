/*
 * Plugin contract that starts statistics collection when given a Context.
 */
package com.lt.plugin;

import android.content.Context;

import core.Plugin;

public interface ITTStat extends Plugin {
    void initStat(Context app);
}
