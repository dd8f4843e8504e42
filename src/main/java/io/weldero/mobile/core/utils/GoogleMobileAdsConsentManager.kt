/*
 * Wraps the Google UMP consent SDK in a process-wide singleton bound to the application context.
 * gatherConsent refreshes consent info and lets UMP load and show the form only if required. The
 * other path splits this in two: loadConsentForm refreshes and caches a form, and showMessage
 * later shows it, so showMessage depends on an earlier successful load. Results reach the caller
 * through nullable listeners, which receive the SDK's FormError. The private isShowConsent flag
 * gates consent reset and test-device hashing.
 */
package io.weldero.mobile.core.utils

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.annotation.Keep
import app.ads.internal.ConsentLoadListener
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean

@Keep
class GoogleMobileAdsConsentManager private constructor(context: Context) {

    /**
     * "false" parses strictly to false, so the flag starts off.
     */
    private var isShowConsent: Boolean = "false".toBooleanStrictOrNull() ?: false

    /**
     * The singleton keeps only the application context, never the Activity it was created from.
     */
    private val appContext = context.applicationContext

    private val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(appContext)

    /**
     * @noinspection unused
     */
    val isMobileAdsInitializeCalled = AtomicBoolean(false)
    private var consentForm: ConsentForm? = null

    fun canRequestAds(): Boolean {
        return consentInformation.canRequestAds()
    }

    val isPrivacyOptionsRequired: Boolean
        get() {
            return consentInformation.privacyOptionsRequirementStatus ==
                    ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
        }

    fun reset() {
        if (isShowConsent) consentInformation.reset()
    }

    /**
     * Debug geography is set to EEA in every case. The Android ID is hashed and logged only when
     * isShowConsent is true. Requests are never tagged as under the age of consent.
     */
    private fun buildParams(activity: Activity): ConsentRequestParameters {
        var hashedDeviceId = ""
        if (isShowConsent) {
            val androidId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
            hashedDeviceId = hash(androidId)
            Log.d("UMP-DeviceID", "Test Device Hashed ID = $hashedDeviceId")
        }

        val debugSettings = ConsentDebugSettings.Builder(activity)
            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
            .addTestDeviceHashedId(hashedDeviceId)
            .build()

        return ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false).setConsentDebugSettings(debugSettings).build()
    }

    fun gatherConsent(
        activity: Activity, onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener?
    ) {
        // On success, UMP decides whether a form is needed before the listener is told. On
        // failure, the request error goes straight to the listener.
        consentInformation.requestConsentInfoUpdate(activity, buildParams(activity), {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { loadAndShowError ->
                onConsentGatheringCompleteListener?.consentGatheringComplete(
                    loadAndShowError
                )
            }
        }, { requestConsentError ->
            onConsentGatheringCompleteListener?.consentGatheringComplete(requestConsentError)
        })
    }

    /**
     * A loaded form is kept in consentForm for showMessage. Both failure paths call onFailed
     * without passing the error on.
     */
    fun loadConsentForm(activity: Activity, listener: ConsentLoadListener?) {
        consentInformation.requestConsentInfoUpdate(activity, buildParams(activity), {
            UserMessagingPlatform.loadConsentForm(activity, { form ->
                consentForm = form
                listener?.onLoaded()
            }, {
                listener?.onFailed()
            })
        }, {
            listener?.onFailed()
        })
    }

    fun showMessage(
        activity: Activity, onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener?
    ) {
        val form = consentForm
        // Without a loaded form, the listener gets a locally built FormError with code 0 instead
        // of an SDK error.
        if (form == null) {
            onConsentGatheringCompleteListener?.consentGatheringComplete(
                FormError(
                    0, "Consent form is not loaded yet."
                )
            )
            return
        }

        // The form stays cached after being shown.
        form.show(activity) { dismissError ->
            onConsentGatheringCompleteListener?.consentGatheringComplete(
                dismissError
            )
        }
    }

    @Keep
    interface OnConsentGatheringCompleteListener {
        fun consentGatheringComplete(error: FormError?)
    }

    /**
     * @noinspection unused
     */
    fun showPrivacyOptionsForm(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener?,
    ) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener)
    }

    companion object {
        @Volatile
        var instance: GoogleMobileAdsConsentManager? = null
            private set

        /**
         * Double-checked locking on the volatile field. The context is used only on the first
         * call; later calls return the existing instance whatever context they pass.
         */
        fun getInstance(context: Context): GoogleMobileAdsConsentManager {
            return instance ?: synchronized(this) {
                instance ?: GoogleMobileAdsConsentManager(context).also { instance = it }
            }
        }

        // MD5 hex digest of the device id, used as the UMP test device id
        fun hash(value: String): String {
            val digest = MessageDigest.getInstance("MD5").digest(value.toByteArray())
            // Each of the 16 digest bytes becomes two uppercase hex digits, giving 32 characters.
            return digest.joinToString("") { "%02X".format(it) }
        }
    }
}
