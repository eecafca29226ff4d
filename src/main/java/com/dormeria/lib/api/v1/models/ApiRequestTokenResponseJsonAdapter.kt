/*
 * Maps ApiRequestTokenResponse to and from a JSON object whose four keys id, type, token and
 * user_id all hold required, non-null strings. One String adapter serves every field in both
 * directions. toJson rejects a null root value and emits the keys in that fixed order. fromJson
 * stores each value in a local as its key appears and skips keys it does not know. It fails with a
 * JsonDataException when a key carries null, or when any of the four is still unset at the closing
 * brace.
 */
package com.dormeria.lib.api.v1.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** [JsonAdapter] implementation for [ApiRequestTokenResponse] */
@Suppress("CanBeParameter")
internal class ApiRequestTokenResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ApiRequestTokenResponse>() {

    /**
     * These positions are the numbers matched in fromJson, so reordering or inserting a key means
     * renumbering the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "token", "user_id")

    /**
     * The "id" label only names the field in lookup errors; the same adapter also reads and writes
     * type, token and user_id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    override fun toJson(writer: JsonWriter, value: ApiRequestTokenResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.userId)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ApiRequestTokenResponse {
        var id: String? = null
        var type: String? = null
        var token: String? = null
        var userId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader,
                )
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type",
                    "type",
                    reader,
                )
                2 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "token",
                    "token",
                    reader,
                )
                // Both the Kotlin name userId and the JSON name user_id are passed, so the error
                // can name the property both ways.
                3 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "userId",
                    "user_id",
                    reader,
                )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The elvis checks run in argument order, so if id and token are both absent, the error
        // names id.
        return ApiRequestTokenResponse(
            id ?: throw Util.missingProperty("id", "id", reader),
            type ?: throw Util.missingProperty("type", "type", reader),
            token ?: throw Util.missingProperty("token", "token", reader),
            userId ?: throw Util.missingProperty("userId", "user_id", reader),
        )
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ApiRequestTokenResponse)"
    }
}
