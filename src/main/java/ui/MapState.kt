package ui

import hops.HopItem
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/** The hops of a ride: the itinerary lists them, the map shows their stops and their tracks. */
typealias MapState = List<HopItem>

/** A copy that Compose can treat as stable. */
fun MapState.toImmutable(): ImmutableList<HopItem> = toImmutableList()
