/*
 * An ImageView drawn with rounded corners of a fixed radius, given in pixels.
 */
package adsdk.core.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    private final float radius;
    private final Path clipPath = new Path();

    public RoundImageView(Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw so the clip follows the current size; clipping before super.onDraw
        // applies it to the image.
        clipPath.reset();
        clipPath.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
