/*
 * Lays out a horizontal row of a logo image, mark text and tag text, centered vertically.
 * setContent fills all three, while setTextStyle and setRoundBackground style the row. The logo
 * keeps a fixed square size whatever the text size.
 */
package adsdk.core.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adsdk.core.common.util.DensityUtils;

// 广告标识：标识图、标识文字与标签
public class MarkLogoView extends LinearLayout {
    private final ImageView logoView;
    private final TextView textView;
    private final TextView tagView;

    public MarkLogoView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        logoView = new ImageView(context);
        // A 12dp square, converted to pixels once at construction.
        int logoSize = DensityUtils.dp2px(context, 12f);
        addView(logoView, new LayoutParams(logoSize, logoSize));
        textView = new TextView(context);
        addView(textView);
        tagView = new TextView(context);
        addView(tagView);
    }

    /**
     * radii follows GradientDrawable: eight values, an x and a y radius for each corner, clockwise
     * from the top-left.
     */
    public void setRoundBackground(int color, float[] radii) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadii(radii);
        setBackground(background);
    }

    public void setTextStyle(int sizeSp, int color) {
        // The text and the tag share one size and color; the logo is not affected.
        for (TextView view : new TextView[]{textView, tagView}) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            view.setTextColor(color);
        }
    }

    public void setContent(Bitmap logo, String text, String tag) {
        logoView.setImageBitmap(logo);
        // A null logo is hidden with GONE, so the texts move left into its space.
        logoView.setVisibility(logo == null ? GONE : VISIBLE);
        textView.setText(text);
        tagView.setText(tag);
    }
}
