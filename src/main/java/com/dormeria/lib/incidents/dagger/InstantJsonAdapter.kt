package com.dormeria.lib.incidents.dagger

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.Instant
import java.time.OffsetDateTime

/** Reads and writes an [Instant] as an ISO-8601 date-time string, such as "2024-05-01T10:00:00Z". */
class InstantJsonAdapter {

    @FromJson
    fun fromJson(value: String): Instant = OffsetDateTime.parse(value).toInstant()

    @ToJson
    fun toJson(value: Instant): String = value.toString()
}
