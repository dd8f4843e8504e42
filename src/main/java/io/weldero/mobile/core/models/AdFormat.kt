/*
 * Ad formats; AdConfig uses them for adFormat and partnerUnitFormat.
 */
package io.weldero.mobile.core.models

enum class AdFormat {
    Banner, Interstitial, Rewarded, App_Open, Native, Video, OfferWall, Custom
}
