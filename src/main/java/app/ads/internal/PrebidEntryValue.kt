/*
 * Plain value holding a bidder name, a price and a size.
 */
package app.ads.internal

data class PrebidEntryValue(val bidder: String, val price: Double, val width: Int, val height: Int)
