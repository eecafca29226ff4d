package app.feature

import app.knot.KnotPrime
import de.halfbit.knot3.CompositeKnot
import de.halfbit.knot3.EventsBuilder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.rx3.asObservable
import ridemodel.RideState

/** A knot prime that installs itself. */
interface Feature : KnotPrime {
    fun install(knot: CompositeKnot<RideState>)

    override fun attach(knot: CompositeKnot<RideState>) = install(knot)
}

/** Collects the flow that [block] makes while the knot runs; each item is reduced as a change. */
fun <C : Any> EventsBuilder<C>.flowSource(block: () -> Flow<C>) {
    source { block().asObservable() }
}
