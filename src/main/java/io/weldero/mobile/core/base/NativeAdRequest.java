/*
 * Carries a native ad's size, optional view binder, CTA tint and background on top of the common
 * request settings. The Builder collects them with chained setters, and build() passes the builder
 * to the constructor, which copies the values into final fields and hands the builder up to
 * AdRequest for the shared ones.
 */
package io.weldero.mobile.core.base;

import android.content.Context;

/**
 * A request for a native ad of one size, with an optional CTA colour and background (-1 for none)
 * and, for Custom, the app's view binder.
 */
public class NativeAdRequest extends AdRequest {

    public enum Type {Small, Medium, Big, Full, Custom}

    private final Type sizeType;
    private final NativeAdViewBinder nativeAdViewBinder;
    private final int colorCTA;
    private final int backgroundResource;

    public NativeAdRequest(Builder builder) {
        super(builder);
        this.sizeType = builder.sizeType;
        this.nativeAdViewBinder = builder.nativeAdViewBinder;
        this.colorCTA = builder.colorCTA;
        this.backgroundResource = builder.backgroundResource;
    }

    public Type getSizeType() {
        return sizeType;
    }

    public NativeAdViewBinder getNativeAdViewBinder() {
        return nativeAdViewBinder;
    }

    public int getColorCTA() {
        return colorCTA;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public static class Builder extends AdRequest.Builder {
        /**
         * Small unless set, so a request that names no size gets the small layout.
         */
        private Type sizeType = Type.Small;
        /**
         * Stays null unless set; the Custom size is the one that needs it.
         */
        private NativeAdViewBinder nativeAdViewBinder;
        /**
         * Both colour and background start at -1, so a request that sets neither asks for no tint
         * and no background.
         */
        private int colorCTA = -1;
        private int backgroundResource = -1;

        public Builder(Context context) {
            super(context);
        }

        public Builder setSizeType(Type sizeType) {
            this.sizeType = sizeType;
            return this;
        }

        public Builder setNativeAdViewBinder(NativeAdViewBinder binder) {
            this.nativeAdViewBinder = binder;
            return this;
        }

        public Builder setColorCTA(int colorCTA) {
            this.colorCTA = colorCTA;
            return this;
        }

        public Builder setBackgroundResource(int backgroundResource) {
            this.backgroundResource = backgroundResource;
            return this;
        }

        /**
         * build() is virtual, so a chain whose last setter comes from AdRequest.Builder, such as
         * setView in the tests, still makes a NativeAdRequest.
         */
        @Override
        public NativeAdRequest build() {
            return new NativeAdRequest(this);
        }
    }
}
