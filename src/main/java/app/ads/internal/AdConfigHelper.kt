/*
 * Gathers stateless helpers that turn ad configuration JSON into an AdConfig, along with string
 * serializers, format parsers and a device check. buildAdConfig first reads the raw fields and
 * normalizes times and limits. It then picks the ad server from prebidMethod and the unit type,
 * and swaps in the mediation unit, code and app key when MAX or AdMob fronts Prebid. Only after
 * that does it parse the Prebid config and the inline ad content. checkDevice writes
 * LogUtils.isAdminMode and isPubDevice, md5Hex reads the first and buildAdConfig the second, so
 * their output depends on whether the check has completed.
 */
package app.ads.internal

import android.content.Context
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BannerAdRequest
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.interfaces.IAdModel
import io.weldero.mobile.core.models.AdContent
import io.weldero.mobile.core.models.AdData
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.models.ORTBImpType
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.models.PrebidPartnerUnit
import io.weldero.mobile.core.models.VideoData
import io.weldero.mobile.core.utils.LogUtils
import cache.CacheEntry
import model.AdConfig
import model.AdServerType
import model.PartnerUnitType
import model.PrebidMediaType
import model.PrebidMode
import model.PrebidModeType
import network.DeviceCheckApi
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Helper object with device checks, string serializers, ad-format parsers and the [AdConfig] builder.
 */
internal object AdConfigHelper {

    // ── Cache-entry serialization helpers ──────────────────────────────────────────

    fun toSkipConfigParam(configId: String): String {
        // Produces one query parameter, and joinSkipConfigs joins these with '&', so the ids a and
        // b become skipConfigs[]=a&skipConfigs[]=b.
        return "skipConfigs[]=$configId"
    }

    /**
     * Fields are written in the order key, timeOut, maxShow, startTime, showCount, as-is with no
     * escaping.
     */
    fun formatConfigEntry(entry: Map.Entry<String, CacheEntry>): String {
        val (key, value) = entry
        // Each value is turned into text by joinToString, so key "k" with 3000, 2, 0, 1 becomes
        // "k,3000,2,0,1".
        return arrayOf(key, value.timeOut, value.maxShow, value.startTime, value.showCount)
            .joinToString(",")
    }

    fun List<String>.joinSkipConfigs(): String {
        return joinToString("&") { toSkipConfigParam(it) }
    }

    /**
     * Uses the same layout as formatConfigEntry, writing key, bidder, price, width and height
     * joined by commas.
     */
    fun formatPrebidEntry(entry: Map.Entry<String, PrebidEntryValue>): String {
        val (key, value) = entry
        return arrayOf(key, value.bidder, value.price, value.width, value.height)
            .joinToString(",")
    }

    fun Map<String, CacheEntry>.joinConfigEntries(): String {
        // Records are separated by ';' and fields by ',', so two entries give "a,...;b,..." in the
        // map's iteration order.
        return entries.joinToString(";") { formatConfigEntry(it) }
    }

    fun HashMap<String, PrebidEntryValue>.joinPrebidEntries(): String {
        // HashMap iteration order is unspecified, so the record order in the output can differ
        // from insertion order.
        return entries.joinToString(";") { formatPrebidEntry(it) }
    }

    // ── MD5 hashing ─────────────────────────────────────────────────────

    fun md5Hex(s: String): String {
        // In admin mode the plain input comes back instead of a hash, so the result depends on
        // checkDevice having already set the flag.
        if (LogUtils.isAdminMode) return s

        // When the MD5 algorithm is unavailable the result is an empty string rather than an
        // exception.
        return try {
            // Each digest byte is masked to 0..255 and padded to two hex digits, so byte -1
            // becomes "ff", 10 becomes "0a", and 16 bytes give 32 lowercase characters.
            MessageDigest.getInstance("MD5")
                .apply { update(s.toByteArray()) }
                .digest()
                .fold(StringBuffer()) { acc, b ->
                    acc.append(
                        Integer.toHexString(b.toInt() and 0xFF)
                            .padStart(2, '0')
                    )
                }
                .toString()
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }

    // ── Device check ────────────────────────────────────────────────────

    suspend fun checkDevice(context: Context, appKey: String) {
        val apiUrl = WeldeRoAd.Endpoints.checkDeviceUrl
        val uri = Uri.parse("content://com.google.android.gsf.gservices")
        val projection = arrayOf("android_id")
        // A null cursor skips the read below and sends a null id to the device check.
        val cursor: Cursor? = context.contentResolver.query(uri, null, null, projection, null)

        // use closes the cursor when the block ends, and the value is read only when a first row
        // exists and the cursor has at least two columns.
        val returnedGsfAndroidId = cursor?.use { c ->
            if (c.moveToFirst() && c.columnCount >= 2) {
                // The text is parsed as a decimal Long and rewritten in base 16, so "255" becomes
                // "ff", while non-numeric text yields null.
                c.getString(1)
                    ?.toLongOrNull()
                    ?.toString(16)          // Convert to hex string
            } else {
                null
            }
        }

        // A successful check copies adminMode and pubDevice into LogUtils, and any failure sets
        // both flags to false, which also affects md5Hex and the isTestAd marking in
        // buildAdConfig.
        DeviceCheckApi().checkDevice(apiUrl, returnedGsfAndroidId, appKey).apply {
            onSuccess {
                LogUtils.isAdminMode = it.adminMode
                LogUtils.isPubDevice = it.pubDevice
            }

            if (exceptionOrNull() != null) {
                LogUtils.isAdminMode = false
                LogUtils.isPubDevice = false
            }
        }
    }

    // ── Screen & geo helpers ────────────────────────────────────────────

    fun Context.isLargeScreen(): Boolean {
        // Masks the size bits of screenLayout and compares them, so large and xlarge layouts count
        // while small and normal do not.
        return (resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun getSavedCountry(): String {
        return try {
            val defaultCountry = Locale.getDefault().country
            // Returns the value saved under TAG_SAVE_GEO. It falls back to the default locale's
            // country when nothing is saved, when the stored value is null, or when reading
            // throws.
            PrefsHolder.sharedPreferences
                .getString("TAG_SAVE_GEO", defaultCountry)
                ?: Locale.getDefault().country
        } catch (e: Exception) {
            e.printStackTrace()
            Locale.getDefault().country
        }
    }

    fun loadAppLabel(context: Context): String {
        // loadLabel returns the application's label, falling back to the package name when no
        // label is set.
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }

    // ── Ad format parsers ───────────────────────────────────────────────

    fun String.parseAdFormat(): AdFormat {
        // Matching is case-sensitive except for VAST, where both spellings and "video" map to
        // Video; any other string, including "custom", becomes Custom.
        return when (this) {
            "banner" -> AdFormat.Banner
            "interstitial" -> AdFormat.Interstitial
            "rewarded" -> AdFormat.Rewarded
            "open" -> AdFormat.App_Open
            "native" -> AdFormat.Native
            "VAST",
            "vast",
            "video" -> AdFormat.Video

            "offerwall" -> AdFormat.OfferWall
            else -> AdFormat.Custom
        }
    }

    fun AdFormat.adFormatToString(): String {
        // Each listed format writes the string that parseAdFormat maps back to it, and Video
        // writes "video", so the VAST spellings are not kept; any unlisted format becomes
        // "custom".
        return when (this) {
            AdFormat.Interstitial -> "interstitial"
            AdFormat.Banner -> "banner"
            AdFormat.App_Open -> "open"
            AdFormat.Native -> "native"
            AdFormat.Rewarded -> "rewarded"
            AdFormat.Video -> "video"
            AdFormat.OfferWall -> "offerwall"
            else -> "custom"
        }
    }

    /**
     * Unknown or empty names fall back to Weldero.
     */
    fun String.parseNetType(): NetType {
        // Names are matched case-sensitively, so "Admob" falls back to Weldero.
        return when (this) {
            "unity" -> NetType.Unity
            "fan" -> NetType.Fan
            "outbrain" -> NetType.Outbrain
            "appodeal" -> NetType.Appodeal
            "max" -> NetType.MAX
            "admob" -> NetType.Admob
            "prebid" -> NetType.Prebid
            "yandex" -> NetType.Yandex
            "pangle" -> NetType.Pangle
            "mintegral" -> NetType.Mintegral
            "vungle" -> NetType.Vungle
            "ortb" -> NetType.ORTB
            "inmobi" -> NetType.InMobi
            else -> NetType.Weldero
        }
    }

    // ── Typed field extractors ──────────────────────────────────────────

    fun getNativeSizeType(request: AdRequest): NativeAdRequest.Type = with(request) {
        // Maps banner tags onto native size types of the same name, and getBannerTag does the
        // reverse; both return Small for unlisted values and other request types.
        when (this) {
            is NativeAdRequest -> sizeType
            is BannerAdRequest -> when (tag) {
                BannerAdRequest.AdTag.Medium -> NativeAdRequest.Type.Medium
                BannerAdRequest.AdTag.Big -> NativeAdRequest.Type.Big
                BannerAdRequest.AdTag.Full -> NativeAdRequest.Type.Full
                else -> NativeAdRequest.Type.Small
            }

            else -> NativeAdRequest.Type.Small
        }
    }

    fun getBannerTag(request: AdRequest): BannerAdRequest.AdTag = with(request) {
        // A null banner tag is treated as Small.
        when (this) {
            is BannerAdRequest -> tag ?: BannerAdRequest.AdTag.Small
            is NativeAdRequest -> when (sizeType) {
                NativeAdRequest.Type.Medium -> BannerAdRequest.AdTag.Medium
                NativeAdRequest.Type.Big -> BannerAdRequest.AdTag.Big
                NativeAdRequest.Type.Full -> BannerAdRequest.AdTag.Full
                else -> BannerAdRequest.AdTag.Small
            }

            else -> BannerAdRequest.AdTag.Small
        }
    }

    /**
     * Returns -1 for request types that lack the field, the same fallback that getBackgroundRes
     * uses.
     */
    fun getColorCta(request: AdRequest): Int = with(request) {
        when (this) {
            is BannerAdRequest -> colorCTA
            is NativeAdRequest -> colorCTA
            else -> -1
        }
    }

    fun getBackgroundRes(request: AdRequest): Int = with(request) {
        when (this) {
            is BannerAdRequest -> backgroundResource
            is NativeAdRequest -> backgroundResource
            else -> -1
        }
    }

    // ── AdConfig builder ────────────────────────────────────────────────

    fun buildAdConfig(
        config: JSONObject,
        iAdModel: IAdModel,
        testMode: Boolean,
    ): AdConfig {
        // Missing keys take defaults: unit type Direct, both formats Custom, partner Weldero, and
        // adCode falls back to the partner unit id.
        val partnerUnitTypeStr = config.optString("partnerUnitType", PartnerUnitType.Direct.name)
        val vastContent = config.optString("vastContent")
        val adContent = config.optString("adContent")
        val adFormat = config.optString("adFormat", AdFormat.Custom.adFormatToString())
        val configId = config.optString("configId", "")
        val partnerUnitFormat =
            config.optString("partnerUnitFormat", AdFormat.Custom.adFormatToString())
        // Non-positive impression caps collapse to -1, so 0 and -5 both give -1.
        val maxImpressionsPerUser = config.optLong("maxImpressionsPerUser", -1)
            .let { if (it <= 0) -1L else it }
        // This time and refreshTime arrive in seconds and are stored in milliseconds, so 30
        // becomes 30000; zero or negative values become -1.
        val maxImpressionTime = config.optLong("maxImpressionTime", -1)
            .let { if (it > 0) it * 1000 else -1L }
        val refreshTime = config.optLong("refreshTime", -1)
            .let { if (it > 0) it * 1000 else -1L }
        val partnerId = config.optString("partnerId", NetType.Weldero.partnerName())
        val partnerUnitId = config.optString("partnerUnitId", "")
        var maxLoadTime = config.optLong("maxLoadTime", -1L)
        val adCode = config.optString("adCode", partnerUnitId)
        val prebidConfig = config.optString("prebidConfig", "")
        val partnerUnits = config.optJSONArray("partnerUnits") ?: JSONArray()
        val appKeyId = config.optString("appKeyId", "")
        val nativeId = config.optString("nativeId")
        val adServerPartnerUnits = config.optJSONObject("adServerPartnerUnits")
        val impTypeArr = config.optJSONArray("impTypes")
        // Imp types are lowercased and then combined: ["Banner","VIDEO"] gives All, ["banner"]
        // gives Banner, ["video"] gives Video, and any other list, including an empty one, gives
        // Native. Without the key the value is null.
        val impTypeORTB = impTypeArr?.let { arr ->
            val types = mutableSetOf<String>()
            for (i in 0 until arr.length()) {
                types.add(arr.optString(i).lowercase())
            }
            when {
                types.contains("banner") && types.contains("video") -> ORTBImpType.All
                types.contains("banner") -> ORTBImpType.Banner
                types.contains("video") -> ORTBImpType.Video
                else -> ORTBImpType.Native
            }
        }
        // optString returns "" for a missing key, so these three values are null only when
        // adServerPartnerUnits itself is absent, and only then do the ?: fallbacks below apply.
        val partnerUnitMediation: String? =
            adServerPartnerUnits?.optString("partnerUnitId")
        val partnerCodeMediation: String? =
            adServerPartnerUnits?.optString("partnerUnitIdBidderCode")
        val partnerAppKeyMediation: String? =
            adServerPartnerUnits?.optString("appKeyId")
        val prebidMethod = config.optString("prebidMethod")
        // Every branch below overwrites this initial value, and an empty or unknown prebidMethod
        // means NO_AD_SERVER.
        var adServerNetType = AdServerType.GAM_PREBID_RENDERING
        when (prebidMethod) {
            "applovin_max" -> adServerNetType = AdServerType.MAX
            "admob" -> adServerNetType = AdServerType.ADMOB
            "gam_prebid_rendered" -> adServerNetType =
                AdServerType.GAM_PREBID_RENDERING

            else -> adServerNetType = AdServerType.NO_AD_SERVER
        }
        // The comparison ignores case, so "prebid" and "PREBID" both match; unknown strings become
        // Direct.
        var partnerUnitType = when {
            partnerUnitTypeStr.lowercase(Locale.ROOT) ==
                    PartnerUnitType.VAST.name.lowercase(Locale.ROOT) -> PartnerUnitType.VAST

            partnerUnitTypeStr.lowercase(Locale.ROOT) ==
                    PartnerUnitType.Prebid.name.lowercase(Locale.ROOT) -> PartnerUnitType.Prebid

            partnerUnitTypeStr.lowercase(Locale.ROOT) ==
                    PartnerUnitType.ORTB.name.lowercase(Locale.ROOT) -> PartnerUnitType.ORTB

            else -> PartnerUnitType.Direct
        }

        // This is true only for a MAX or AdMob ad server with a Prebid unit. For example,
        // prebidMethod "admob" with partnerUnitType "prebid" makes partnerNetType Admob, and the
        // unit type is changed to Direct below.
        val isIntegrateAdServer = ((adServerNetType == AdServerType.MAX
                || adServerNetType == AdServerType.ADMOB)
                && partnerUnitType == PartnerUnitType.Prebid)

        val partnerNetType =
            if (adServerNetType == AdServerType.MAX
                && partnerUnitType == PartnerUnitType.Prebid
            ) NetType.MAX
            else if (adServerNetType == AdServerType.ADMOB
                && partnerUnitType == PartnerUnitType.Prebid
            ) NetType.Admob
            else {
                partnerId.parseNetType()
            }

        // With an ad server in front of Prebid the ad server's units are loaded directly
        val resolvedPartnerUnitId =
            if (isIntegrateAdServer) partnerUnitMediation ?: partnerUnitId else partnerUnitId
        // The unit type is reassigned only after isIntegrateAdServer has been computed, so the
        // returned config reports Direct while the flag keeps its Prebid-based value.
        if (isIntegrateAdServer) {
            partnerUnitType = PartnerUnitType.Direct
        }
        val resolvedAdCode = if (isIntegrateAdServer) partnerCodeMediation ?: adCode else adCode
        val resolvedAppKeyId =
            if (isIntegrateAdServer) partnerAppKeyMediation ?: appKeyId else appKeyId

        val partnerUnitsParse = arrayListOf<PrebidPartnerUnit>()
        // getJSONObject throws if an element is not an object, which ends the whole build with
        // that exception.
        for (i in 0 until partnerUnits.length()) {
            val itPartnerUnits = partnerUnits.getJSONObject(i)
            val partnerUnitIdPrebid = itPartnerUnits.optString("partnerUnitId", "")
            val bidderCode = itPartnerUnits.optString("bidderCode", "")
            partnerUnitsParse.add(
                PrebidPartnerUnit(
                    partnerUnitIdPrebid,
                    bidderCode
                )
            )
        }
        // A non-empty prebidConfig must be valid JSON or JSONObject throws. An empty string yields
        // a PrebidConfig that holds only the parsed partner units.
        val result = if (prebidConfig.isNotEmpty()) {
            val json = JSONObject(prebidConfig)
            val title: Int = json.optInt("title")
            val description: Int = json.optInt("description")
            val sponsoredText: Boolean = json.optBoolean("sponsored", true)
            val ctaText: Boolean = json.optBoolean("cta", true)
            val modes = json.optJSONArray("mode") ?: JSONArray()
            val modeList = arrayListOf<PrebidMode>()
            for (i in 0 until modes.length()) {
                val jsonObjectModes = modes.getJSONObject(i)
                // Mode type 1 maps to Icon and 3 to Main. A missing type defaults to 500, which,
                // like any other value, becomes Custom.
                val type = jsonObjectModes.optInt("type", 500)
                val minWidth = jsonObjectModes.optInt("minWidth", 0)
                val minHeight = jsonObjectModes.optInt("minHeight", 0)
                modeList.add(
                    PrebidMode(
                        when (type) {
                            1 -> PrebidModeType.Icon
                            3 -> PrebidModeType.Main
                            else -> PrebidModeType.Custom
                        }, minWidth, minHeight
                    )
                )
            }
            // valueOf needs the exact constant name, so an empty or unmatched string throws and
            // falls back to Other.
            val media = try {
                val mediaStr = json.optString("media", "")
                PrebidMediaType.valueOf(mediaStr)
            } catch (e: Exception) {
                PrebidMediaType.Other
            }
            val typePrebidStr = json.optString("typePrebid", "")
            // Unlike media, typePrebid is matched against lowercase names, and "html" is treated
            // as Banner.
            val typePrebid = when (typePrebidStr) {
                "banner", "html" -> PrebidMediaType.Banner
                "video" -> PrebidMediaType.Video
                "image" -> PrebidMediaType.Image
                else -> PrebidMediaType.Other
            }
            LogUtils.d("result $partnerUnitsParse")
            LogUtils.d("typePrebid $typePrebid")
            PrebidConfig(
                title,
                description,
                sponsoredText,
                ctaText,
                media,
                typePrebid,
                partnerUnitsParse,
                modeList
            )
        } else PrebidConfig(partnerUnitsList = partnerUnitsParse)

        // With an integrated ad server the top-level fields carry the mediation ids, so the
        // original partnerUnitId, appKeyId and adCode are kept here. Otherwise the mediation
        // values go here, and they are null when adServerPartnerUnits is absent.
        val resolvedPrebidConfig = result.copy(
            partnerUnitId = if (isIntegrateAdServer) partnerUnitId else adServerPartnerUnits?.optString(
                "partnerUnitId"
            ),
            nativeId = nativeId,
            prebidMethod = adServerNetType,
            appKeyId = if (isIntegrateAdServer) appKeyId else partnerAppKeyMediation,
            partnerUnitIdBidderCode = if (isIntegrateAdServer) adCode else partnerCodeMediation
        )
        val adFormatParse = adFormat.parseAdFormat()
        val formatPartnerUnits = partnerUnitFormat.parseAdFormat()

        // Non-positive load times take per-format defaults in milliseconds: 8000 for Interstitial
        // and Native, 10000 for Rewarded, and 5000 otherwise. For example, a Banner without
        // maxLoadTime gets 5000.
        if (maxLoadTime <= 0) {
            maxLoadTime = when (adFormatParse) {
                AdFormat.Interstitial,
                AdFormat.Native -> 8_000L

                AdFormat.Rewarded -> 10_000L
                else -> 5_000L
            }
        }

        // An absent or empty adContent (optString yields "") parses as no content.
        val jsonAdContent = JSONObject(adContent.ifEmpty { "{}" })
        // Inline content is built only when format, type and data are all present. Inside data,
        // title, body, icon, logo and url are required and throw if missing, while image, cta and
        // html default to empty strings.
        val adContentParse = if (jsonAdContent.has("format")
            && jsonAdContent.has("type")
            && jsonAdContent.has("data")
        ) {
            val format = jsonAdContent.getString("format")
            val type = jsonAdContent.getString("type")
            val jsonObject = jsonAdContent.getJSONObject("data")
            val isTestAd = jsonAdContent.optBoolean("isTestAd", false)
            val title = jsonObject.getString("title")
            val body = jsonObject.getString("body")
            val icon = jsonObject.getString("icon")
            val video = jsonObject.optJSONObject("video")
            // A video object must contain url, format and vastContent, or getString throws.
            val videoData = video?.let {
                VideoData(
                    url = it.getString("url"), format = it.getString("format"),
                    vastContent = it.getString("vastContent")
                )
            }
            val image = jsonObject.optString("image")
            val cta = jsonObject.optString("cta")
            // closeTime stays null when the key is absent, instead of defaulting to 0.
            val closeTime = jsonObject.takeIf {
                it.has("closeTime")
            }?.optLong("closeTime")
            val logo = jsonObject.getString("logo")
            val infoUrl = jsonObject.getString("url")
            val html = jsonObject.optString("html")
            // When checkDevice has flagged a publisher device, every parsed ad is marked as a test
            // ad whatever isTestAd says.
            val adData = AdData(
                title = title,
                body = body,
                icon = icon,
                video = videoData,
                image = image,
                cta = cta,
                closeTime = closeTime,
                logo = logo,
                infoUrl = infoUrl,
                html = html,
                isTestAd = LogUtils.isPubDevice || isTestAd
            )
            AdContent(
                format = format,
                type = type,
                data = adData
            )
        } else null

        // The arguments are positional, so their order must match the AdConfig constructor;
        // testMode and iAdModel pass through unchanged.
        return AdConfig(
            partnerNetType,
            adFormatParse,
            formatPartnerUnits,
            resolvedPartnerUnitId,
            resolvedAdCode,
            resolvedAppKeyId,
            refreshTime,
            maxImpressionTime,
            maxImpressionsPerUser,
            maxLoadTime,
            configId,
            testMode,
            iAdModel,
            adContentParse,
            partnerUnitType,
            vastContent,
            resolvedPrebidConfig,
            impTypeORTB
        )
    }
}
