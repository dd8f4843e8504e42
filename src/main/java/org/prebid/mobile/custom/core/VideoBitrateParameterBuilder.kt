/*
 * Sets the minimum and maximum bitrate on each video impression of the request from three limits.
 * These are a capacity value from ScreenUtils, a limit from the ad or screen height, and a device
 * tier from CPU cores and heap size. Each video is replaced by a VideoORTB26 copy so that the
 * request also carries companion types. The builder does nothing without a context, and it reads
 * the ad size through CustomBidRequester.getConfiguration.
 */
package org.prebid.mobile.custom.core

import android.content.Context
import bitrate.DeviceTier
import bitrate.ScreenUtils
import io.weldero.mobile.core.utils.LogUtils
import org.prebid.mobile.AdSize
import org.prebid.mobile.api.rendering.models.openrtb.bidRequests.VideoORTB26
import org.prebid.mobile.rendering.networking.parameters.AdRequestInput
import org.prebid.mobile.rendering.networking.parameters.ParameterBuilder

class VideoBitrateParameterBuilder(val context: Context?, val bidRequester: CustomBidRequester): ParameterBuilder() {

    override fun appendBuilderParameters(input: AdRequestInput?) {
        if (context == null) return
        val capacityMax = ScreenUtils.getCapacity(context)
        val cpuCores = Runtime.getRuntime().availableProcessors()
        // maxMemory is the JVM heap limit in bytes, converted here to MB; it is not the device's
        // total RAM.
        val ramMb = Runtime.getRuntime().maxMemory() / (1024 * 1024)


        val deviceTier = when {
            // For example, 8 cores with 3072 MB give HIGH, 6 cores with 3072 MB give MID, and 4
            // cores give LOW whatever the memory.
            cpuCores > 4 && ramMb > 1024 -> if (cpuCores > 6 && ramMb > 2048) DeviceTier.HIGH else DeviceTier.MID
            else -> DeviceTier.LOW
        }

        val adSize = CustomBidRequester.getConfiguration(bidRequester)?.videoParameters?.adSize
            ?.let { AdSize(it.width, it.height) } ?: run {
            // Used only when no video ad size is configured; the full display size in pixels is
            // then used, so a portrait phone usually falls into the top height bucket.
            val displayMetrics = context!!.resources.displayMetrics
            AdSize(displayMetrics.widthPixels, displayMetrics.heightPixels)
        }
        LogUtils.d("adSize : $adSize")
        val screenHeight = adSize.height
        val resolutionMax = when {
            screenHeight <= 240 -> 400
            screenHeight <= 360 -> 800
            screenHeight <= 480 -> 1200
            screenHeight <= 720 -> 2500
            else -> 5000
        }
        val deviceMax = when (deviceTier) {
            DeviceTier.LOW -> 1200
            DeviceTier.MID -> 2500
            DeviceTier.HIGH -> 5000
        }
        // Bitrate is capped by the lowest of capacity, resolution and device tier limits
        val finalMaxBitrate = listOf(capacityMax, resolutionMax, deviceMax).min()
        // For example, limits of 3000, 2500 and 5000 give a max of 2500 and a min of 500; a max of
        // 600 gives 120, which is raised to the 150 floor.
        val finalMinBitrate = (finalMaxBitrate * 0.2f).toInt().coerceAtLeast(150)
        val list = input!!.bidRequest.imp
        LogUtils.d("list : $list")
        if (list != null && list.isNotEmpty()) {
            for (imp in list) {
                val originalVideo = imp?.video
                if (originalVideo != null) {
                    // Only the fields set below are copied from the original video, and the two
                    // bitrates are added.
                    val newVideo = VideoORTB26().apply {
                        api = originalVideo.api
                        mimes = originalVideo.mimes
                        protocols = originalVideo.protocols
                        w = originalVideo.w
                        h = originalVideo.h
                        linearity = originalVideo.linearity
                        placement = originalVideo.placement
                        playbackmethod = originalVideo.playbackmethod
                        minbitrate = finalMinBitrate
                        maxbitrate = finalMaxBitrate
                    }
                    imp.video = newVideo
                }
            }
        }
    }
}
