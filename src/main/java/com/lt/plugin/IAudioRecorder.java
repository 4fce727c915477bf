/*
 * Plugin contract: record audio from an activity and deliver the resulting file to a callback.
 */
package com.lt.plugin;

import android.app.Activity;

import java.io.File;

import core.Callback;
import core.Plugin;

public interface IAudioRecorder extends Plugin {
    void recordAudio(Activity activity, Callback<File> resolve);
}
