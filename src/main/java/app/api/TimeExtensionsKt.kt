package app.api

import Ni.i_2
import Ni.p_2
import Ni.q_2
import java.time.Instant

fun i_2.toInstant(): Instant {
    val instantWithTimezone = q_2.a(this, p_2.Companion.a())
    // The second argument is a nanosecond adjustment, so sub-second precision is kept.
    return Instant.ofEpochSecond(instantWithTimezone.d(), instantWithTimezone.f())
}
