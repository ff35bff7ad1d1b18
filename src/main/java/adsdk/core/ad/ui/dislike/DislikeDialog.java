/*
 * Shows an ad's dislike reasons as a vertical list of tappable rows. setAd must be called before
 * the dialog is first shown, since onCreate reads the ad's reasons to build the rows. Source and
 * the callback are optional.
 */
package adsdk.core.ad.ui.dislike;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import adsdk.core.ad.model.Ad;
import adsdk.core.common.listener.SafeClickListener;
import adsdk.core.common.util.DensityUtils;
import adsdk.core.common.util.HttpUtils;

// 不感兴趣对话框：每行一个原因，选中后上报并关闭
public class DislikeDialog extends Dialog {
    /**
     * Sent with each dislike report; a null source becomes an empty value in the URL.
     */
    private String source;
    private Ad ad;
    private DislikeCallback dislikeCallback;

    public DislikeDialog(Context context) {
        super(context);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public void setDislikeCallback(DislikeCallback dislikeCallback) {
        this.dislikeCallback = dislikeCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dp2px(getContext(), 12f);
        // Rows are built once here, so calling setAd after the dialog is shown does not change
        // them; an empty reason list gives an empty dialog.
        for (String reason : ad.getDislikeReasons()) {
            TextView row = new TextView(getContext());
            row.setText(reason);
            row.setPadding(padding, padding, padding, padding);
            // SafeClickListener logs an exception from the handler instead of letting it reach the
            // host.
            row.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The order matters: report first, then dismiss, then the callback, so the
                    // callback runs with the dialog already closing.
                    HttpUtils.report("dislike", "reason", reason, "source", source, "uuid", ad.getUuid(),
                            "token", ad.getToken());
                    dismiss();
                    if (dislikeCallback != null) {
                        dislikeCallback.onDislike(reason);
                    }
                }
            });
            list.addView(row);
        }
        setContentView(list);
    }
}
