/*
 * Assets of one ad; only video and closeTime are nullable, every other field is non-null.
 */
package io.weldero.mobile.core.models

data class AdData(
    val title: String,
    val body: String,
    val icon: String,
    val video: VideoData?,
    val image: String,
    val cta: String,
    val closeTime: Long?,
    val logo: String,
    val infoUrl: String,
    val html: String,
    val isTestAd: Boolean
)
