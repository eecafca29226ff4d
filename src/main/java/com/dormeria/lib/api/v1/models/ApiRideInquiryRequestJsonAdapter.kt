/*
 * Serializes ApiRideInquiryRequest as a JSON object holding product_id, origin and destination
 * plus an optional passengers array. The two locations go through one Location adapter obtained
 * from Moshi, and the passenger list goes through a parameterized List adapter. When reading,
 * product_id, origin and destination must be present and non-null. Passengers stays null both when
 * its key is absent and when it holds JSON null. Writing walks the four names in a fixed order.
 */
package com.dormeria.lib.api.v1.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/** [JsonAdapter] implementation for [ApiRideInquiryRequest] */
@Suppress("CanBeParameter")
internal class ApiRideInquiryRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ApiRideInquiryRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("product_id", "origin", "destination", "passengers")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "productId")

    /**
     * origin and destination share this single adapter for the nested Location type.
     */
    private val locationAdapter: JsonAdapter<ApiRideInquiryRequest.Location> =
        moshi.adapter(ApiRideInquiryRequest.Location::class.java, emptySet(), "origin")

    /**
     * Types.newParameterizedType builds the List<ApiPassengerSelectionRequest> type at runtime,
     * because a Class literal alone cannot carry the element type.
     */
    private val passengersAdapter: JsonAdapter<List<ApiPassengerSelectionRequest>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ApiPassengerSelectionRequest::class.java),
            emptySet(),
            "passengers",
        )

    override fun toJson(writer: JsonWriter, value: ApiRideInquiryRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("product_id")
        stringAdapter.toJson(writer, value.productId)
        writer.name("origin")
        locationAdapter.toJson(writer, value.origin)
        writer.name("destination")
        locationAdapter.toJson(writer, value.destination)
        writer.name("passengers")
        // passengers goes to its adapter without a null check, matching its optional treatment in
        // fromJson.
        passengersAdapter.toJson(writer, value.passengers)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ApiRideInquiryRequest {
        var productId: String? = null
        var origin: ApiRideInquiryRequest.Location? = null
        var destination: ApiRideInquiryRequest.Location? = null
        var passengers: List<ApiPassengerSelectionRequest>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> productId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "productId",
                    "product_id",
                    reader,
                )
                1 -> origin = locationAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "origin",
                    "origin",
                    reader,
                )
                2 -> destination = locationAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "destination",
                    "destination",
                    reader,
                )
                // There is no null check here, so an explicit JSON null for passengers is accepted
                // and leaves the variable null, the same result as an absent key.
                3 -> passengers = passengersAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Given valid origin and destination objects, a body with only product_id, origin and
        // destination yields a request whose passengers is null. Leaving out origin instead throws
        // a missing-property error.
        return ApiRideInquiryRequest(
            productId ?: throw Util.missingProperty("productId", "product_id", reader),
            origin ?: throw Util.missingProperty("origin", "origin", reader),
            destination ?: throw Util.missingProperty("destination", "destination", reader),
            passengers,
        )
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ApiRideInquiryRequest)"
    }
}
