/*
 * Checks Moshi's generated adapters for the API models, using a Moshi built with an Instant
 * adapter and the reflective Kotlin factory last. Each model must round-trip unchanged and be
 * served by a generated adapter. Missing or null required fields must fail with Moshi's message,
 * while nullable fields may be absent and unknown keys are ignored.
 */
package com.dormeria.lib.api.v1.models

import com.dormeria.lib.incidents.dagger.InstantJsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Instant

/** The five generated Moshi adapters, found by Moshi as the backend client builds it (nulls written). */
class JsonAdaptersTest {

    /**
     * KotlinJsonAdapterFactory is added last, so it only covers types without a generated adapter;
     * the toString checks below confirm which adapter was picked.
     */
    private val moshi = Moshi.Builder().add(InstantJsonAdapter()).addLast(KotlinJsonAdapterFactory()).build()

    /**
     * serializeNulls makes null properties appear in the JSON as null rather than being left out.
     */
    private fun <T> adapter(type: Class<T>) = moshi.adapter(type).serializeNulls()

    private val location = ApiRideInquiryRequest.Location(
        52.5, 13.4, "Main station", null, null, "10115", "Berlin", null, "DE", Instant.parse("2024-05-01T10:00:00Z"), null,
    )

    @Test
    fun modelsRoundTripThroughTheirGeneratedAdapters() {
        val token = ApiRequestTokenRequest("+491512345678", "1234")
        val models = listOf(
            token,
            ApiRequestTokenResponse("token-id", "access_token", "secret", "user-1"),
            ApiRideInquiryRequest("product-1", location, location.copy(time = null), listOf(ApiPassengerSelectionRequest("adult", 2))),
            location,
        )
        for (model in models) {
            val adapter = adapter(model.javaClass)
            // The adapter's own text is the failure message, so a reflective adapter that slipped
            // in is named in the failure.
            assertTrue("$adapter", adapter.toString().startsWith("GeneratedJsonAdapter("))
            assertEquals(model, adapter.fromJson(adapter.toJson(model)))
        }
        assertEquals("""{"phone_number":"+491512345678","code":"1234"}""", adapter(ApiRequestTokenRequest::class.java).toJson(token))
        val locationJson = adapter(ApiRideInquiryRequest.Location::class.java).toJson(location)
        // The null street name is written out explicitly, and the Instant goes through
        // InstantJsonAdapter as an ISO-8601 string.
        assertTrue(locationJson, """"street_name":null""" in locationJson && """"time":"2024-05-01T10:00:00Z"""" in locationJson)
        val response = adapter(ApiRideInquiryResponse::class.java)
        assertTrue(response.toString().startsWith("GeneratedJsonAdapter("))
        // The unknown "extra" key is skipped, and the null entry in assistances stays null next to
        // a parsed Assistance.
        val parsed = response.fromJson("""{"availability":{},"constraints":{},"assistances":[null,{}],"extra":[1]}""")!!
        assertEquals(listOf(null, ApiRideInquiryResponse.Assistance::class.java), parsed.assistances.map { it?.javaClass })
    }

    @Test
    fun requiredFieldsMustBePresentAndNotNullWhileNullableOnesMayBeLeftOut() {
        // Each key pairs a model class with its JSON, and the value is the start of the expected
        // message. The keys differ by their JSON, so none is overwritten.
        val refused = mapOf(
            ApiRequestTokenRequest::class.java to """{"phone_number":"+491512345678"}""" to "Required value 'code' missing",
            ApiRequestTokenRequest::class.java to """{"phone_number":null,"code":"1"}""" to "Non-null value 'phoneNumber' (JSON name 'phone_number') was null",
            ApiRequestTokenResponse::class.java to """{"id":"a","type":"b","token":"c"}""" to "Required value 'userId' (JSON name 'user_id') missing",
            ApiRideInquiryRequest::class.java to """{"product_id":"p","origin":null,"destination":{}}""" to "Non-null value 'origin' was null",
            ApiRideInquiryResponse::class.java to """{"availability":{},"constraints":{},"assistances":null}""" to "Non-null value 'assistances' was null",
            ApiRideInquiryResponse::class.java to """{"availability":{},"assistances":[]}""" to "Required value 'constraints' missing",
        )
        for ((typeAndJson, message) in refused) {
            val error = assertThrows(JsonDataException::class.java) { adapter(typeAndJson.first).fromJson(typeAndJson.second) }
            // Only the start of the message is compared, since Moshi appends the JSON path after
            // it.
            assertTrue("${error.message}", error.message!!.startsWith(message))
        }
        // Empty objects parse into a location of all nulls, a null time counts the same as a
        // missing one, the unknown key is ignored, and the missing passenger list becomes null.
        val request = adapter(ApiRideInquiryRequest::class.java).fromJson("""{"product_id":"p","origin":{},"destination":{"time":null},"unknown":{"a":1}}""")
        val empty = ApiRideInquiryRequest.Location(null, null, null, null, null, null, null, null, null, null, null)
        assertEquals(ApiRideInquiryRequest("p", empty, empty, null), request)
    }
}
