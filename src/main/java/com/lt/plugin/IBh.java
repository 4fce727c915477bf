/*
 * Plugin that is initialised with the application and reports whether it should handle a given web
 * host.
 */
package com.lt.plugin;

import core.WebHost;

public interface IBh extends IPluginApplicationInit {
    boolean shouldHandle(WebHost host);
}
