/*
 * Pairs a partner unit id with its bidder code for PrebidConfig.
 */
package io.weldero.mobile.core.models

data class PrebidPartnerUnit(val partnerUnitId: String, val bidderCode: String)
