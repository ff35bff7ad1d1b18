/*
 * Base for banner ads: it requests a position's ads off the main thread, downloads their images
 * into the shared image cache, and turns clicks, closes and exposures into server reports and
 * listener callbacks. Subclasses start a cycle with fetchAd and get the parsed list back on the
 * main thread in onFetchSuccess or onFetchFailure. Material and mark-logo downloads take the same
 * path, worker first and then the main thread. Every ad event report adds the position, the ad's
 * uuid and token, and the subclass's getAdType. The exposure flag lives in the subclass, while the
 * once-per-refresh interaction flag lives here and resetState clears it.
 */
package ad.banner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import adsdk.core.ad.model.Ad;
import adsdk.core.ad.model.AdAppInfo;
import adsdk.core.ad.model.AdError;
import adsdk.core.common.callback.AdMaterialCallback;
import adsdk.core.common.callback.MarkLogoCallback;
import adsdk.core.common.event.AdEventListener;
import adsdk.core.common.image.AdMaterialManager;
import adsdk.core.common.params.AdParams;
import adsdk.core.common.report.status.AdStatus;
import adsdk.core.common.util.AppUtils;
import adsdk.core.common.util.HttpUtils;
import adsdk.core.common.util.MainThread;
import adsdk.core.common.util.task.SafeRunnable;

// 广告基类：请求广告、下载素材、点击、关闭与上报
public abstract class BaseAd {
    /**
     * Code used by wrapError and buildError when there is no error to copy a code from.
     */
    protected static final int UNKNOWN_ERROR = 40215;
    /**
     * Code given to onFetchFailure when the ad request or its JSON parsing fails.
     */
    private static final int REQUEST_ERROR = 40216;
    /**
     * Code passed to the failure callback when any image fails to download or decode.
     */
    private static final int MATERIAL_ERROR = 40220;

    protected Activity context;
    /**
     * May be null; every callback to it is null-checked first.
     */
    protected BannerAdListener adListener;
    protected AdEventListener eventListener;
    /**
     * Sent with every request and report; taken from AdParams once, at construction, so later
     * changes to the params do not reach this ad.
     */
    protected String positionId;
    protected String sourceAppend;
    protected String mediaSource;
    /**
     * Replaced by a new random value on each fetchAd.
     */
    protected String requestId;
    protected boolean windowFocused;            // 宿主窗口是否有焦点
    /**
     * The last mode given to fetchAd; 0 before the first request.
     */
    private int requestMode;
    private boolean interactionReported;        // 本轮刷新是否已上报交互

    protected BaseAd(Activity context, AdParams adParams, BannerAdListener adListener) {
        this.context = context;
        this.adListener = adListener;
        positionId = adParams.getPositionId();
        sourceAppend = adParams.getSourceAppend();
        mediaSource = adParams.getMediaSource();
        // Reads the current focus first, because the listener below fires only on later changes.
        windowFocused = context.hasWindowFocus();
        // Needs an Activity whose window already has a decor view.
        context.getWindow().getDecorView().getViewTreeObserver()
                .addOnWindowFocusChangeListener(hasFocus -> windowFocused = hasFocus);
    }

    public abstract void render();

    protected abstract void onFetchSuccess(List<Ad> ads);

    protected abstract void onFetchFailure(AdError error);

    public abstract void destroy();

    public abstract void setRefreshInterval(int adIntervalSeconds);

    protected abstract int getAdType();

    public abstract boolean isExposed();

    public abstract void setExposed(boolean exposed);

    public void setEventListener(AdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    protected int getRequestMode() {
        return requestMode;
    }

    /**
     * Lets the next reportInteraction send again; it leaves the exposure flag alone, since
     * subclasses keep that flag.
     */
    protected void resetState() {
        interactionReported = false;
    }

    // 请求广告位的广告，结果在主线程交给 onFetchSuccess 或 onFetchFailure
    protected void fetchAd(int mode) {
        // Stored before the request, so getRequestMode answers for the request in flight.
        requestMode = mode;
        // A fresh id for each call, sent with the request and readable by subclasses for their
        // fetch reports.
        requestId = UUID.randomUUID().toString();
        // Example: positionId p1 and mode 2 give the server address +
        // /ads?positionId=p1&requestId=<uuid>&mode=2.
        String url = HttpUtils.url("/ads", "positionId", positionId, "requestId", requestId,
                "mode", String.valueOf(mode));
        HttpUtils.execute(() -> {
            try {
                // The body must be a JSON array of ad objects; any other body raises JSONException
                // and ends in onFetchFailure.
                JSONArray array = new JSONArray(new String(HttpUtils.get(url), StandardCharsets.UTF_8));
                List<Ad> ads = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    ads.add(new Ad(array.getJSONObject(i)));
                }
                // An empty array still reaches onFetchSuccess, as an empty list.
                runOnMain(() -> onFetchSuccess(ads));
            } catch (IOException | JSONException e) {
                // The exception text goes into the message; the error carries no uuid or extra
                // ids.
                AdError error = new AdError(REQUEST_ERROR, "ad request failed: " + e, null, null);
                runOnMain(() -> onFetchFailure(error));
            }
        });
    }

    protected void fetchMaterial(Ad ad, AdMaterialCallback callback) {
        // Taken before queueing, so the reported time includes the wait for a worker thread.
        long start = System.currentTimeMillis();
        // Downloads every image URL of the material; success means all of them are now cached.
        download(ad.getMaterial().getImageUrls(), () -> callback.onMaterialLoaded(ad),
                error -> callback.onMaterialFailed(error, System.currentTimeMillis() - start));
    }

    protected void fetchMarkLogo(Ad ad, MarkLogoCallback callback) {
        // A single URL, the ad's mark image, so a failure yields MATERIAL_ERROR just as a material
        // image would.
        download(Collections.singletonList(ad.getAdMarkUrl()), callback::onSuccess, callback::onFailure);
    }

    /**
     * Runs on a pool thread; the outcome callback then runs on the main thread.
     */
    private void download(List<String> urls, Runnable loaded, Consumer<AdError> failed) {
        HttpUtils.execute(() -> {
            try {
                // Sequential: the first failing URL stops the loop, images fetched before it stay
                // cached, and an empty list succeeds at once.
                for (String url : urls) {
                    AdMaterialManager.getInstance().download(url);
                }
                runOnMain(loaded);
            } catch (IOException e) {
                AdError error = new AdError(MATERIAL_ERROR, "image download failed: " + e, null, null);
                runOnMain(() -> failed.accept(error));
            }
        });
    }

    /**
     * Posts to the handler from MainThread, so callbacks run on that handler's thread rather than
     * on the worker that produced them.
     */
    private void runOnMain(Runnable task) {
        MainThread.getInstance().getHandler().post(new SafeRunnable() {
            @Override
            public void safeRun() {
                task.run();
            }
        });
    }

    /**
     * Tells the listener first and then draws, so onAdReady comes before rendering.
     */
    protected void onAdLoaded() {
        if (adListener != null) {
            adListener.onAdReady();
        }
        render();
    }

    protected void notifyFailure(AdError error) {
        if (adListener != null) {
            adListener.onAdFailed(error);
        }
    }

    // The given error, or for none an unknown error with the ad's ids.
    protected AdError buildError(Ad ad, AdError error) {
        // A non-null error is returned as it is, so it keeps its own ids instead of taking the
        // ad's.
        return error != null ? error : wrapError(ad, null);
    }

    // The error's code and message with the ad's ids.
    protected AdError wrapError(Ad ad, AdError error) {
        // Unlike buildError, this always builds a new error with the ad's material id, uuid and
        // extra ids, and the extra-id array is the ad's own, not a copy. With both arguments null
        // it yields UNKNOWN_ERROR, "unknown error" and no ids.
        return new AdError(error == null ? UNKNOWN_ERROR : error.getCode(),
                error == null ? "unknown error" : error.getMessage(), ad == null ? null : ad.getMaterialId(),
                ad == null ? null : ad.getUuid(), ad == null ? null : ad.getExtraIds());
    }

    // The text cut to at most max characters, with "..." where it was cut.
    protected static String truncate(String text, int max) {
        // Example: ("abcdef", 4) gives "abcd...", which is seven characters, so the result can
        // exceed max by three; null and short text come back unchanged. max must not be negative
        // when text is non-null.
        return text == null || text.length() <= max ? text : text.substring(0, max) + "...";
    }

    // 点击：上报坐标，打开已安装的应用或落地页，回调宿主
    protected void handleClick(Ad ad, int downX, int downY, int upX, int upY, boolean isButton) {
        // A null ad sends nothing and calls no listener.
        if (ad == null) {
            return;
        }
        // The click is queued for reporting before any navigation, so it is sent even if starting
        // the activity throws.
        report("click", ad, "downX", String.valueOf(downX), "downY", String.valueOf(downY),
                "upX", String.valueOf(upX), "upY", String.valueOf(upY), "button", String.valueOf(isButton));
        AdAppInfo appInfo = ad.getAppInfo();
        // Appointment ads launch their appointment package; all other ads use the app's package
        // name.
        String packageName = appInfo == null ? null
                : ad.isAppointmentAd() ? appInfo.getAppointmentPackage() : appInfo.getPackageName();
        // Example: an app ad whose package is installed gets its launch intent, while a link ad,
        // or an app ad that is not installed, gets null and falls back to the landing URL below.
        // The launch intent can also be null for a package without a launcher activity.
        Intent intent = (ad.isAppAd() || ad.isAppointmentAd()) && AppUtils.isAppInstalled(context, packageName)
                ? context.getPackageManager().getLaunchIntentForPackage(packageName) : null;
        if (intent == null && ad.getLandingUrl() != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLandingUrl()));
        }
        // With neither an installed app nor a landing URL nothing opens, but onAdClick still fires
        // below.
        if (intent != null) {
            context.startActivity(intent);
        }
        if (adListener != null) {
            adListener.onAdClick();
        }
    }

    /**
     * Reports the close only for a non-null ad, but the listener hears onAdClose even for a null
     * one.
     */
    protected void handleAdClose(Ad ad) {
        report("close", ad);
        if (adListener != null) {
            adListener.onAdClose();
        }
    }

    /**
     * Changes the ad's style in place and redraws; a null ad is ignored.
     */
    protected void applyStyle(Ad ad, int style) {
        if (ad != null) {
            ad.setAdStyle(style);
            render();
        }
    }

    // 曝光：每次曝光只上报一次展示区域并回调 onAdShow
    protected void reportViewArea(Ad ad, int x, int y, int width, int height) {
        // isExposed and setExposed belong to the subclass, so the once-only rule holds until the
        // subclass clears the flag.
        if (ad == null || isExposed()) {
            return;
        }
        // Set before reporting, so a repeat call made during this one returns early.
        setExposed(true);
        report("exposure", ad, "x", String.valueOf(x), "y", String.valueOf(y),
                "width", String.valueOf(width), "height", String.valueOf(height));
        if (adListener != null) {
            adListener.onAdShow();
        }
    }

    // 每轮刷新只上报一次，resetState 后可再次上报
    protected void reportInteraction(Ad ad, int type) {
        // The flag is shared by every ad of this object, so only one interaction is sent per
        // refresh in total, whatever the ad or type.
        if (ad != null && !interactionReported) {
            interactionReported = true;
            report("interaction", ad, "type", String.valueOf(type));
        }
    }

    protected void reportStatus(Ad ad, AdStatus status) {
        // status must be non-null; its enum name, such as LOADED, is what gets sent.
        report("status", ad, "status", status.name());
    }

    protected void reportFetchSuccess(Ad ad, String requestId) {
        // Uses the requestId passed in rather than the field, because the next fetchAd replaces
        // the field.
        report("fetchSuccess", ad, "requestId", requestId);
    }

    protected void reportFetchFailure(AdError error, String requestId) {
        // Sent without an ad, so it carries the position and request ids but no uuid, token or ad
        // type; error must be non-null.
        HttpUtils.report("fetchFailure", "positionId", positionId, "requestId", requestId,
                "code", String.valueOf(error.getCode()), "message", error.getMessage());
    }

    // Reports an event of the ad with its position and ids; nothing for a null ad.
    private void report(String type, Ad ad, String... pairs) {
        // A null ad sends nothing, so every ad-based report does nothing for null.
        if (ad == null) {
            return;
        }
        // The fixed fields come first and the caller's name/value pairs follow. Example:
        // report("close", ad) sends only these four pairs.
        String[] ids = {"positionId", positionId, "uuid", ad.getUuid(), "token", ad.getToken(),
                "adType", String.valueOf(getAdType())};
        // Copies and then appends, so pairs keep their order after the fixed fields; pairs should
        // have even length, because HttpUtils.url drops a last name that has no value.
        String[] all = Arrays.copyOf(ids, ids.length + pairs.length);
        System.arraycopy(pairs, 0, all, ids.length, pairs.length);
        HttpUtils.report(type, all);
    }
}
