package com.lt.app;

/**
 * The launcher: the app's own window (app mode), one per task.
 */
public class MainActivity extends WebActivity {
    /**
     * Returns true: the launcher window keeps one instance per task.
     */
    @Override
    protected boolean isSingleTask() {
        return true;
    }
}
