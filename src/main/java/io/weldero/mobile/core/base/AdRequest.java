/*
 * Carries what one load or show needs, built once through Builder and read-only afterwards. Only
 * the context is required. The view, listeners and flags stay null or false unless set, and ads
 * read them through the getters when they load or show.
 */
package io.weldero.mobile.core.base;

import android.content.Context;
import android.view.ViewGroup;

import io.weldero.mobile.core.interfaces.AdLoaderListener;
import io.weldero.mobile.core.interfaces.AdShowedListener;

/**
 * What one load or show needs: the context, the container of a view ad, and the listeners.
 */
public class AdRequest {

    /**
     * Fields are final, so a built request never changes.
     */
    private final Context context;
    private final ViewGroup view;
    private final AdLoaderListener adLoaderListener;
    private final AdShowedListener adShowedListener;
    private final boolean allowLoadNext;
    private final boolean impression;

    /**
     * The constructor copies the builder's values once, so later builder setters leave this
     * request unchanged; it is public so that BannerAdRequest can pass its builder up.
     */
    public AdRequest(Builder builder) {
        this.context = builder.context;
        this.view = builder.view;
        this.adLoaderListener = builder.adLoaderListener;
        this.adShowedListener = builder.adShowedListener;
        this.allowLoadNext = builder.allowLoadNext;
        this.impression = builder.impression;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Null unless setView was called, as for full-screen ads.
     */
    public ViewGroup getView() {
        return view;
    }

    public AdLoaderListener getAdLoaderListener() {
        return adLoaderListener;
    }

    public AdShowedListener getAdShowedListener() {
        return adShowedListener;
    }

    /**
     * True when a new ad is to be loaded as soon as this one is shown or hidden.
     */
    public boolean isAllowLoadNext() {
        return allowLoadNext;
    }

    public boolean isImpression() {
        return impression;
    }

    public static class Builder {
        private final Context context;
        private ViewGroup view;
        private AdLoaderListener adLoaderListener;
        private AdShowedListener adShowedListener;
        private boolean allowLoadNext;
        /**
         * Both flags stay false unless set.
         */
        private boolean impression;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(ViewGroup view) {
            this.view = view;
            return this;
        }

        public Builder setAdLoaderListener(AdLoaderListener listener) {
            this.adLoaderListener = listener;
            return this;
        }

        public Builder setAdShowedListener(AdShowedListener listener) {
            this.adShowedListener = listener;
            return this;
        }

        public Builder isAllowLoadNext(boolean allowLoadNext) {
            this.allowLoadNext = allowLoadNext;
            return this;
        }

        public Builder isImpression(boolean impression) {
            this.impression = impression;
            return this;
        }

        /**
         * Each call makes a new request; requests built from one builder share its listener
         * objects.
         */
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
