/*
 * Adds load, show, hide and failure handling and a stored per-config show cap to BaseAd.
 * Subclasses call the updateWhen hooks as their ad network reports events. These hooks flip
 * isLoaded, notify cacheListener and the request's listeners, report Metrics and cancel the load
 * timeout timer. Each show bumps a CacheEntry in listMap, keyed by adConfigId or else id, and
 * saves it under the class name through SaveListMap; checkIndexShow reads that entry to decide
 * whether another show fits in the window. Refreshes are queued after timeDelay through
 * TimeOutProvider or RefreshTimeProvider, and a timeDelay of -1 turns them off.
 */
package io.weldero.mobile.core.base

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import adtasks.ImpressionReporter
import app.ads.internal.RefreshEntry
import adtasks.TimeOutTask
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener
import io.weldero.mobile.core.interfaces.AppDeActiveListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.RefreshTimeProvider
import io.weldero.mobile.core.utils.SaveListMap
import io.weldero.mobile.core.utils.SkipAdUnitProvider
import io.weldero.mobile.core.utils.TimeOutProvider
import io.weldero.mobile.report.Metrics
import io.weldero.mobile.testmode.TestModeActivity
import kotlinx.coroutines.launch
import java.util.Date
import cache.CacheEntry
import basead.LoadCountDownTimer

abstract class FrequencyCappedAd(
    id: String,
    adCode: String,
    appKeyId: String,
    refresh: Long,
    sessionDuration: Long,
    sessionImpression: Long
) :
    BaseAd(id, adCode, appKeyId, refresh, sessionDuration, sessionImpression) {

    /**
     * The map comes from SaveListMap under the simple class name and is saved back under the same
     * name after each show. This runs during construction, so an override of
     * getCurrentClassFullName must not rely on subclass fields.
     */
    private var listMap: MutableMap<String, CacheEntry> = SaveListMap.getMap(getCurrentClassFullName())

    /**
     * The running load timeout, if any. The load, failure, error and destroy paths cancel and null
     * it, so it cannot fire after the load has ended.
     */
    var countDownTimeOut: CountDownTimer? = null
    var appDeActiveListener: AppDeActiveListener? = null

    @CallSuper
    open fun updateWhenAdShowed(request: AdRequest) {
        // isAdShowed is a shared flag on BaseInterstitialAd, set here only for fullscreen types;
        // the hide, destroy and show-error hooks clear it.
        if (this is BaseInterstitialAd || this is BaseReward || this is BaseOpenAd) {
            BaseInterstitialAd.isAdShowed = true
        }
        // A shown ad is used up, so it stops being ready and the cache listener is told that
        // nothing is cached.
        isLoaded=false
        cacheListener?.onCacheChange(null)
        adShowedListener?.onAdShowed()
        LogUtils.d("updateReportImpression : $adConfigId")
        updateReportImpression(request)
        updateReportNet(Metrics.Viewability)
        // Counts this impression against the show cap after the reports are sent.
        updateTimeAndIndexShow()
    }

    @CallSuper
    open fun updateWhenAdLoaded(
        shouldImmediatelyShow: Boolean,
        request: AdRequest,
        shouldUpdateReportNet: Boolean = false
    ) {
        if (isAllowUpdateReportWhenAdLoaded()) {
            // Prebid ads report Prebid_Request instead of Pa_Inventories for a load.
            if (isPrebid().not()) {
                updateReportNet(Metrics.Pa_Inventories)
            } else {
                LogUtils.d("Prebid_Request")
                updateReportNet(Metrics.Prebid_Request)
            }
        }
        // wasLoadTimeLess in updateWhenAdReady measures the ad's age from this time.
        loadTime = System.currentTimeMillis()
        isLoaded=true
        countDownTimeOut?.cancel()
        countDownTimeOut = null
        // The immediate path shows at once without publishing to the cache. The cached path
        // publishes this ad and, when shouldUpdateReportNet is set, queues a reload after
        // timeDelay.
        if (shouldImmediatelyShow) {
            request.adLoaderListener?.onLoaded()
            show(request)
        } else {
            cacheListener?.onCacheChange(this)
            request.adLoaderListener?.onLoaded()
            if (shouldUpdateReportNet) {
                reloadAd(request)
            }
        }
    }

    open fun isAllowUpdateReportWhenAdLoaded(): Boolean {
        return true
    }

    open fun isPrebid(): Boolean {
        return false
    }

    /**
     * Replaces any earlier timer, so at most one load timeout runs per ad; LoadCountDownTimer is
     * given this ad and the request.
     */
    fun callCountDownTask(timeDelay: Long, request: AdRequest) {
        countDownTimeOut?.cancel()
        countDownTimeOut = LoadCountDownTimer(timeDelay, this, request)
        countDownTimeOut?.start()
    }

    @CallSuper
    open fun updateWhenAdLoadFailed(request: AdRequest) {
        countDownTimeOut?.cancel()
        countDownTimeOut = null
        isLoaded=false
        callWhenError(request.adLoaderListener, ErrorCode.LOADED_ERROR)
        cacheListener?.onCacheChange(null)
        // Prebid ads report Prebid_Request on failure as well, so a prebid load is reported
        // whether it succeeds or fails.
        if (isPrebid()) {
            LogUtils.d("call Prebid_Request with id $id")
            updateReportNet(Metrics.Prebid_Request)
        }
    }

    @CallSuper
    open fun updateWhenAdRejectFrequency(request: AdRequest, reloadAd: Boolean = true) {
        // With a container view, the view is emptied and a view-based refresh is queued before the
        // rejection is reported.
        if (reloadAd && request.view != null) {
            val viewGroup = request.view!!
            viewGroup.removeAllViews()
            reloadAd(viewGroup, request)
        }
        cacheListener?.onCacheChange(null)
        callWhenError(request.adLoaderListener, ErrorCode.REJECT_BY_FREQUENCY)
    }

    @CallSuper
    open fun updateWhenAdReady(
        shouldImmediatelyShow: Boolean,
        request: AdRequest,
        shouldCheckLoadTime: Boolean = true
    ) {
        // Example with timeDelay 30000: an ad loaded 10 s ago gets onLoaded, one loaded 40 s ago
        // gets LOADED_ERROR and rejectAd. A timeDelay of 0 or less always counts as fresh, and
        // shouldCheckLoadTime false skips the age check.
        if (shouldImmediatelyShow) {
            request.adLoaderListener?.onLoaded()
            show(request)
            return
        }
        if (shouldCheckLoadTime) {
            if (wasLoadTimeLess(timeDelay)) {
                request.adLoaderListener?.onLoaded()
                return
            } else {
                callWhenError(request.adLoaderListener, ErrorCode.LOADED_ERROR)
            }
        } else {
            request.adLoaderListener?.onLoaded()
            return
        }

    }
    @CallSuper
    open fun updateWhenAdHide(request: AdRequest) {
        // Close the test mode screen once the ad is hidden
        if (LogUtils.isAdminMode) {
            LocalBroadcastManager.getInstance(request.context)
                .sendBroadcast(Intent("ACTION_CLOSE_TEST_MODE"))
        }
        // Starts the next load with a new request that keeps isAllowLoadNext, so each hide
        // preloads another ad. The cache listener is first told the slot is empty, with the flag
        // true.
        if (request.isAllowLoadNext) {
            cacheListener?.onCacheChange(null,true)
            load(AdRequest.Builder(request.context).isAllowLoadNext(true).build())
        }
        // timeShowAd records when the last fullscreen ad was closed.
        BaseInterstitialAd.timeShowAd = System.currentTimeMillis()
        BaseInterstitialAd.isAdShowed = false
        val listener = adShowedListener
        // onAdHide is sent only for interstitial and open ads, not for reward ads.
        if (this is BaseInterstitialAd || this is BaseOpenAd) {
            listener?.onAdHide(null)
        }
    }
    @CallSuper
    open fun updateWhenAdDestroy(request: AdRequest) {
        // Same preload and flag reset as on hide, then this ad releases its timer and lifecycle
        // listener.
        if (request.isAllowLoadNext) {
            cacheListener?.onCacheChange(null,true)
            load(AdRequest.Builder(request.context).isAllowLoadNext(true).build())
        }
        BaseInterstitialAd.timeShowAd = System.currentTimeMillis()
        BaseInterstitialAd.isAdShowed = false
        destroy()
    }

    @CallSuper
    open fun updateWhenAdShowError(request: AdRequest) {
        BaseInterstitialAd.isAdShowed = false
        // Reports through the show listener; this variant neither touches the load timer nor
        // reports Metrics.
        callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
    }

    fun reloadAd(adRequest: AdRequest) {
        // A timeDelay of -1 disables refresh. The task is keyed by adConfigId or else id, the same
        // key that updateTimeAndIndexShow removes after a show.
        if (timeDelay == -1L) return
        val runnable = Runnable { restartLoading(this, adRequest) }
        TimeOutProvider.add(TimeOutTask(adConfigId ?: id, runnable), timeDelay)
    }

    fun reloadAd(view: View, adRequest: AdRequest) {
        if (timeDelay == -1L) return
        // The variable is declared first so the lambda can queue itself again in the STARTED
        // branch.
        lateinit var runnable: Runnable
        runnable = Runnable {
            val lifecycleState: Lifecycle.State
            if (view.context is AppCompatActivity) {
                lifecycleState =
                    (view.context as AppCompatActivity).lifecycle.currentState
                when (lifecycleState) {
                    // A stopped screen does not reload here. It schedules a fresh check after
                    // another timeDelay.
                    Lifecycle.State.CREATED -> {
                        reloadAd(view, adRequest)
                    }
                    Lifecycle.State.STARTED -> {
                        // A started screen queues the same runnable again after timeDelay.
                        RefreshTimeProvider.add(
                            view,
                            RefreshEntry(configIndex, runnable),
                            timeDelay
                        )
                    }
                    // A resumed screen drops the current ad and loads and shows a new one into the
                    // request.
                    Lifecycle.State.RESUMED -> {
                        destroy()
                        loadAndShow(true, adRequest)
                    }
                    // A destroyed screen queues nothing, so the refresh chain ends here.
                    Lifecycle.State.DESTROYED -> {
                        view.removeCallbacks(null)
                    }
                    else -> {
                        LogUtils.d("lifecycleState : " + lifecycleState.name)
                    }
                }
            } else {
                // Without an AppCompatActivity the lifecycle cannot be read, so the reload runs
                // directly.
                destroy()
                loadAndShow(true, adRequest)
            }
        }

        // Queues the first check timeDelay after this call.
        RefreshTimeProvider.add(view, RefreshEntry(configIndex, runnable), timeDelay)
    }


    fun callWhenError(listener: AdLoaderListener?, errorCode: ErrorCode) {
        // A load that has ended in an error stops its load timeout, so it fails only once.
        countDownTimeOut?.cancel()
        countDownTimeOut = null
        // SHOW_ERROR, LOADED_ERROR and REJECT_BY_FREQUENCY call rejectAd; only LOADED_ERROR and
        // SHOW_ERROR also report a metric.
        if (errorCode == ErrorCode.SHOW_ERROR || errorCode == ErrorCode.LOADED_ERROR || errorCode == ErrorCode.REJECT_BY_FREQUENCY) {
            rejectAd()
        }
        if (errorCode == ErrorCode.LOADED_ERROR) {
            updateReportNet(Metrics.Loader_Error)
        }
        if (errorCode == ErrorCode.SHOW_ERROR) {
            updateReportNet(Metrics.Show_Error)
        }
        if (listener != null) {
            // The current rejectList goes onto the error code before the listener sees it.
            errorCode.rejectList = rejectList
            listener.onError(errorCode)
        }
    }

    fun callWhenError(listener: AdShowedListener?, errorCode: ErrorCode) {

        if (errorCode == ErrorCode.SHOW_ERROR || errorCode == ErrorCode.LOADED_ERROR || errorCode == ErrorCode.REJECT_BY_FREQUENCY) {
            rejectAd()
        }
        if (listener != null) {
            errorCode.rejectList = rejectList
            listener.onError(errorCode)
        }
    }

    fun showLogForAdmin(context: Context) {
        if (LogUtils.isAdminMode){
            val intent = Intent(context, TestModeActivity::class.java)
            val logContain = toLog()
            intent.putExtra("TEST_MODE_LOG",logContain)
            // NEW_TASK lets the screen start from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
    override fun destroy() {
        // Only the timer and the app lifecycle listener are released; isLoaded is left as it is.
        countDownTimeOut?.cancel()
        countDownTimeOut = null
        appDeActiveListener?.also { listener ->
            WeldeRoAd.unRegisterAppLifeCycle(listener)
        }
    }

    override fun isReady(): Boolean {
        return isLoaded
    }

    /**
     * Starts a load that fails with LOADED_ERROR when it has not finished within maxLoadTime.
     */
    override fun load(request: AdRequest) {
        // A maxLoadTime of 0 or less loads with no timeout.
        if (maxLoadTime > 0) callCountDownTask(maxLoadTime, request)
        loadAndShow(false, request)
    }

    /**
     * A show needs a ready ad that the frequency cap allows.
     */
    open fun isAllowShow(): Boolean = isReady() && checkIndexShow()

    /**
     * Example with maxShow 3 and timeOut 60000: a matching entry with count 0 (just reset by
     * checkIndexShow) gets startTime now and count 1. A later show keeps that startTime and adds
     * one. A missing entry, or one stored with a different maxShow or timeOut, restarts at count 1
     * from now.
     */
    fun updateTimeAndIndexShow() {
        val entry = listMap[adConfigId ?: id]
        if (entry != null) {
            if (entry.maxShow == maxShow && entry.timeOut == timeOut) {
                listMap[adConfigId ?: id] =
                    CacheEntry(
                        timeOut,
                        maxShow,
                        if (entry.showCount == 0L) System.currentTimeMillis() else entry.startTime,
                        entry.showCount + 1
                    )
            } else {
                listMap[adConfigId ?: id] =
                    CacheEntry(
                        timeOut,
                        maxShow,
                        System.currentTimeMillis(),
                        1
                    )
            }
        } else {
            listMap[adConfigId ?: id] = CacheEntry(
                timeOut,
                maxShow,
                System.currentTimeMillis(),
                1
            )
        }
        // The adUnit's own show count is kept by SkipAdUnitProvider.
        adUnit?.also {
            SkipAdUnitProvider.indexTimeShow(it)
        }
        val cache = listMap[adConfigId ?: id]
        val adUnit = adUnit
        val adConfigId = adConfigId
        // The cap is reported as reached only when the window is still open, the count has hit
        // maxShow and both limits are positive.
        if (adUnit != null && adConfigId != null && cache != null && System.currentTimeMillis() - cache.startTime < timeOut &&
            cache.showCount >= maxShow && cache.maxShow > 0 && timeOut > 0
        ) {
            ImpressionReporter.reportCapReached(adUnit, adConfigId, cache)
        }
        SaveListMap.saveMap(getCurrentClassFullName())
        TimeOutProvider.remove(adConfigId ?: id)
    }

    /**
     * Example with maxShow 2 and a one-hour timeOut: after shows at t0 and t0+10 min the count is
     * 2, so a check at t0+20 min returns false. At t0+61 min the window has passed, the entry
     * resets to count 0 and the SkipAdUnitProvider result decides. A timeOut or maxShow of 0 or
     * less skips the cap, and a missing adUnit yields true.
     */
    open fun checkIndexShow(): Boolean {
        return if (timeOut > 0 && maxShow > 0) {

            LogUtils.d("getAdConfigId() : $adConfigId")
            val entry = listMap.get(adConfigId ?: id)
            return if (entry != null) {
                LogUtils.d("timeStart : ${entry.startTime}")
                LogUtils.d("time form start : ${System.currentTimeMillis() - entry.startTime}")
                LogUtils.d("timeOut : ${timeOut}")
                if (entry.maxShow == maxShow && entry.timeOut == timeOut) {
                    when {
                        System.currentTimeMillis() - entry.startTime > timeOut -> {
                            listMap.put(
                                adConfigId ?: id,
                                CacheEntry(
                                    timeOut,
                                    maxShow,
                                    System.currentTimeMillis(),
                                    0
                                )
                            )
                            adUnit?.let {
                                SkipAdUnitProvider.isAllowToShow(it, System.currentTimeMillis())
                            } ?: true
                        }
                        entry.showCount >= maxShow -> {
                            false
                        }
                        else -> adUnit?.let {
                            SkipAdUnitProvider.isAllowToShow(it, System.currentTimeMillis())
                        } ?: true
                    }

                } else {
                    // An entry stored under a different maxShow or timeOut is replaced, so
                    // changing the config starts a fresh window.
                    listMap.put(
                        adConfigId ?: id,
                        CacheEntry(timeOut, maxShow, System.currentTimeMillis(), 0)
                    )
                    adUnit?.let {
                        SkipAdUnitProvider.isAllowToShow(it, System.currentTimeMillis())
                    } ?: true
                }
            } else {
                listMap.put(
                    adConfigId ?: id,
                    CacheEntry(timeOut, maxShow, System.currentTimeMillis(), 0)
                )
                adUnit?.let {
                    SkipAdUnitProvider.isAllowToShow(it, System.currentTimeMillis())
                } ?: true
            }

        } else {

            adUnit?.let {
                SkipAdUnitProvider.isAllowToShow(it, System.currentTimeMillis())
            } ?: true
        }
    }

    open fun getCurrentClassFullName(): String {
        // This name is the SaveListMap key and the Partner field in toLog.
        return this.javaClass.simpleName
    }

    fun toLog(): String {
        // TestModeActivity receives this text in the TEST_MODE_LOG extra.
        return """
            "AdUnit": "$adUnit",
            "PartnerID": "$id",
            "Partner": "${getCurrentClassFullName()}",
            "Refresh/Timeout": "$timeDelay",
            "ImpressionPer": "${maxShow}/${timeOut}"
    """.trimIndent()
    }

    /**
     * The number the next show would have: a stored count of 2 gives 3, and no entry gives 1.
     */
    override fun getCountAdShow(): Long = (listMap.get(adConfigId ?: id)?.showCount ?: 0) + 1

    fun wasLoadTimeLessThanNHoursAgo(n: Long): Boolean {
        // Hours become milliseconds, so n = 4 gives 14,400,000.
        return ((Date().time - loadTime) < (n * 1000 * 60 * 60))
    }

    fun wasLoadTimeLess(timeout: Long): Boolean {
        // A timeout of 0 or less means no age limit.
        return if (timeout <= 0) {
            true
        }else{
            (Date().time - loadTime) < timeout
        }
    }

    companion object {
        private fun restartLoading(frequencyCappedAd: FrequencyCappedAd, adRequest: AdRequest) {
            // Clears readiness before loading again on WeldeRoAd.scope; that load arms a new
            // maxLoadTime timeout.
            frequencyCappedAd.isLoaded=false
            WeldeRoAd.scope.launch {
                frequencyCappedAd.load(adRequest)
            }
        }
    }

}
