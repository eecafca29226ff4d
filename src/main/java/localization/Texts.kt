package localization

import app.promo.PromoStringIds

/** String ids of the texts that go with the design system's icons. */
object Texts {

    @JvmField
    val promoIconDescription: Int = PromoStringIds.stringIdA
}
