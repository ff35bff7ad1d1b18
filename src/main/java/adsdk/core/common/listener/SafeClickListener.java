/*
 * Wraps click handling so any Throwable from onSafeClick is logged and swallowed; onClick is
 * final, so subclasses cannot skip the guard.
 */
package adsdk.core.common.listener;

import android.view.View;

import adsdk.core.common.util.Logger;

// 点击回调中的异常只记录，不抛给宿主
public abstract class SafeClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        try {
            onSafeClick(v);
        } catch (Throwable t) {
            Logger.error("SafeClickListener", "click failed", t);
        }
    }

    public abstract void onSafeClick(View v);
}
