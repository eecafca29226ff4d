/*
 * Reads and writes ApiRideInquiryRequest.Location, a flat JSON object of eleven optional fields.
 * lat and lng are numbers, time is an Instant, and the address parts plus station_id are strings.
 * Unlike the other adapters here, it enforces no required fields. Any field may be absent or null,
 * unknown keys are skipped, and an empty object {} yields a Location with all eleven properties
 * null. toJson passes every property, null or not, to its typed adapter in the fixed key order.
 */
package com.dormeria.lib.api.v1.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.time.Instant

/** [JsonAdapter] implementation for [ApiRideInquiryRequest.Location] */
@Suppress("CanBeParameter")
internal class ApiRideInquiryRequest_LocationJsonAdapter(moshi: Moshi) :
    JsonAdapter<ApiRideInquiryRequest.Location>() {

    /**
     * Each key's position is the number that fromJson's when matches, from 0 for lat to 10 for
     * station_id.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "lat",
        "lng",
        "location_name",
        "street_name",
        "street_number",
        "postal_code",
        "city",
        "county",
        "country",
        "time",
        "station_id",
    )

    /**
     * javaObjectType asks for the boxed java.lang.Double rather than the primitive double, so the
     * adapter can read and write JSON null for lat and lng.
     */
    private val doubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

    /**
     * Shared by all eight string fields; the "locationName" label only appears in lookup errors.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "locationName")

    /**
     * The Moshi instance must be able to supply an adapter for java.time.Instant, and the lookup
     * happens when this adapter is built. The wire format of time is whatever that Instant adapter
     * defines.
     */
    private val instantAdapter: JsonAdapter<Instant?> =
        moshi.adapter(Instant::class.java, emptySet(), "time")

    override fun toJson(writer: JsonWriter, value: ApiRideInquiryRequest.Location?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lat")
        doubleAdapter.toJson(writer, value.lat)
        writer.name("lng")
        doubleAdapter.toJson(writer, value.lng)
        writer.name("location_name")
        stringAdapter.toJson(writer, value.locationName)
        writer.name("street_name")
        stringAdapter.toJson(writer, value.streetName)
        writer.name("street_number")
        stringAdapter.toJson(writer, value.streetNumber)
        writer.name("postal_code")
        stringAdapter.toJson(writer, value.postalCode)
        writer.name("city")
        stringAdapter.toJson(writer, value.city)
        writer.name("county")
        stringAdapter.toJson(writer, value.county)
        writer.name("country")
        stringAdapter.toJson(writer, value.country)
        writer.name("time")
        instantAdapter.toJson(writer, value.time)
        writer.name("station_id")
        stringAdapter.toJson(writer, value.stationId)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ApiRideInquiryRequest.Location {
        var lat: Double? = null
        var lng: Double? = null
        var locationName: String? = null
        var streetName: String? = null
        var streetNumber: String? = null
        var postalCode: String? = null
        var city: String? = null
        var county: String? = null
        var country: String? = null
        var time: Instant? = null
        var stationId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Here the -1 branch comes first, but with distinct constant branches the order does
            // not change which one runs.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Plain assignment without a null check: JSON null and a missing key both end as
                // null, and a repeated key keeps its last value.
                0 -> lat = doubleAdapter.fromJson(reader)
                1 -> lng = doubleAdapter.fromJson(reader)
                2 -> locationName = stringAdapter.fromJson(reader)
                3 -> streetName = stringAdapter.fromJson(reader)
                4 -> streetNumber = stringAdapter.fromJson(reader)
                5 -> postalCode = stringAdapter.fromJson(reader)
                6 -> city = stringAdapter.fromJson(reader)
                7 -> county = stringAdapter.fromJson(reader)
                8 -> country = stringAdapter.fromJson(reader)
                9 -> time = instantAdapter.fromJson(reader)
                10 -> stationId = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        // Named arguments tie each value to its parameter by name, so the mapping does not depend
        // on the constructor's parameter order.
        return ApiRideInquiryRequest.Location(
            lat = lat,
            lng = lng,
            locationName = locationName,
            streetName = streetName,
            streetNumber = streetNumber,
            postalCode = postalCode,
            city = city,
            county = county,
            country = country,
            time = time,
            stationId = stationId,
        )
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ApiRideInquiryRequest.Location)"
    }
}
