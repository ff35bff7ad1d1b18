/*
 * An image button whose clicks carry touch coordinates through ClickableImageView.
 */
package adsdk.core.ad.widget;

import android.content.Context;

// 行动按钮，文字在背景图上
public class ActionButton extends ClickableImageView {
    public ActionButton(Context context) {
        super(context);
    }
}
