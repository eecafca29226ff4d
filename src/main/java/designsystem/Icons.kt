package designsystem

import app.promo.PromoLayoutIds

/** Drawable ids of the design system's icons. */
object Icons {

    @JvmField
    val promoIcon: Int = PromoLayoutIds.layoutId
}
