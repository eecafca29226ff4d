/*
 * Converts ApiRideInquiryResponse to and from a JSON object of three required members: an
 * availability object, a constraints object and an assistances array. Each member has its own
 * Moshi-supplied adapter, so this class only routes keys to them. fromJson skips unknown keys and
 * rejects an explicit null or a missing key for any of the three. It builds the response once the
 * object closes. toJson throws on a null root value and writes the three keys in a fixed order.
 */
package com.dormeria.lib.api.v1.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/** [JsonAdapter] implementation for [ApiRideInquiryResponse] */
@Suppress("CanBeParameter")
internal class ApiRideInquiryResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ApiRideInquiryResponse>() {

    /**
     * Index 0 is availability, 1 is constraints and 2 is assistances, and the when in fromJson
     * matches these numbers.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("availability", "constraints", "assistances")

    private val availabilityAdapter: JsonAdapter<ApiRideInquiryResponse.Availability> =
        moshi.adapter(ApiRideInquiryResponse.Availability::class.java, emptySet(), "availability")

    private val constraintsAdapter: JsonAdapter<ApiRideInquiryResponse.Constraints> =
        moshi.adapter(ApiRideInquiryResponse.Constraints::class.java, emptySet(), "constraints")

    /**
     * The element type is declared nullable, so the list itself is required but callers must
     * expect null entries inside it.
     */
    private val assistancesAdapter: JsonAdapter<List<ApiRideInquiryResponse.Assistance?>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ApiRideInquiryResponse.Assistance::class.java),
            emptySet(),
            "assistances",
        )

    override fun toJson(writer: JsonWriter, value: ApiRideInquiryResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("availability")
        availabilityAdapter.toJson(writer, value.availability)
        writer.name("constraints")
        constraintsAdapter.toJson(writer, value.constraints)
        writer.name("assistances")
        assistancesAdapter.toJson(writer, value.assistances)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ApiRideInquiryResponse {
        var availability: ApiRideInquiryResponse.Availability? = null
        var constraints: ApiRideInquiryResponse.Constraints? = null
        var assistances: List<ApiRideInquiryResponse.Assistance?>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> availability = availabilityAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "availability",
                    "availability",
                    reader,
                )
                1 -> constraints = constraintsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "constraints",
                    "constraints",
                    reader,
                )
                // Only the list itself is null-checked, so an empty array [] passes and yields an
                // empty list.
                2 -> assistances = assistancesAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "assistances",
                    "assistances",
                    reader,
                )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The missing-property checks run left to right, so a body that lacks both constraints and
        // assistances reports constraints.
        return ApiRideInquiryResponse(
            availability ?: throw Util.missingProperty("availability", "availability", reader),
            constraints ?: throw Util.missingProperty("constraints", "constraints", reader),
            assistances ?: throw Util.missingProperty("assistances", "assistances", reader),
        )
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ApiRideInquiryResponse)"
    }
}
