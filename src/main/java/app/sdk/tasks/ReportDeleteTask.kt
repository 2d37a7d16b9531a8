/*
 * Callable that removes one saved report package from the reports repository. It passes the
 * package and an _id filter built from the package's id.
 */
package app.sdk.tasks

import analytics.packages.PackagesModel
import analytics.storage.query.ParamOperator
import analytics.storage.query.ParamValue
import com.eltenix.analytics.internal.services.ReportService
import com.eltenix.analytics.internal.storage.EventParam

internal class ReportDeleteTask(
    private val reportService: ReportService,
    private val packagesModel: PackagesModel
) : () -> Unit {
    override fun invoke() {
        // With JEST_ONE the filter reads _id=?, bound to packagesModel.id.
        reportService.reportsRepository.delete(
            listOf(packagesModel),
            listOf(EventParam("_id", ParamValue.LongParamValue(packagesModel.id))),
            ParamOperator.JEST_ONE
        )
    }
}
