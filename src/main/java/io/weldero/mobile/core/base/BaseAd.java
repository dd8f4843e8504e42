/*
 * Holds each ad's fixed identity and limits, set by the constructor, and the config fields set
 * after creation, as createAd does. Subclasses implement loading, showing, readiness and destroy.
 * Every report goes through updateReportNet to ImpressionReporter and is tagged with
 * getPartnerId(), adUnit and adConfigId as they stand at send time. A subclass that overrides
 * getPartnerId therefore changes the attribution of all its reports.
 */
package io.weldero.mobile.core.base;

import java.util.ArrayList;
import java.util.List;

import adtasks.ImpressionReporter;
import io.weldero.mobile.core.interfaces.AdCacheListener;
import io.weldero.mobile.core.interfaces.AdShowedListener;
import io.weldero.mobile.report.Earning;
import io.weldero.mobile.report.Metrics;

/**
 * Root of every ad: its ids, limits and load state, the listeners it reports to, and the reports
 * it sends. timeDelay is the refresh or load delay, timeOut the impression window and maxShow the
 * shows allowed in it.
 */
public abstract class BaseAd {

    private final String id;
    private final String adCode;
    private final String appKeyId;
    private final long timeDelay;
    private final long timeOut;
    private final long maxShow;

    private String adConfigId;
    private String adUnit;
    private long configIndex;
    /**
     * The value -1 stays until a config sets a load limit.
     */
    private long maxLoadTime = -1;
    private long loadTime;
    private boolean loaded;
    private AdShowedListener adShowedListener;
    private AdCacheListener cacheListener;
    /**
     * Holds config keys without duplicates; the getter returns this live list, so callers see
     * later rejections.
     */
    private final List<String> rejectList = new ArrayList<>();

    public BaseAd(String id, String adCode, String appKeyId, long timeDelay, long timeOut, long maxShow) {
        this.id = id;
        this.adCode = adCode;
        this.appKeyId = appKeyId;
        this.timeDelay = timeDelay;
        this.timeOut = timeOut;
        this.maxShow = maxShow;
    }

    public abstract void load(AdRequest request);

    public abstract void loadAndShow(boolean autoLoad, AdRequest request);

    public abstract void show(AdRequest request);

    public abstract void destroy();

    public abstract boolean isReady();

    public abstract long getCountAdShow();

    /**
     * Subclasses override this to attribute reports to another partner, such as Prebid.
     */
    public String getPartnerId() {
        return id;
    }

    /**
     * Adds this ad's config to the list of rejected configs that errors carry.
     */
    public void rejectAd() {
        // With adConfigId null the key is the partner id; rejecting the same ad twice adds it only
        // once.
        String key = adConfigId != null ? adConfigId : id;
        if (!rejectList.contains(key)) rejectList.add(key);
    }

    public void updateReportNet(Metrics metric) {
        updateReportNet(metric, null);
    }

    public void updateReportNet(Metrics metric, Earning earning) {
        // The partner id is read at each call, so a report follows the latest attribution.
        ImpressionReporter.INSTANCE.report(metric, getPartnerId(), adUnit, adConfigId, earning);
    }

    public void updateReportImpression(AdRequest request) {
        updateReportNet(Metrics.Impression);
    }

    public String getId() {
        return id;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAppKeyId() {
        return appKeyId;
    }

    public long getTimeDelay() {
        return timeDelay;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public long getMaxShow() {
        return maxShow;
    }

    public String getAdConfigId() {
        return adConfigId;
    }

    public void setAdConfigId(String adConfigId) {
        this.adConfigId = adConfigId;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public long getConfigIndex() {
        return configIndex;
    }

    public void setConfigIndex(long configIndex) {
        this.configIndex = configIndex;
    }

    public long getMaxLoadTime() {
        return maxLoadTime;
    }

    public void setMaxLoadTime(long maxLoadTime) {
        this.maxLoadTime = maxLoadTime;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public AdShowedListener getAdShowedListener() {
        return adShowedListener;
    }

    public void setAdShowedListener(AdShowedListener adShowedListener) {
        this.adShowedListener = adShowedListener;
    }

    public AdCacheListener getCacheListener() {
        return cacheListener;
    }

    public void setCacheListener(AdCacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    public List<String> getRejectList() {
        return rejectList;
    }
}
