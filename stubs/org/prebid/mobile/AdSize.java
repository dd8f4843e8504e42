// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    @Override
    public String toString() { return width + "x" + height; }
}
