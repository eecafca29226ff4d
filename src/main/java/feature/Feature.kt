package feature

import app.knot.KnotPrime
import de.halfbit.knot3.CompositeKnot
import knot.Knot
import ridemodel.RideState

/** A knot prime that binds itself through the [Knot] scopes. */
interface Feature : KnotPrime {
    fun bind(knot: Knot)

    override fun attach(knot: CompositeKnot<RideState>) = bind(Knot(knot))
}
