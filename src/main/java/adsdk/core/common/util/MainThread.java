/*
 * Keeps one process-wide Handler on the main looper, created when the class loads, so posted tasks
 * run on the UI thread.
 */
package adsdk.core.common.util;

import android.os.Handler;
import android.os.Looper;

public class MainThread {
    private static final MainThread INSTANCE = new MainThread();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThread getInstance() {
        return INSTANCE;
    }

    public Handler getHandler() {
        return handler;
    }
}
