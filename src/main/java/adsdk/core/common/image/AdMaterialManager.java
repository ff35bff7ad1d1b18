/*
 * A process-wide image cache keyed by URL: download fetches and decodes on the caller's thread,
 * and getBitmap reads the result back.
 */
package adsdk.core.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import adsdk.core.common.util.HttpUtils;

// 下载并缓存广告图片
public class AdMaterialManager {
    private static final AdMaterialManager INSTANCE = new AdMaterialManager();
    /**
     * Concurrent, because downloads run on pool threads while readers may be on other threads;
     * downloading the same URL again replaces its entry.
     */
    private final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<>();

    public static AdMaterialManager getInstance() {
        return INSTANCE;
    }

    // Downloads and decodes the image, keeping it for getBitmap. Call off the main thread.
    public void download(String url) throws IOException {
        byte[] data = HttpUtils.get(url);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // A body that does not decode becomes an IOException, so callers handle it like a network
        // failure.
        if (bitmap == null) {
            throw new IOException("not an image: " + url);
        }
        bitmaps.put(url, bitmap);
    }

    public Bitmap getBitmap(String url) {
        // Null for a null URL or for one not yet downloaded.
        return url == null ? null : bitmaps.get(url);
    }
}
