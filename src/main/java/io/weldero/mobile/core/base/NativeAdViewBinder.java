/*
 * Holds the resource ids of an app's own native layout and of the views in it that each ad asset
 * goes into, plus a view to show while the ad loads. The ids are fixed at construction; only the
 * loading view can be set later.
 */
package io.weldero.mobile.core.base;

import android.view.View;

/**
 * The app's own native layout and the ids of its asset views, with an optional view shown while
 * the ad loads.
 */
public class NativeAdViewBinder {

    private final int layoutId;
    private final int titleTextViewId;
    private final int bodyTextViewId;
    private final int advertiserTextViewId;
    private final int iconImageViewId;
    private final int mediaContentViewGroupId;
    private final int callToActionButtonId;
    /**
     * Not final and may stay null; in the tests, a Custom request shows this exact view in the
     * container until the ad replaces it.
     */
    private View loadingView;

    /**
     * The argument order matches the field order; swapping two ids still compiles but puts assets
     * into the wrong views.
     */
    public NativeAdViewBinder(int layoutId, int titleTextViewId, int bodyTextViewId,
                              int advertiserTextViewId, int iconImageViewId,
                              int mediaContentViewGroupId, int callToActionButtonId) {
        this.layoutId = layoutId;
        this.titleTextViewId = titleTextViewId;
        this.bodyTextViewId = bodyTextViewId;
        this.advertiserTextViewId = advertiserTextViewId;
        this.iconImageViewId = iconImageViewId;
        this.mediaContentViewGroupId = mediaContentViewGroupId;
        this.callToActionButtonId = callToActionButtonId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getTitleTextViewId() {
        return titleTextViewId;
    }

    public int getBodyTextViewId() {
        return bodyTextViewId;
    }

    public int getAdvertiserTextViewId() {
        return advertiserTextViewId;
    }

    public int getIconImageViewId() {
        return iconImageViewId;
    }

    public int getMediaContentViewGroupId() {
        return mediaContentViewGroupId;
    }

    public int getCallToActionButtonId() {
        return callToActionButtonId;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }
}
