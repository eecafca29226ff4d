package com.dormeria.lib.api.v1.models

/** What the app needs to know before it starts: the provider, its products and the user. */
data class ApiBootstrapResponse(
    val provider: ApiProvider,
    val products: List<ApiProduct>,
    val user: ApiUser,
)
