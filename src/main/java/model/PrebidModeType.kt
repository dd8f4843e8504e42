/*
 * For registerAdUnit, Icon requests image type 1, while Main and Custom both request type 3.
 */
package model

enum class PrebidModeType {
    Icon, Main, Custom
}
