package app.address

import com.dormeria.lib.api.v1.models.ApiLocation

/** The address of a location as one line of text. */
fun interface AddressFormatter {
    fun format(location: ApiLocation): CharSequence
}

/**
 * The location's name when it has one, else its street and number, then postal code and city.
 */
class LocationAddressFormatter : AddressFormatter {
    override fun format(location: ApiLocation): CharSequence = location.locationName
        ?: listOf(
            listOfNotNull(location.streetName, location.streetNumber).joinToString(" "),
            listOfNotNull(location.postalCode, location.city).joinToString(" "),
        ).filter { it.isNotEmpty() }.joinToString(", ")
}

/** The address formatting the app's screens share. */
interface Addresses {
    fun addressFormatter(): AddressFormatter

    companion object {
        fun create(): Addresses = object : Addresses {
            private val formatter = LocationAddressFormatter()

            override fun addressFormatter(): AddressFormatter = formatter
        }
    }
}
