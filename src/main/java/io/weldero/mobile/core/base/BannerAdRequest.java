package io.weldero.mobile.core.base;

/**
 * A request for a banner of one size, with an optional CTA colour and background (-1 for none).
 */
public class BannerAdRequest extends AdRequest {

    public enum AdTag {Small, Medium, Big, Full}

    private final AdTag tag;
    private final int colorCTA;
    private final int backgroundResource;

    public BannerAdRequest(AdRequest.Builder builder, AdTag tag, int colorCTA, int backgroundResource) {
        super(builder);
        this.tag = tag;
        this.colorCTA = colorCTA;
        this.backgroundResource = backgroundResource;
    }

    public AdTag getTag() {
        return tag;
    }

    public int getColorCTA() {
        return colorCTA;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }
}
