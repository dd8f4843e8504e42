/*
 * An ad video's url, format and VAST content, none of them null.
 */
package io.weldero.mobile.core.models

data class VideoData(val url: String, val format: String, val vastContent: String)
