package app.payment

import com.dormeria.lib.api.v1.models.ApiPassengerSelectionRequest

/**
 * The token step that every purchase goes through: [ItemUpdater.updateWith] gets the token for the
 * chosen payment method, or none, and hands it to the purchase.
 */
typealias PurchaseAction = ItemUpdater

typealias AddPaymentMethodAdapterWithAuthorization = ItemUpdater

typealias PurchaseService = PageFetcher

typealias WelsaVikPurchaser = Scheduler

typealias VehicleSelection = ApiPassengerSelectionRequest
