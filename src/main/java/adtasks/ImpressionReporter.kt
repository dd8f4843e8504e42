package adtasks

import cache.CacheEntry
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import java.util.Collections

/**
 * Records every report the ads send, in order, where the app can read them.
 */
object ImpressionReporter {

    data class Report(
        val metric: Metrics,
        val partnerId: String?,
        val adUnit: String?,
        val configId: String?,
        val earning: Earning? = null
    )

    val reports: MutableList<Report> = Collections.synchronizedList(mutableListOf())

    fun report(metric: Metrics, partnerId: String?, adUnit: String?, configId: String?, earning: Earning?) {
        val report = Report(metric, partnerId, adUnit, configId, earning)
        reports.add(report)
        LogUtils.log("report $report")
    }

    /**
     * Sent when a show fills the impression window of an ad config.
     */
    fun reportCapReached(adUnit: String, adConfigId: String, cache: CacheEntry) {
        LogUtils.log("cap reached ${cache.showCount}/${cache.maxShow} in ${cache.timeOut} ms")
        report(Metrics.Cap_Reached, null, adUnit, adConfigId, null)
    }
}
