// Plain stand-in for the AppLovin MAX SDK (ad service that cannot be had here), written for this project.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** Inflates the binder's layout into itself and keeps the bound views (null when absent). */
public class MaxNativeAdView extends FrameLayout {

    private final TextView titleTextView;
    private final TextView bodyTextView;
    private final TextView advertiserTextView;
    private final ImageView iconImageView;
    private final ViewGroup mediaContentViewGroup;
    private final Button callToActionButton;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        LayoutInflater.from(context).inflate(binder.getLayoutId(), this, true);
        titleTextView = findViewById(binder.getTitleTextViewId());
        bodyTextView = findViewById(binder.getBodyTextViewId());
        advertiserTextView = findViewById(binder.getAdvertiserTextViewId());
        iconImageView = findViewById(binder.getIconImageViewId());
        mediaContentViewGroup = findViewById(binder.getMediaContentViewGroupId());
        callToActionButton = findViewById(binder.getCallToActionButtonId());
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getBodyTextView() {
        return bodyTextView;
    }

    public TextView getAdvertiserTextView() {
        return advertiserTextView;
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }

    public ViewGroup getMediaContentViewGroup() {
        return mediaContentViewGroup;
    }

    public Button getCallToActionButton() {
        return callToActionButton;
    }
}
