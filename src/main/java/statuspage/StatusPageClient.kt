/*
 * Builds the HTTP stack for a status page service: a Moshi converter, an OkHttp client with
 * optional body logging, and a Retrofit instance whose calls run on the RxJava io scheduler.
 * createApi creates the service interface from that Retrofit instance, and createRepository wraps
 * a given api in a StatusPageRepository.
 */
package statuspage

import com.dormeria.lib.incidents.dagger.InstantJsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import statusapi.StatusPageApi
import statusdata.StatusPageRepository
import statusdata.StatusRepository

internal class StatusPageClient(private val debug: Boolean) {

    /**
     * KotlinJsonAdapterFactory is added last, so the Instant adapter and Moshi's built-in adapters
     * are tried before reflection.
     */
    private val retrofit =
        Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .add(InstantJsonAdapter())
            .build()

    private val callAdapterFactory = MoshiConverterFactory.create(retrofit)
    private val httpClient = OkHttpClient.Builder()
        .apply {
            // When debug is set, full request and response bodies are logged.
            if (debug) {
                val httpLoggingInterceptor = HttpLoggingInterceptor()
                httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
                addInterceptor(httpLoggingInterceptor)
            }
        }
        .build()

    /**
     * The base URL comes from the statuspage.baseUrl system property and falls back to the default
     * when that property is unset.
     */
    private val statusPageRetrofit =
        Retrofit.Builder()
            .baseUrl(System.getProperty("statuspage.baseUrl", "https://status.example/"))
            .client(httpClient)
            .addConverterFactory(callAdapterFactory)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()

    fun createRepository(api: StatusPageApi): StatusRepository = StatusPageRepository("STATUSPAGE_PAGE_ID", api)

    fun createApi(): StatusPageApi {
        return statusPageRetrofit.create(StatusPageApi::class.java)
    }
}
