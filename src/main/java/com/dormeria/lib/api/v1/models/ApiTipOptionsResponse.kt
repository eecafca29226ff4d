package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json
import tipping.TipData

/** The tip options: their bounds and the three tips offered. */
data class ApiTipOptionsResponse(@Json(name = "tip_data") val tipData: TipData)
