package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json
import paymenttypes.ProviderMethod
import paymenttypes.ProviderPaymentKind
import paymenttypes.StripePaymentKind

/** The provider's payment settings: the methods it allows per item type and its PSP. */
data class ApiProvider(
    @Json(name = "ride_payment_methods") val ridePaymentMethods: Set<ProviderMethod>,
    @Json(name = "tip_payment_methods") val tipPaymentMethods: Set<ProviderMethod>,
    @Json(name = "service_credits_payment_methods") val serviceCreditsPaymentMethods: Set<ProviderMethod>,
    @Json(name = "welsa_vik_payment_methods") val welsaVikPaymentMethods: Set<ProviderMethod>,
    @Json(name = "ticketing_product_payment_methods") val ticketingProductPaymentMethods: Set<ProviderMethod>,
    @Json(name = "psp_type") val pspType: PspType,
    @Json(name = "logpay_payment_method_types") val logpayPaymentMethodTypes: Set<ProviderPaymentKind>?,
    @Json(name = "stripe_payment_method_types") val stripePaymentMethodTypes: Set<StripePaymentKind>?,
    val features: Features,
) {

    data class Features(
        @Json(name = "service_credits_enabled") val isServiceCreditsEnabled: Boolean,
    )

    /** The payment service provider that takes the provider's payments. */
    enum class PspType {
        LOGPAY,
        STRIPE,
    }

    /** The payment service provider that serves a user, if any. */
    enum class Type {
        STRIPE,
        LOGPAY,
        NONE,
    }
}
