package org.prebid.mobile.api.rendering.networking.parameters

import android.content.Context
import org.prebid.mobile.rendering.networking.parameters.AdRequestInput
import org.prebid.mobile.rendering.networking.parameters.ParameterBuilder
import org.prebid.mobile.rendering.sdk.PrebidContextHolder

/**
 * Writes the consent that the app's consent form saved (the IAB TCF keys in the app's default
 * preferences) into the bid request: regs.ext.gdpr and user.ext.consent.
 */
class CustomUserConsentParameterBuilder : ParameterBuilder() {

    override fun appendBuilderParameters(input: AdRequestInput?) {
        val context = PrebidContextHolder.getContext() ?: return
        val bidRequest = input?.bidRequest ?: return
        val prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        if (prefs.contains("IABTCF_gdprApplies")) {
            bidRequest.regs.ext.put("gdpr", prefs.getInt("IABTCF_gdprApplies", 0))
        }
        prefs.getString("IABTCF_TCString", null)?.let { bidRequest.user.ext.put("consent", it) }
    }
}
