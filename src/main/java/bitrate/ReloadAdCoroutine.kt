package bitrate

/**
 * Device tiers that pick the highest video bitrate a device is offered.
 */
enum class ReloadAdCoroutine {
    HIGH, MID, LOW
}
