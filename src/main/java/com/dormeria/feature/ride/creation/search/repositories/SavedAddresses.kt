package com.dormeria.feature.ride.creation.search.repositories

import places.Place

/** The addresses that the user has saved; none by default. */
data class SavedAddresses(val places: List<Place> = emptyList())
