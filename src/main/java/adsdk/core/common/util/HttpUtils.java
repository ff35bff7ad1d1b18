/*
 * Plain HTTP helpers for the ad server. url builds query URLs from SdkConfig's server address, get
 * fetches a whole body synchronously, and execute and report push work onto a shared thread pool
 * so callers on the main thread do not block.
 */
package adsdk.core.common.util;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import adsdk.core.common.config.SdkConfig;

// 与广告服务端的 HTTP 交互：广告请求、图片下载、上报
public class HttpUtils {
    /**
     * A cached pool: idle threads are reused and new ones are created on demand, with no bound on
     * their number.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    // The ad server's address for path, with the given name/value pairs as query parameters.
    public static String url(String path, String... pairs) {
        StringBuilder url = new StringBuilder(SdkConfig.getInstance().getServerUrl()).append(path);
        // Pairs are name then value, in order; a last name without a value is dropped. Only values
        // are encoded. Example: ("/ads", "a", "1", "b", null) gives the server address +
        // /ads?a=1&b=.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(pairs[i]).append('=')
                    .append(pairs[i + 1] == null ? "" : Uri.encode(pairs[i + 1]));
        }
        return url.toString();
    }

    public static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 seconds each to connect and to read; a timeout surfaces as an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // An error status of 400 or above makes getInputStream throw an IOException.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until the end of the stream and holds the whole body in memory.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Runs even on failure, so the connection is always released.
            connection.disconnect();
        }
    }

    // Sends a report off the main thread; a failure is only logged.
    public static void report(String type, String... pairs) {
        String url = url("/report/" + type, pairs);
        // The URL is built on the calling thread, so SdkConfig must already have its server
        // address.
        execute(() -> {
            try {
                get(url);
            } catch (IOException e) {
                Logger.error("HttpUtils", "report failed: " + url, e);
            }
        });
    }
}
