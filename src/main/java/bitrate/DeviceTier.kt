package bitrate

/**
 * Device tiers that pick the highest video bitrate a device is offered.
 */
enum class DeviceTier {
    HIGH, MID, LOW
}
