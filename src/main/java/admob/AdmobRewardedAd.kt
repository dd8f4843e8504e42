/*
 * Loads a Google rewarded ad, shows it from an Activity and turns its full-screen callbacks into
 * the base class's updates. loadAndShow checks the frequency cap first, then reuses an ad that is
 * already ready, and otherwise starts RewardedAd.load with AdmobRewardedLoadListener. show
 * installs a callback that clears rewardedAd when the ad is dismissed or fails to show. That makes
 * isReady false, so the next loadAndShow loads a fresh ad. The earned reward is handed to the show
 * listener's onAdHide as a RewardModel.
 */
package admob

import android.app.Activity
import app.ads.internal.AdConfigHelper
import app.ads.prebid.PrebidBidder
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseReward
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.models.RewardModel
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Metrics

/**
 * Rewarded ad shown through Google Mobile Ads. rewardedAd is set by AdmobRewardedLoadListener and
 * cleared once shown; the earned reward reaches onAdHide.
 */
class AdmobRewardedAd(
    id: String,
    adCode: String,
    appKeyId: String,
    refresh: Long,
    sessionDuration: Long,
    sessionImpression: Long,
    val prebidConfig: PrebidConfig?,
) : BaseReward(id, adCode, appKeyId, refresh, sessionDuration, sessionImpression) {

    var rewardedAd: RewardedAd? = null
    val prebidBidder = PrebidBidder(id, prebidConfig)

    /**
     * The partner that reports are attributed to comes from the bidder: Prebid's partner name
     * after an APP_EVENT_RECEIVED event, otherwise this ad's id.
     */
    override fun getPartnerId(): String = prebidBidder.partnerId

    /**
     * Both a loaded Google ad and the base class's own readiness are required.
     */
    override fun isReady(): Boolean = rewardedAd != null && super.isReady()

    override fun getCurrentClassFullName(): String = AdConfigHelper.md5Hex("AdmobRewarded")

    override fun loadAndShow(showOnLoad: Boolean, adRequest: AdRequest) {
        // The cap is checked before readiness, so a capped ad is rejected even when an ad is
        // already loaded.
        if (!checkIndexShow()) {
            updateWhenAdRejectFrequency(adRequest, false)
            return
        }
        if (isReady()) {
            updateWhenAdReady(showOnLoad, adRequest)
            return
        }
        // In debug builds a fixed unit id replaces adCode.
        RewardedAd.load(
            adRequest.context,
            if (LogUtils.isDebug) "ca-app-pub-3940256099942544/5224354917" else adCode,
            com.google.android.gms.ads.AdRequest.Builder().build(),
            AdmobRewardedLoadListener(this, adRequest, showOnLoad)
        )
        // The request is counted as soon as the load starts, before its outcome is known.
        updateReportNet(Metrics.Pa_Requests)
    }

    override fun show(adRequest: AdRequest) {
        val activity = adRequest.context
        adShowedListener = adRequest.adShowedListener
        val ad = rewardedAd
        // When the index check still passes, the failure is a show error; otherwise it is a
        // frequency rejection.
        if (!isAllowShow() || ad == null) {
            callWhenError(
                adShowedListener,
                if (checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            )
            return
        }
        // RewardedAd.show needs an Activity, so any other context fails here.
        if (activity !is Activity) {
            callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
            return
        }
        // The callback is installed before show so that the showed event is not missed.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                updateWhenAdShowed(adRequest)
                showLogForAdmin(activity)
            }

            override fun onAdDismissedFullScreenContent() {
                // A shown rewarded ad cannot be shown again.
                rewardedAd = null
                updateWhenAdHide(adRequest)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                rewardedAd = null
                updateWhenAdShowError(adRequest)
            }

            override fun onAdClicked() {
                updateReportNet(Metrics.Click)
            }
        }
        // The reward goes to the listener stored from this request, with its type and amount.
        ad.show(activity) { reward ->
            adShowedListener?.onAdHide(RewardModel(reward.type, reward.amount))
        }
    }

    override fun destroy() {
        super.destroy()
        rewardedAd = null
    }
}
