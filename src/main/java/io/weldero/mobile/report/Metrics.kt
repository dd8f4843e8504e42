/*
 * Metric names that impression reports carry, such as Click or Est_Earning.
 */
package io.weldero.mobile.report

enum class Metrics {
    Pa_Requests, Pa_Inventories, Prebid_Request, Impression, Viewability, Click, Est_Earning,
    Loader_Error, Show_Error, Cap_Reached
}
