package app.stations

/** The station part of the app; the ride-status screen takes nothing from it. */
interface Stations {
    companion object {
        fun create(): Stations = object : Stations {}
    }
}
