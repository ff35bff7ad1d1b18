/*
 * Builds and runs a self-refreshing banner ad view. The constructor lays out a fixed-ratio root
 * container holding an image, icon, title, description, action button, mark logo and close
 * control, and keeps it hidden until an ad renders. Attaching the root to a window starts a fetch
 * and posts refreshTask on the main-thread handler. Each fetch success loads material into
 * currentAd, and render fills the views and schedules the next cycle; after a failure, notifyError
 * schedules it instead. The isClosed flag is set by the close control, the dislike dialog or
 * destroy; it stops the loop and makes late material callbacks do nothing. Taps on the root, image
 * and button all arrive at onADWidgetClick and are passed on with currentAd to the inherited click
 * handling.
 */
package ad.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adsdk.core.ad.model.Ad;
import adsdk.core.ad.model.AdAppInfo;
import adsdk.core.ad.model.AdConfig;
import adsdk.core.ad.model.AdError;
import adsdk.core.ad.model.AdInteractionInfo;
import adsdk.core.ad.model.AdMaterial;
import adsdk.core.ad.ui.dislike.DislikeCallback;
import adsdk.core.ad.ui.dislike.DislikeDialog;
import adsdk.core.ad.widget.ADWidgetClickListener;
import adsdk.core.ad.widget.ActionButton;
import adsdk.core.ad.widget.AdContainerLayout;
import adsdk.core.ad.widget.ClickableImageView;
import adsdk.core.ad.widget.MarkLogoView;
import adsdk.core.ad.widget.RoundImageView;
import adsdk.core.common.callback.AdMaterialCallback;
import adsdk.core.common.callback.MarkLogoCallback;
import adsdk.core.common.config.SdkConfig;
import adsdk.core.common.event.source.AdSource;
import adsdk.core.common.image.AdMaterialManager;
import adsdk.core.common.listener.SafeClickListener;
import adsdk.core.common.params.AdParams;
import adsdk.core.common.report.status.AdStatus;
import adsdk.core.common.util.AdEvent;
import adsdk.core.common.util.AdLoadReporter;
import adsdk.core.common.util.AdShowReporter;
import adsdk.core.common.util.AppUtils;
import adsdk.core.common.util.DensityUtils;
import adsdk.core.common.util.IdGenerator;
import adsdk.core.common.util.Logger;
import adsdk.core.common.util.MainThread;
import adsdk.core.common.util.ResourceUtils;
import adsdk.core.common.util.ScreenUtils;
import adsdk.core.common.util.task.SafeRunnable;

import java.util.List;

/**
 * Fetching, reporting, closing and click handling come from inherited methods. Implementing the
 * widget click listener lets the root, image and button all report a tap with its down and up
 * coordinates.
 */
public class BannerAd extends BaseAd implements ADWidgetClickListener {
    /**
     * Both ids are static, so every BannerAd instance shares them. They only need to be distinct
     * inside one root, where the RIGHT_OF and LEFT_OF rules of the title and description refer to
     * them.
     */
    private static final int ICON_VIEW_ID = IdGenerator.generateViewId();    // id for icon
    private static final int BUTTON_VIEW_ID = IdGenerator.generateViewId();   // id for detail button
    protected LinearLayout closeLayout;                                         // 关闭按钮布局
    protected AdContainerLayout rootLayout;                                  // 广告根布局
    protected ImageView closeView;                                        // 关闭按钮
    /**
     * Set only when material for a fetched ad has loaded. Rendering, visibility choices, button
     * backgrounds, clicks and the close control all read this field.
     */
    protected Ad currentAd;                                                     // 广告数据
    /**
     * Keeps the ad that currentAd replaced. reportPosition reports the interaction for this ad
     * rather than for the current one.
     */
    protected Ad previousAd;  // 上一次广告数据
    /**
     * Runs on the main-thread handler. Each run clears the exposure state, then either fetches a
     * new ad or postpones itself, depending on whether the banner can be seen.
     */
    protected Runnable refreshTask = new SafeRunnable() {
        @Override
        public void safeRun() {
            Logger.debug("SafeRunnable", "banner loop mIsClosed : " + isClosed + " mWindowFocus: "
                    + windowFocused);
            // Returning without re-posting keeps a closed banner from starting another fetch cycle
            // from this task.
            if (isClosed) {
                Logger.debug("SafeRunnable", "ad is closed, stop looper!");
                return;
            }
            // Clears exposed, among other inherited state, so the ad shown by this cycle can be
            // counted as exposed again.
            resetState();

            // 判断广告可见性
            if (AppUtils.isViewVisible(context, rootLayout) && windowFocused) {
                // The next refresh is scheduled by render, or by notifyError when this cycle
                // fails, with this delay.
                nextRefreshDelay = refreshInterval;
                fetchAd(3);
            } else {
                // No fetch is made while the banner is hidden or its window lacks focus. For
                // example, a banner scrolled off screen is rechecked every 5 seconds until it is
                // visible again.
                nextRefreshDelay = 5;
                scheduleRefresh();
            }
        }
    };
    private RoundImageView iconView;                                         // icon
    private TextView titleView;                                               // 标题
    private TextView descView;                                               // 文描
    private ActionButton actionButton;                                           // 行动按钮
    private MarkLogoView markLogoView;                                             // 广告标识
    private ClickableImageView adImageView;                                     // 图片广告
    private boolean showCloseButton = true;  // 是否显示关闭按钮
    /**
     * Refresh period in seconds, taken from the SDK config. updateInterval and setRefreshInterval
     * can only raise it, never lower it.
     */
    private int refreshInterval = SdkConfig.getInstance().getRefreshInterval();  // 单位，秒
    protected boolean isClosed = false;
    /**
     * Delay in seconds used by the next scheduleRefresh. refreshTask sets it to refreshInterval
     * before a fetch, or to 5 while the banner is not visible.
     */
    private int nextRefreshDelay = SdkConfig.getInstance().getRefreshInterval();
    private RelativeLayout.LayoutParams markLogoParams;                                   // 标识布局
    private RelativeLayout.LayoutParams closeLayoutParams;                                   // 关闭按钮布局
    /**
     * Computed once in initViews from the screen size. The root layout params keep these values
     * until setFullScreenLayout replaces them.
     */
    private int rootWidth = 0;                 // 父布局宽
    private int rootHeight = 0;                 // 父布局高
    /**
     * Copied from the ad config when material loads. When the config is null, the earlier value is
     * left as it is, and it starts at 0.
     */
    private int adDuration = 0;
    /**
     * Cleared by resetState on each refresh cycle. It is set only from outside, through
     * setExposed.
     */
    private boolean exposed = false;
    /**
     * Runs before every frame draw while it is registered, so reportPosition can run many times
     * while the banner is on screen. Returning true lets the draw go ahead.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            Logger.info("BannerAdImp", "onPreDraw");
            if (rootLayout != null && rootLayout.isShown()) {
                Logger.info("BannerAdImp", "banner root layout view is visible!!");
                reportPosition();
            }
            return true;
        }
    };

    /**
     * 广告构造方法，进行广告创建前的初始化操作
     */
    public BannerAd(Activity context, AdParams adParams, BannerAdListener adListener) {
        // initViews must run before setupListeners, because the listeners attach to rootLayout and
        // closeLayout, which initViews creates.
        super(context, adParams, adListener);
        initViews();
        setupListeners();
        updateInterval(adParams.getRefreshInterval());
    }

    /**
     * Removing the pending task first keeps at most one refreshTask queued. The delay is converted
     * from seconds to milliseconds; for example, 30 becomes 30000.
     */
    private void scheduleRefresh() {
        MainThread.getInstance().getHandler().removeCallbacks(refreshTask);
        MainThread.getInstance().getHandler().postDelayed(refreshTask, nextRefreshDelay * 1000);
    }

    /**
     * 初始化渲染广告
     */
    private void initViews() {
        // Using the shorter screen side gives the banner the same width in portrait and landscape.
        // The height keeps a 108:17 ratio; for example, 1080 px wide gives (int)(1080 × 17 / 108)
        // = 170 px tall.
        rootWidth = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        rootHeight = (int) (rootWidth * 17.0f / 108);

        rootLayout = new AdContainerLayout(context);
        rootLayout.setOnADWidgetClickListener(this);
        closeView = new ImageView(context);
        iconView = new RoundImageView(context, DensityUtils.dp2px(context, 7.67f));
        titleView = new TextView(context);
        descView = new TextView(context);
        actionButton = new ActionButton(context);
        actionButton.setOnADWidgetClickListener(this);
        adImageView = new ClickableImageView(context);
        adImageView.setOnADWidgetClickListener(this);
        // The CENTER_HORIZONTAL rule only takes effect when the host places the root inside a
        // RelativeLayout.
        RelativeLayout.LayoutParams bannerRootParam = new RelativeLayout.LayoutParams(rootWidth, rootHeight);
        bannerRootParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.setLayoutParams(bannerRootParam);
        rootLayout.setBackgroundColor(Color.WHITE);

        // FIT_XY stretches the image over the whole root, ignoring its aspect ratio.
        adImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams adImageParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        adImageView.setLayoutParams(adImageParam);

        Bitmap closeBitmap = ResourceUtils.getAssetBitmap(context, "vivo_module_biz_ui_banner_close_bg_normal.png");
        closeView.setImageBitmap(closeBitmap);
        int closeBtnWidth = DensityUtils.dp2px(context, 20f);
        RelativeLayout.LayoutParams closeBtnParam = new RelativeLayout.LayoutParams(closeBtnWidth, closeBtnWidth);
        closeBtnParam.width = closeBtnWidth;
        closeBtnParam.height = closeBtnWidth;
        closeView.setLayoutParams(closeBtnParam);

        // The 40 × 30 dp container gives the 20 dp close icon a larger tap area. It is anchored to
        // the root's top-left corner.
        closeLayout = new LinearLayout(context);
        int containerWidth = DensityUtils.dp2px(context, 40f);
        int containerHeight = DensityUtils.dp2px(context, 30f);
        closeLayoutParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        closeLayoutParams.width = containerWidth;
        closeLayoutParams.height = containerHeight;
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeLayout.setLayoutParams(closeLayoutParams);
        closeLayout.setGravity(Gravity.TOP);
        closeLayout.addView(closeView);


        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconSize = DensityUtils.dp2px(context, 42.67f);
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconParam.width = iconSize;
        iconParam.height = iconSize;
        iconParam.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParam.leftMargin = DensityUtils.dp2px(context, 20f);
        iconView.setLayoutParams(iconParam);
        iconView.setId(ICON_VIEW_ID);

        // A StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must stay after the pressed entry, or the pressed image would never show.
        StateListDrawable detailDrawable = new StateListDrawable();
        detailDrawable.addState(new int[]{android.R.attr.state_pressed},
                ResourceUtils.getAssetDrawable(context, "vivo_module_biz_ui_banner_click_bg_pressed.png"));
        detailDrawable.addState(new int[]{},
                ResourceUtils.getAssetDrawable(context, "vivo_module_biz_ui_banner_click_bg_normal.png"));
        // This is only the starting background. updateButtonBackground replaces it for each
        // rendered ad.
        actionButton.setBackgroundDrawable(detailDrawable);

        RelativeLayout.LayoutParams detailButtonParam = new RelativeLayout.LayoutParams(
                DensityUtils.dp2px(context, 83.33f), DensityUtils.dp2px(context, 26.67f));
        detailButtonParam.addRule(RelativeLayout.CENTER_VERTICAL);
        detailButtonParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        // The button sits at the end edge of the root, vertically centered, and the title and
        // description stretch up to its left side.
        detailButtonParam.rightMargin = DensityUtils.dp2px(context, 23.33f);
        actionButton.setLayoutParams(detailButtonParam);
        actionButton.setId(BUTTON_VIEW_ID);

        markLogoView = new MarkLogoView(context);
        markLogoView.setRoundBackground(Color.parseColor("#26000000"), new float[]{0F, 0F, 0F, 0F,0F, 0F, 0F, 0F});
        markLogoView.setTextStyle(10, Color.WHITE);
        markLogoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        markLogoParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        markLogoParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        markLogoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        markLogoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Sits at the top right by default. setTopLayout and setBottomLayout swap in new params to
        // move it.
        markLogoView.setLayoutParams(markLogoParams);

        titleView.setIncludeFontPadding(false);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.67f);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The title and description lie between the icon and the button. This relies on both ids
        // having been set on those views above.
        titleParam.addRule(RelativeLayout.RIGHT_OF, ICON_VIEW_ID);
        titleParam.addRule(RelativeLayout.LEFT_OF, BUTTON_VIEW_ID);
        titleParam.leftMargin = DensityUtils.dp2px(context, 6.67f);
        // The top margins of 11.67 dp for the title and 34.33 dp for the description stack the two
        // text lines inside the banner's height.
        titleParam.topMargin = DensityUtils.dp2px(context, 11.67f);
        titleView.setLayoutParams(titleParam);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        descView.setIncludeFontPadding(false);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.67f);
        descView.setTextColor(Color.parseColor("#666666"));
        RelativeLayout.LayoutParams descParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        descParam.addRule(RelativeLayout.RIGHT_OF, ICON_VIEW_ID);
        descParam.addRule(RelativeLayout.LEFT_OF, BUTTON_VIEW_ID);
        descParam.leftMargin = DensityUtils.dp2px(context, 6.67f);
        descParam.topMargin = DensityUtils.dp2px(context, 34.33f);
        descView.setLayoutParams(descParam);
        descView.setMaxLines(1); // 最多一行
        descView.setEllipsize(TextUtils.TruncateAt.END);

        // Add order sets the drawing order. The full-size image goes first so it sits behind
        // everything, the close control draws over the image, and the mark logo, added last, is on
        // top.
        rootLayout.addView(adImageView);
        rootLayout.addView(closeLayout);
        rootLayout.addView(iconView);
        rootLayout.addView(actionButton);
        rootLayout.addView(titleView);
        rootLayout.addView(descView);
        rootLayout.addView(markLogoView);

        // init-invisible
        hideView();
    }

    /**
     * 隐藏广告view
     */
    private void hideView() {
        // GONE rather than INVISIBLE, so the banner takes no layout space in the host until an ad
        // renders.
        rootLayout.setVisibility(View.GONE);
    }

    /**
     * 广告展示
     */
    private void showView() {
        rootLayout.setVisibility(View.VISIBLE);
        // Material type 20 uses the icon, title and description layout. Any other type shows only
        // the full-size image.
        if (currentAd.getMaterialType() == 20) {
            iconView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            adImageView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
            adImageView.setVisibility(View.VISIBLE);
        }

        // Ad style 6 hides the action button. Every other style shows it.
        if (6 == currentAd.getAdStyle()) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }
        if (showCloseButton) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the button background from four things: whether the ad is an appointment ad, whether
     * the target package is installed, the interaction status, and the material type. Type 20 gets
     * a pressed/normal pair; other types get a single image. For example, a plain app ad whose
     * package is missing and whose type is 20 gets the click pair.
     */
    private void updateButtonBackground() {
        int type = currentAd.getMaterialType();
        AdAppInfo appInfo = currentAd.getAppInfo();
        // With no app info, only the link check at the end can set a background.
        if (appInfo != null) {
            Drawable drawable;
            // Appointment ads check the appointment package rather than the ad's own package name.
            if (currentAd.isAppointmentAd()) {
                if (!AppUtils.isAppInstalled(context, appInfo.getAppointmentPackage())) {
                    if (20 == type) {
                        drawable = ResourceUtils.getAssetDrawable(context,
                                "vivo_module_biz_ui_banner_appointment_bg_normal.png");
                        drawable = ResourceUtils.createPressedDrawable(context, drawable,
                                ResourceUtils.getAssetDrawable(context, "vivo_module_biz_ui_banner_appointment_bg_pressed.png"));
                    } else {
                        drawable = ResourceUtils
                                .getAssetDrawable(context, "vivo_module_biz_ui_banner_appointment_bg.png");
                    }
                    actionButton.setBackgroundDrawable(drawable);
                } else {
                    if (20 != type) {
                        drawable = ResourceUtils.getAssetDrawable(context,
                                "vivo_module_biz_ui_banner_open_bg.png");
                    } else {
                        drawable = ResourceUtils.getAssetDrawable(context,
                                "vivo_module_biz_ui_banner_open_bg_normal.png");
                        drawable = ResourceUtils.createPressedDrawable(context, drawable, ResourceUtils.getAssetDrawable(context,
                                "vivo_module_biz_ui_banner_open_bg_pressed.png"));
                    }
                    actionButton.setBackgroundDrawable(drawable);
                }
            } else {
                if (!AppUtils.isAppInstalled(context, appInfo.getPackageName())) {
                    if (20 == type) {
                        drawable = ResourceUtils.getAssetDrawable(context,
                                "vivo_module_biz_ui_banner_click_bg_normal.png");
                        drawable = ResourceUtils.createPressedDrawable(context, drawable, ResourceUtils.getAssetDrawable(context,
                                "vivo_module_biz_ui_banner_click_bg_pressed.png"));
                    } else {
                        drawable = ResourceUtils.getAssetDrawable(context,
                                "vivo_module_biz_ui_banner_download_bg.png");
                    }
                    actionButton.setBackgroundDrawable(drawable);
                } else {
                    // For an installed app, an interaction status of 1 selects the detail
                    // background; any other status, or no interaction info, selects the open
                    // background.
                    AdInteractionInfo interactionInfo = currentAd.getInteractionInfo();
                    boolean isDetail = (interactionInfo != null)
                            && (1 == interactionInfo.getStatus());
                    if (isDetail) {
                        setDetailButtonBackground(type);
                    } else {
                        if (20 != type) {
                            drawable = ResourceUtils.getAssetDrawable(context,
                                    "vivo_module_biz_ui_banner_open_bg.png");
                        } else {
                            drawable = ResourceUtils.getAssetDrawable(context,
                                    "vivo_module_biz_ui_banner_open_bg_normal.png");
                            drawable = ResourceUtils.createPressedDrawable(context, drawable, ResourceUtils.getAssetDrawable(context,
                                    "vivo_module_biz_ui_banner_open_bg_pressed.png"));
                        }
                        actionButton.setBackgroundDrawable(drawable);
                    }
                }
            }
        }

        // This runs after the app-info branch, so for a link ad whose link interaction status is 1
        // it overrides whatever that branch set.
        AdInteractionInfo detailInteractionInfo = currentAd.getLinkInteractionInfo();
        boolean isDeepDetail = (detailInteractionInfo != null)
                && (1 == detailInteractionInfo.getStatus());
        if (currentAd.isLinkAd() && isDeepDetail) {
            setDetailButtonBackground(type);
        }
    }

    /**
     * 广告仅有图片时的展示
     */
    private void showImageOnly() {
        // Shows the root and close control as showView does, but hides the button even when the ad
        // style is not 6.
        rootLayout.setVisibility(View.VISIBLE);
        adImageView.setVisibility(View.VISIBLE);
        if (showCloseButton) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }
        actionButton.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
    }

    /**
     * 广告为图片广告时展示
     */
    private void showImageAd(Bitmap adImage) {
        adImageView.setImageBitmap(adImage);
        showImageOnly();
    }

    /**
     * 带行动按钮的广告展示
     */
    private void showTextAd(Bitmap adImage, String title, String body) {
        // Type 20 puts the bitmap in the round icon and passes limits of 8 and 15 to truncate for
        // the title and body. Other types put the bitmap in the full-size image instead.
        int type = currentAd.getMaterialType();
        if (type == 20) {
            iconView.setImageBitmap(adImage);
            titleView.setText(truncate(title, 8));
            descView.setText(truncate(body, 15));
        } else {
            adImageView.setImageBitmap(adImage);
        }

        // Visibility is set first, then the button background, and both read the same currentAd.
        showView();
        updateButtonBackground();
    }

    /**
     * 广告素材加载失败时，上报广告信息
     *
     * @param ad
     */
    private void reportAdShow(Ad ad) {
        // Each field falls back to an empty string when the ad or context is null. The condition
        // value is 1 only when the ad's interaction status is 1, and 0 otherwise.
        String adStyle = ad == null ? "" : "" + ad.getAdStyle();
        String token = ad == null ? "" : ad.getToken();
        String uuid = ad == null ? "" : ad.getUuid();
        String packageName = context == null ? "" : context.getPackageName();
        AdInteractionInfo interactionInfo = ad == null ? null : ad.getInteractionInfo();
        int condition = interactionInfo != null
                && 1 == interactionInfo.getStatus() ? 1 : 0;
        AdShowReporter.report(uuid, positionId, packageName,
                adStyle, String.valueOf(condition), mediaSource, String.valueOf(getRequestMode()), token, "3001000",
                String.valueOf(1), String.valueOf(0), String.valueOf(getAdType()));
    }

    /**
     * banner 广告的错误信息回调
     *
     * @param error return error reason
     */
    private void notifyError(AdError error) {
        // Once closed, a failure neither schedules another refresh nor reaches the listeners.
        if (isClosed) {
            return;
        }
        // A failed cycle still schedules the next one, so one failure does not end the refresh loop.
        scheduleRefresh();
        notifyFailure(buildError(currentAd, error));

        if (null != eventListener) {
            String msg = null;
            String materialId = null;
            String uuid = null;
            // These defaults apply when the error is null: an unknown code, a generic message, and
            // null ids.
            int errorCode = UNKNOWN_ERROR;
            int[] extraIds = null;
            if (null != error) {
                msg = error.getMessage();
                errorCode = error.getCode();
                uuid = error.getUuid();
                extraIds = error.getExtraIds();
                materialId = error.getMaterialId();
            } else {
                msg = "未知情况下导致的错误，请联系广告SDK对接人员处理";
            }

            AdEvent event = new AdEvent();
            event.setSource(AdSource.DEFAULT);
            event.setUuid(uuid);
            event.setMaterialId(materialId);
            event.setExtraIds(extraIds);
            event.setSuccess(false);
            event.setErrorCode(errorCode);
            event.setErrorMessage(msg);
            eventListener.onAdEvent(event);
        }
    }

    /**
     * Type 20 gets a pressed/normal pair, matching the other banner backgrounds; other types get
     * one static image.
     */
    private void setDetailButtonBackground(int type) {
        if (20 == type) {
            Drawable drawable = ResourceUtils.getAssetDrawable(context,
                    "vivo_module_biz_ui_banner_detail_bg_normal.png");
            drawable = ResourceUtils.createPressedDrawable(context, drawable, ResourceUtils.getAssetDrawable(context,
                    "vivo_module_biz_ui_banner_detail_bg_pressed.png"));
            actionButton.setBackgroundDrawable(drawable);
        } else {
            actionButton.setBackgroundDrawable(ResourceUtils
                    .getAssetDrawable(context, "vivo_module_biz_ui_banner_detail_bg.png"));
        }

    }

    /**
     * 广告素材就绪后渲染广告，素材缺失时回调错误信息
     */
    @Override
    public void render() {
        // Both a missing material and a missing bitmap produce the same 40219 error, and
        // notifyError then schedules the next cycle.
        AdMaterial material = currentAd.getMaterial();
        if (material == null) {
            notifyError(new AdError(40219, "没有广告素材，建议重试", currentAd.getMaterialId(), currentAd.getUuid(),
                    currentAd.getExtraIds()));
            return;
        }
        // Only the first image url is used, so this code requires a non-empty url list. The bitmap
        // is read from the material manager, which returns null here if the image is not
        // available.
        Bitmap adImage = AdMaterialManager.getInstance().getBitmap(material.getImageUrls().get(0));
        Logger.debug("BannerAdImp", "decode file url: " + material.getImageUrls().get(0));
        if (adImage == null) {
            notifyError(new AdError(40219, "没有广告素材，建议重试", currentAd.getMaterialId(), currentAd.getUuid(),
                    currentAd.getExtraIds()));
            return;
        }
        String title = material.getTitle();
        String body = material.getSummary();
        // App, link and appointment ads get the layout with the action button. Any other ad is
        // shown as an image only.
        if (currentAd.isAppAd() || currentAd.isLinkAd() || currentAd.isAppointmentAd()) {
            showTextAd(adImage, title, body);
        } else {
            showImageAd(adImage);
        }

        // Reads the mark logo from the material manager after the content is placed. A logo that
        // has not finished downloading is passed on as null.
        loadMarkLogo(currentAd);
        // A successful render schedules the next refresh cycle; a failed one does so in notifyError.
        scheduleRefresh();
    }

    @Override
    protected void resetState() {
        // Calls the parent's reset first, then clears this class's own exposure flag.
        super.resetState();
        exposed = false;
    }

    @Override
    protected void onFetchFailure(AdError error) {
        Logger.info("BannerAdImp", "===fetchADFailure===");
        // The failure is reported with the current request id before notifyError schedules the
        // next cycle.
        reportFetchFailure(error, requestId);
        notifyError(error);
    }

    /**
     * Applies the style to whatever ad is current when this is called, which is null before the
     * first material load.
     */
    public void refreshStyle(int style) {
        applyStyle(currentAd, style);
    }

    /**
     * 广告加载
     * 请求广告成功，先拉取图片素材
     *
     * @param ads fetched ads
     */
    @Override
    protected void onFetchSuccess(List<Ad> ads) {
        Logger.info("BannerAdImp", "===fetchADSuccess===");
        // Only the first ad in the list is used. A null or empty list, or a null first element, is
        // treated as having no ad (40218).
        if (ads != null && ads.size() != 0 && ads.get(0) != null) {
            Ad ad = ads.get(0);
            // The material check comes before the fetch-success report, so an ad without material
            // is reported only as a fetch failure.
            if (ad.getMaterial() == null) {
                onFetchFailure(new AdError(40219, "没有广告素材，建议重试", ad.getUuid(),
                        ad.getExtraIds()));
                return;
            }

            // 上报拉取到广告事件
            reportFetchSuccess(ad, requestId);
            fetchMaterial(ad, new AdMaterialCallback() {
                @Override
                public void onMaterialLoaded(Ad loadedAd) {
                    // If the banner was closed while material loaded, the result is dropped and
                    // currentAd stays unchanged.
                    if (isClosed) {
                        return;
                    }
                    previousAd = currentAd; // 缓存
                    // Stores the fetched ad from the enclosing scope; the callback's loadedAd
                    // argument is not used.
                    currentAd = ad;

                    AdConfig config = currentAd.getConfig();
                    if (config != null) {
                        adDuration = config.getDuration();
                    }
                    reportStatus(currentAd, AdStatus.LOADED);

                    // 上报拉取到广告素材成功事件
                    AdLoadReporter.reportMaterialLoad("2", ad, 1);

                    // The inherited load handling runs only after currentAd, adDuration and the
                    // load reports are in place.
                    onAdLoaded();
                    if (eventListener != null) {
                        AdEvent event = new AdEvent();
                        event.setSource(AdSource.DEFAULT);
                        event.setSuccess(true);
                        event.setToken(currentAd.getToken());
                        event.setUuid(currentAd.getUuid());
                        event.setExtraIds(currentAd.getExtraIds());
                        event.setMaterialId(currentAd.getMaterialId());
                        eventListener.onAdEvent(event);
                    }

                }

                @Override
                public void onMaterialFailed(AdError error, long totalTime) {
                    // On a material failure, the load is reported with 0, notifyError schedules
                    // the next cycle, and reportAdShow sends the show report for the failed ad.
                    AdLoadReporter.reportMaterialLoad("2", ad, 0);
                    notifyError(wrapError(ad, error));
                    reportAdShow(ad);
                }
            });

            Logger.info("BannerAdImp",
                    "is need fetch ad mark logo " + (!TextUtils.isEmpty(ad.getAdMarkUrl())));

            // The mark logo is fetched alongside the material and independently of it. A failure
            // here is only logged, and loadMarkLogo then passes a null bitmap to the logo view.
            if (!TextUtils.isEmpty(ad.getAdMarkUrl())) {
                fetchMarkLogo(ad, new MarkLogoCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.info("BannerAdImp",
                                "banner ad download ad mark logo success");
                    }

                    @Override
                    public void onFailure(AdError error) {
                        Logger
                                .info("BannerAdImp", "banner ad download ad mark logo failed error code : " + error.getCode());
                        Logger
                                .info("BannerAdImp", "banner ad download ad mark logo failed error msg : " + error.getMessage());
                    }
                });
            }
        } else {
            // Also reached when the list is non-empty but its first element is null.
            onFetchFailure(new AdError(40218, "没有广告，建议过一会儿重试", null, null));
        }
    }

    public int getAdDuration() {
        return adDuration;
    }

    @Override
    public void onADWidgetClick(View view, int downX, int downY, int upX, int upY, boolean shakeType) {
        Logger.debug("BannerAdImp", "ad click:" + upX + " " + upY + " " + downX + " " + downY);
        handleClick(currentAd, downX, downY, upX, upY,
                view instanceof ActionButton);
    }

    /**
     * 广告标识加载
     */
    private void loadMarkLogo(Ad ad) {
        // A null ad leaves the logo view as it was.
        if (ad != null) {
            Bitmap logoImage = AdMaterialManager.getInstance()
                    .getBitmap(ad.getAdMarkUrl());
            markLogoView.setContent(logoImage, ad.getAdMarkText(), ad.getAdTag());
        }
    }

    /**
     * Builds new params objects and only then applies them. The close control is anchored top-left
     * and the mark logo top-right, with the close icon aligned to the top of its container.
     */
    public void setTopLayout() {
        markLogoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        markLogoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        markLogoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int width = DensityUtils.dp2px(context, 40f);
        int height = DensityUtils.dp2px(context, 30f);
        closeLayoutParams = new RelativeLayout.LayoutParams(width, height);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeLayout.setGravity(Gravity.TOP);
        markLogoView.setLayoutParams(markLogoParams);
        closeLayout.setLayoutParams(closeLayoutParams);
    }

    /**
     * 重置内部广告逻辑使用的刷新间隔
     *
     * @param interval 广告逻辑刷新时间(s)，仅在大于当前间隔时生效
     */
    private void updateInterval(int interval) {
        // The interval only ever grows. A value that is not larger, such as 0, leaves both the
        // interval and the next delay unchanged.
        if (interval > refreshInterval) {
            refreshInterval = interval;
            nextRefreshDelay = interval;
        }
    }

    protected void setupListeners() {
        // Attaching starts the fetch cycle and detaching stops it, so the banner only refreshes
        // while it is in a window.
        rootLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Logger.debug("BannerAdImp", "onViewAttachedToWindow");
                if (isClosed) {
                    Logger.debug("BannerAdImp", "ad is closed, stop fetchAd!");
                    return;
                }
                // Registered on attach and removed on detach, so one attach period adds it once.
                rootLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                // The first fetch happens immediately. refreshTask is posted 5 seconds later,
                // after any earlier copy is removed so two copies never run.
                fetchAd(3);

                MainThread.getInstance().getHandler().removeCallbacks(refreshTask);
                MainThread.getInstance().getHandler().postDelayed(refreshTask, 5000L);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Logger.debug("BannerAdImp", "onViewDetachedFromWindow");
                // Detaching runs the close handling for the current ad but does not set isClosed,
                // so attaching again restarts fetching.
                handleAdClose(currentAd);
                rootLayout.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                // Attaching again posts the refresh task anew.
                MainThread.getInstance().getHandler().removeCallbacks(refreshTask);
            }
        });

        closeLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // 有不感兴趣原因时先弹出反馈对话框
                if (currentAd.getDislikeReasons() != null
                        && currentAd.getDislikeReasons().size() > 0) {
                    DislikeDialog dislikeDialog = new DislikeDialog(context);
                    dislikeDialog.setSource(sourceAppend);
                    dislikeDialog.setAd(currentAd);
                    dislikeDialog.setDislikeCallback(new DislikeCallback() {
                        @Override
                        public void onDislike(String reason) {
                            isClosed = true;
                            handleAdClose(currentAd);
                        }
                    });
                    dislikeDialog.show();
                } else {
                    isClosed = true;
                    handleAdClose(currentAd);
                }
            }
        });
    }

    /**
     * Mirrors setTopLayout but anchors both the close control and the mark logo to the bottom,
     * with the close icon aligned to the bottom of its container.
     */
    public void setBottomLayout() {
        markLogoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        markLogoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        markLogoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int width = DensityUtils.dp2px(context, 40f);
        int height = DensityUtils.dp2px(context, 30f);
        closeLayoutParams = new RelativeLayout.LayoutParams(width, height);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeLayout.setGravity(Gravity.BOTTOM);
        markLogoView.setLayoutParams(markLogoParams);
        closeLayout.setLayoutParams(closeLayoutParams);
    }

    /**
     * Replaces the fixed width, height and centering rule set in initViews, so the root fills its
     * parent.
     */
    public void setFullScreenLayout() {
        RelativeLayout.LayoutParams fullScreenParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(fullScreenParam);
    }

    /**
     * This value is sent as the ad type in reportAdShow.
     */
    protected int getAdType() {
        return 3;
    }

    /**
     * Reports the root's on-screen position and size only when both arrays hold at least two
     * values. The interaction report that follows uses previousAd.
     */
    public void reportPosition() {
        int[] location = ScreenUtils.getLocationOnScreen(rootLayout);
        int[] size = ScreenUtils.getViewSize(rootLayout);
        if (location != null && location.length > 1 && size != null && size.length > 1) {
            reportViewArea(currentAd, location[0], location[1], size[0],
                    size[1]);
        }

        reportInteraction(previousAd, 5);
    }

    @Override
    public void destroy() {
        // Clearing the listener and setting isClosed first means that a fetch or material callback
        // arriving later neither notifies the host nor changes the views.
        adListener = null;
        isClosed = true;
        // Only the banner's own root leaves the parent; the host's other views stay.
        ViewParent parent = rootLayout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(rootLayout);
        }
        // Removing the pending task ends the refresh loop, alongside isClosed.
        MainThread.getInstance().getHandler().removeCallbacks(refreshTask);
    }

    @Override
    public void setRefreshInterval(int adIntervalSeconds) {
        // Only raises refreshInterval, and leaves nextRefreshDelay alone. The new value applies
        // once refreshTask next copies refreshInterval into the delay.
        if (adIntervalSeconds > refreshInterval) {
            refreshInterval = adIntervalSeconds;
        }
    }

    /**
     * Reset to false at the start of every refresh cycle by resetState.
     */
    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    /**
     * The host adds this root to its own layout. Attaching it to a window is what starts fetching.
     */
    public View getView() {
        Logger.info("BannerAdImp", "getView, prepare add mRootLayout to banner view");
        return rootLayout;
    }
}
