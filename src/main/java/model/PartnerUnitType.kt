/*
 * Kinds of partner unit that an AdConfig names in partnerUnitType.
 */
package model

enum class PartnerUnitType {
    Direct, VAST, Prebid, ORTB
}
