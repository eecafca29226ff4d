package feature

import app.knot.KnotPrime
import de.halfbit.knot3.CompositeKnot
import ridemodel.RideState

/** A knot prime that registers itself. */
interface KnotFeature : KnotPrime {
    fun register(knot: CompositeKnot<RideState>)

    override fun attach(knot: CompositeKnot<RideState>) = register(knot)
}
