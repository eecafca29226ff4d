package resources

import ridestatus.R

/** Message codes, each the id of its string resource. */
object MessageIds {
    val VOUCHER_ISSUED = R.string.voucher_issued
    val VOUCHER_CANCELLED = R.string.voucher_cancelled
}
