package h2;

/**
 * Told when the app goes to the background or comes back.
 */
public interface AppStateCallback {
    /**
     * CacheUtils.dispatch calls this on the main thread; code, data and keep arrive unchanged.
     */
    void onAppState(int code, Object data, boolean keep);
}
