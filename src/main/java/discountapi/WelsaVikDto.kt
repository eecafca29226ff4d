package discountapi

import com.squareup.moshi.Json
import kotlinx.datetime.LocalDateTime
import payments.Money

/** A personal discount that the user can buy. */
class WelsaVikDto(
    val id: String,
    val title: String,
    val description: String,
    val price: Money,
    @Json(name = "expires_at") private val expiresAtText: String?,
    @Json(name = "expiry_type") val expiryType: ExpiryType,
) {
    /** When the discount ends, in local time; sent as ISO-8601 without a zone. */
    val expiresAt: LocalDateTime? get() = expiresAtText?.let(LocalDateTime::parse)

    enum class ExpiryType {
        /** The discount runs for its duration from the day it is bought. */
        RELATIVE_TO_CREATION,
        FIXED_DATE,
    }
}
