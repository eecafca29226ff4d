package apiclient

import api.ApiService
import api.IokiService
import com.dormeria.lib.incidents.dagger.InstantJsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.time.Duration

/** Builds the backend client. */
object ServiceFactory {

    /**
     * Each request carries [requestHeaders] and, when the user has one, the access token. The
     * [interceptors] run after those are set; [logMessage] receives a line per request and
     * response. Each response from the server updates the clock offset in [timeOffsetProvider].
     */
    fun create(
        baseUrl: String,
        requestHeaders: RequestHeaders,
        accessTokenProvider: AccessTokenProvider,
        interceptors: Set<Interceptor>,
        timeOffsetProvider: TimeOffsetProvider,
        logMessage: (String) -> Unit,
    ): ApiService {
        val client = OkHttpClient.Builder()
            .addInterceptor(headersInterceptor(requestHeaders, accessTokenProvider))
            .apply { interceptors.forEach { addInterceptor(it) } }
            .addInterceptor(HttpLoggingInterceptor { logMessage(it) }.apply { level = HttpLoggingInterceptor.Level.BASIC })
            .addNetworkInterceptor(timeOffsetInterceptor(timeOffsetProvider))
            .build()
        val moshi = Moshi.Builder()
            .add(InstantJsonAdapter())
            .addLast(KotlinJsonAdapterFactory())
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(ApiResultCallAdapterFactory(moshi))
            // Null fields are sent as null, not left out.
            .addConverterFactory(MoshiConverterFactory.create(moshi).withNullSerialization())
            .build()
        return ApiClient(retrofit.create(IokiService::class.java))
    }

    private fun headersInterceptor(headers: RequestHeaders, accessTokenProvider: AccessTokenProvider) =
        Interceptor { chain ->
            val request = chain.request().newBuilder()
                .header("X-Api-Version", headers.apiVersion)
                .header("X-Client-Identifier", headers.clientIdentifier)
                .header("X-Client-Secret", headers.clientSecret)
                .header("X-Client-Version", headers.clientVersion)
                .header("X-Request-Id", headers.xRequestId)
                .header("Accept-Language", headers.acceptLanguage)
            accessTokenProvider.accessToken()?.let { request.header("Authorization", "Bearer $it") }
            chain.proceed(request.build())
        }

    /** Measures the offset from the response's Date header against the time it was received. */
    private fun timeOffsetInterceptor(timeOffsetProvider: TimeOffsetProvider) =
        Interceptor { chain ->
            chain.proceed(chain.request()).also { response ->
                response.headers.getDate("Date")?.let { serverTime ->
                    timeOffsetProvider.update(Duration.ofMillis(serverTime.time - response.receivedResponseAtMillis))
                }
            }
        }
}
