/*
 * Impression kinds, All included, for AdConfig's nullable impType.
 */
package io.weldero.mobile.core.models

enum class ORTBImpType {
    All, Banner, Video, Native
}
