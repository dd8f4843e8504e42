/*
 * Prebid media kinds; Other, the default, bids for both banner and video.
 */
package model

enum class PrebidMediaType {
    Banner, Video, Image, Other
}
