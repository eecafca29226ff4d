package app.credits

/** The service-credit part of the app; the ride-status screen takes nothing from it. */
interface Credits {
    companion object {
        fun create(): Credits = object : Credits {}
    }
}
