package io.weldero.mobile.core.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.weldero.mobile.ads.R;
import io.weldero.mobile.core.utils.LogUtils;

/**
 * A native ad shown inside the app's container, with a placeholder while it loads.
 */
public abstract class BaseNativeAd extends FrequencyCappedAd {

    private long lastShowTime;

    public BaseNativeAd(String id, String adCode, String appKeyId, long refresh,
                        long sessionDuration, long sessionImpression) {
        super(id, adCode, appKeyId, refresh, sessionDuration, sessionImpression);
    }

    /**
     * Fills the container with a placeholder layout, tinted and backed like the ad will be. -1
     * leaves the layout's own colour or background.
     */
    public void loadShimmerNative(Context context, ViewGroup parent, int layoutRes, int colorCta,
                                  int backgroundRes) {
        View shimmer = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        if (colorCta != -1) {
            ColorStateList tint = ColorStateList.valueOf(colorCta);
            View cta = shimmer.findViewById(R.id.ad_call_to_action);
            if (cta != null) cta.setBackgroundTintList(tint);
            View badge = shimmer.findViewById(R.id.tv_ads);
            if (badge != null) badge.setBackgroundTintList(tint);
        }
        if (backgroundRes != -1) {
            shimmer.setBackgroundResource(backgroundRes);
        }
        parent.removeAllViews();
        parent.addView(shimmer);
    }

    /**
     * Fills the container with the app's own loading view.
     */
    public void loadLoadingView(View loadingView, ViewGroup parent) {
        if (loadingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        parent.removeAllViews();
        parent.addView(loadingView);
    }

    /**
     * On admin devices, labels the shown ad with its partner and class.
     */
    public void addDebugView(Context context, ViewGroup container) {
        if (!LogUtils.INSTANCE.isAdminMode()) return;
        TextView label = new TextView(context);
        label.setText(getPartnerId() + " " + getCurrentClassFullName());
        container.addView(label);
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }
}
