/*
 * Converts ApiRequestTokenRequest to and from a JSON object with the keys phone_number and code,
 * and both hold required, non-null strings. toJson writes the two keys in a fixed order through
 * one shared String adapter and rejects a null root value. fromJson accepts the keys in any order
 * and drops unknown ones. It builds the object only after the closing brace, once both values have
 * been seen.
 */
package com.dormeria.lib.api.v1.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** [JsonAdapter] implementation for [ApiRequestTokenRequest] */
@Suppress("CanBeParameter")
internal class ApiRequestTokenRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ApiRequestTokenRequest>() {

    /**
     * selectName returns 0 for phone_number and 1 for code, and the when branches in fromJson rely
     * on these positions.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("phone_number", "code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "phoneNumber")

    override fun toJson(writer: JsonWriter, value: ApiRequestTokenRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("phone_number")
        stringAdapter.toJson(writer, value.phoneNumber)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ApiRequestTokenRequest {
        var phoneNumber: String? = null
        var code: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // For {"phone_number":"a","x":1,"code":"b"} this yields 0, then -1 (x is skipped),
            // then 1; a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> phoneNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "phoneNumber",
                    "phone_number",
                    reader,
                )
                1 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "code",
                    "code",
                    reader,
                )
                -1 -> {
                    // An unmatched name is not consumed by selectName, so both the name and its
                    // value must be skipped before the loop can move on.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ApiRequestTokenRequest(
            phoneNumber ?: throw Util.missingProperty("phoneNumber", "phone_number", reader),
            code ?: throw Util.missingProperty("code", "code", reader),
        )
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ApiRequestTokenRequest)"
    }
}
