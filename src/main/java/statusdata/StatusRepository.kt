package statusdata

import io.reactivex.rxjava3.core.Single
import statusapi.ApiIncident
import statusapi.StatusPageApi

/** The incidents that currently affect the service. */
interface StatusRepository {

    fun incidents(): Single<List<ApiIncident>>
}

/** Reads the incidents of the status page with [pageId]. */
class StatusPageRepository(
    private val pageId: String,
    private val api: StatusPageApi,
) : StatusRepository {

    override fun incidents(): Single<List<ApiIncident>> = api.unresolvedIncidents(pageId)
}
