/*
 * Starts the SDK, then creates a MAX interstitial capped at 3 shows per 600 s and a medium AdMob
 * native ad, each from inline JSON. Both ads are loaded and shown at once, and the native ad is
 * placed into the activity's content container. Every callback goes through print(), which logs it
 * and appends it to callbacks, so a test can read back the order in which the ads reported.
 */
package example

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.RewardModel
import org.json.JSONObject

/**
 * The host app's part: start the SDK, make two ads from their JSON configs, load and show them,
 * and print every callback.
 */
class ExampleActivity : Activity() {

    /**
     * Public and filled in callback order, so a test can inspect what the ads reported.
     */
    val callbacks = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container is set as the content view, so the native ad renders into an attached
        // view.
        val container = FrameLayout(this).also { setContentView(it) }
        WeldeRoAd.init(this, "example-app-key")

        val interstitial = WeldeRoAd.createAd(JSONObject("""{"partnerId": "max", "adFormat": "interstitial",
            "partnerUnitId": "example-max-unit", "adCode": "example-max-code", "configId": "example-1",
            "maxImpressionsPerUser": 3, "maxImpressionTime": 600, "adContent": "{}"}"""))
        // createAd returns a nullable ad, so each load goes through ?. and is skipped when no ad
        // was created.
        interstitial?.loadAndShow(true, AdRequest.Builder(this)
            .setAdLoaderListener(loaderListener("interstitial"))
            .setAdShowedListener(showedListener("interstitial")).build())

        val native = WeldeRoAd.createAd(JSONObject("""{"partnerId": "admob", "adFormat": "native",
            "partnerUnitId": "example-admob-unit", "adCode": "example-admob-code", "configId": "example-2",
            "adContent": "{}"}"""))
        // Unlike the interstitial, the native ad needs a container through setView and a size
        // type.
        native?.loadAndShow(true, NativeAdRequest.Builder(this).setSizeType(NativeAdRequest.Type.Medium)
            .setAdLoaderListener(loaderListener("native"))
            .setAdShowedListener(showedListener("native")).setView(container).build())
    }

    private fun print(line: String) {
        println(line)
        callbacks += line
    }

    /**
     * name prefixes each line so the two ads' callbacks can be told apart in one shared list.
     */
    private fun loaderListener(name: String) = object : AdLoaderListener {
        override fun onLoaded() = print("$name: onLoaded")
        override fun onError(errorCode: ErrorCode) = print("$name: onError $errorCode")
    }

    private fun showedListener(name: String) = object : AdShowedListener {
        override fun onAdShowed() = print("$name: onAdShowed")
        override fun onAdHide(reward: RewardModel?) = print("$name: onAdHide $reward")
        // Show errors print the same way as load errors, so only the name tells which ad failed.
        override fun onError(errorCode: ErrorCode) = print("$name: onError $errorCode")
    }
}
