@file:JvmName("ApiProviderExtensions")

package com.dormeria.lib.api.v1.models

import paymenttypes.ProviderMethod

/** Every method the provider allows for any item type. */
fun ApiProvider.paymentMethodTypes(): Set<ProviderMethod> =
    ridePaymentMethods + tipPaymentMethods + serviceCreditsPaymentMethods + welsaVikPaymentMethods +
        ticketingProductPaymentMethods
