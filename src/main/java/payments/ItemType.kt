package payments

/**
 * What a purchase buys; it decides which payment methods the provider allows.
 */
enum class ItemType {
    RIDE,
    TIP,
    SERVICE_CREDITS,
    PERSONAL_DISCOUNT,
    FAILED_PAYMENTS,
    TICKETING_PRODUCT,
}
