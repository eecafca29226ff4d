/*
 * Builds the ticketing part of the app around one ticketing observer.
 */
package app.tickets

import network.NetworkComponentHolder
import ticketing.TicketingObserver

/** The ticketing vouchers of rides. */
interface Tickets {
    fun ticketingObserver(): TicketingObserver

    companion object {
        fun create(): Tickets = object : Tickets {
            // Built once, when create runs, so each ticketingObserver call returns this same
            // instance.
            private val observer = TicketingObserver(NetworkComponentHolder.get().apiService())

            override fun ticketingObserver(): TicketingObserver = observer
        }
    }
}
