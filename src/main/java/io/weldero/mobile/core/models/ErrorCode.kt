package io.weldero.mobile.core.models

enum class ErrorCode {
    LOADED_ERROR, SHOW_ERROR, REJECT_BY_FREQUENCY, NO_VIEW_TO_ATTACH;

    /**
     * Config ids of the ads rejected so far, attached when the error is reported.
     */
    var rejectList: List<String> = emptyList()
}
