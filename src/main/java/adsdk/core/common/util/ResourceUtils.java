/*
 * Loads images from the app's assets and builds a two-state drawable that shows one image when
 * pressed and another otherwise.
 */
package adsdk.core.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;

// 读取 assets 中的图片
public class ResourceUtils {
    public static Bitmap getAssetBitmap(Context context, String name) {
        // Returns null when the asset can't be opened, after logging the error; decodeStream can
        // also give null for data it can't decode.
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.error("ResourceUtils", "no asset " + name, e);
            return null;
        }
    }

    public static Drawable getAssetDrawable(Context context, String name) {
        // This never returns null: when the asset is missing, the BitmapDrawable wraps a null
        // bitmap and draws nothing.
        return new BitmapDrawable(context.getResources(), getAssetBitmap(context, name));
    }

    public static Drawable createPressedDrawable(Context context, Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed first: the empty state set matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
