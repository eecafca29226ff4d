package statusapi

import com.squareup.moshi.Json
import io.reactivex.rxjava3.core.Single
import java.time.Instant
import retrofit2.http.GET
import retrofit2.http.Path

/** The status page's REST API: the incidents of a page that are not resolved yet. */
interface StatusPageApi {

    @GET("v1/pages/{pageId}/incidents/unresolved")
    fun unresolvedIncidents(@Path("pageId") pageId: String): Single<List<ApiIncident>>
}

/** An incident as the status page reports it. */
data class ApiIncident(
    val id: String,
    val name: String,
    val status: String,
    @Json(name = "created_at") val createdAt: Instant?,
)
