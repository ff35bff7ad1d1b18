/*
 * Subclasses put their work in safeRun; run is final, so no subclass can skip the catch, which
 * takes any Throwable, Errors included.
 */
package adsdk.core.common.util.task;

import adsdk.core.common.util.Logger;

// 任务中的异常只记录，不抛给宿主
public abstract class SafeRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Throwable t) {
            Logger.error("SafeRunnable", "task failed", t);
        }
    }

    public abstract void safeRun();
}
