/*
 * Extends the base video impression so that its JSON also carries a companiontype array built from
 * companionTypes. The array is added after all of the base fields.
 */
package org.prebid.mobile.api.rendering.models.openrtb.bidRequests

import org.json.JSONArray
import org.json.JSONObject
import org.prebid.mobile.rendering.models.openrtb.bidRequests.imps.Video

class VideoORTB26: Video() {
    val companionTypes = intArrayOf(1, 2)

    override fun getJsonObject(): JSONObject? {
        // When the base object is null, null is returned and no companion types are added.
        val jsonObject = super.getJsonObject() ?: return null // Get base Video fields
        val companionArray = JSONArray()
        for (type in companionTypes) {
            companionArray.put(type)
        }
        jsonObject.put("companiontype", companionArray)
        return jsonObject
    }

}
