package statuspage

import Ik.y_2
import Jk.h_2
import com.dormeria.lib.incidents.dagger.InstantJsonAdapter
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import statusapi.StatusPageApi
import statusdata.StatusPageRepository
import statusdata.StatusRepository
import ve.t_2

internal class StatusPageClient(private val debug: Boolean) {

    private val retrofit =
        t_2.a_2()
            .b(ue.a_2.a)
            .a(InstantJsonAdapter())
            .c()

    private val callAdapterFactory = Kk.a_2.f(retrofit)
    private val httpClient = OkHttpClient.Builder()
        .apply {
            // Full request and response bodies are logged only when debug is true; otherwise no
            // logging interceptor is added.
            if (debug) {
                val httpLoggingInterceptor = HttpLoggingInterceptor()
                httpLoggingInterceptor.c(HttpLoggingInterceptor.Level.BODY)
                a(httpLoggingInterceptor)
            }
        }
        .b()

    private val statusPageRetrofit =
        y_2.b_2()
            .c("https://status.example/")
            .g(httpClient)
            .b(callAdapterFactory)
            .a(h_2.d(li.a_2.b()))
            .e()

    /**
     * Every repository made here uses the same fixed page id; the api argument can come from
     * createApi().
     */
    fun createRepository(api: StatusPageApi): StatusRepository = StatusPageRepository("STATUSPAGE_PAGE_ID", api)

    fun createApi(): StatusPageApi {
        return statusPageRetrofit.b(StatusPageApi::class.java)
    }
}
