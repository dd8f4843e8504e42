/*
 * Ad servers that can sit in front of Prebid; PrebidConfig defaults to NO_AD_SERVER.
 */
package model

enum class AdServerType {
    MAX, ADMOB, GAM_PREBID_RENDERING, NO_AD_SERVER
}
