package formats

import resources.R

/**
 * The formats that cards are shown in.
 */
object CardFormats {

    /** Name, number, expiry month and expiry year. */
    val cardDetails: Int = R.string.paymentmethod_card_details
}
