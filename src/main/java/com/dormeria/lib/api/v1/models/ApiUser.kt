package com.dormeria.lib.api.v1.models

/** The signed-in user, with the type of payment provider that serves them. */
data class ApiUser(
    val provider: ApiProvider.Type,
)
