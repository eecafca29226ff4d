package paymenttypes

/** A way of paying that a provider allows for an item type. */
enum class ProviderMethod {
    CASH,
    LOGPAY,
    STRIPE,
    PSP_PROVIDED,
    PUBLIC_TRANSPORT_TICKET,
    SERVICE_CREDITS,
    POS_PAYMENT,
    UNSUPPORTED,
}
