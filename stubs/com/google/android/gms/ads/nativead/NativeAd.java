// Plain stand-in for the Google Mobile Ads SDK (ad service that cannot be had here), written for this project.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {
    private final String headline;
    private final Image icon;
    private final ResponseInfo responseInfo;
    private OnPaidEventListener onPaidEventListener;

    /** Content comes from the ad unit id only. */
    public NativeAd(String adUnitId, ResponseInfo responseInfo) {
        // In the SDK, NativeAd is abstract and only its loader creates it; here anyone can
        // construct it, and every asset is a fixed placeholder.
        this.headline = "Ad " + adUnitId;
        this.icon = new Image(new ColorDrawable(Color.GRAY));
        this.responseInfo = responseInfo;
    }

    public String getHeadline() { return headline; }

    public String getBody() { return "Body"; }

    public String getCallToAction() { return "Install"; }

    public String getAdvertiser() { return "Advertiser"; }

    public String getPrice() { return null; }

    public String getStore() { return null; }

    public Image getIcon() { return icon; }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.onPaidEventListener = listener; }

    public void destroy() {}

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() { return drawable; }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
