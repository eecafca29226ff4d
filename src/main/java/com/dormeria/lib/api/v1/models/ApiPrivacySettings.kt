package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** The user's privacy choices: whether the app may track how it is used. */
data class ApiPrivacySettings(
    @Json(name = "tracking_accepted") val trackingAccepted: Boolean,
)
