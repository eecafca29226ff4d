package ride

import message.ErrorMessage
import ridemodel.RideSignal

/** An error the ride-status screen shows. */
data class ErrorState(val message: ErrorMessage) : RideSignal
