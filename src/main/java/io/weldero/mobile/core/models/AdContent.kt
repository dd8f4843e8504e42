/*
 * Ad content: a format string, a type string and its AdData.
 */
package io.weldero.mobile.core.models

data class AdContent(val format: String, val type: String, val data: AdData)
