/*
 * One native image that registerAdUnit asks for, with its minimum width and height.
 */
package model

data class PrebidMode(val type: PrebidModeType, val minWidth: Int, val minHeight: Int)
