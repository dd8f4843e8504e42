/*
 * Initialises only the MAX SDK; every other network calls onDone at once.
 */
package app.ads.internal

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.NetType

/**
 * Initialises a partner's SDK once, then tells the listener.
 */
internal object SdkInitializer {

    fun initialize(context: Context, netType: NetType, appKeyId: String, listener: InitAdListener) {
        when (netType) {
            NetType.MAX -> {
                val sdk = AppLovinSdk.getInstance(context)
                // An SDK that is already initialised calls onDone directly instead of initialising
                // again.
                if (sdk.isInitialized) listener.onDone() else sdk.initializeSdk { listener.onDone() }
            }
            else -> listener.onDone()
        }
    }
}
