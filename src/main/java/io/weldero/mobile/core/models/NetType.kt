package io.weldero.mobile.core.models

enum class NetType {
    Weldero, Unity, Fan, Outbrain, Appodeal, MAX, Admob, Prebid, Yandex, Pangle, Mintegral, Vungle,
    ORTB, InMobi;

    /**
     * The name used in ad configs, the inverse of AdConfigHelper.parseNetType.
     */
    fun partnerName(): String = name.lowercase()
}
