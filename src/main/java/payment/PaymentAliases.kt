/*
 * Gives the payment package short names for a dependencies type and a selector.
 */
package payment

typealias PaymentDependencies = dependencies.PaymentDependencies

typealias FindPreferredPaymentMethodAction = app.payment.PaymentMethodSelector
