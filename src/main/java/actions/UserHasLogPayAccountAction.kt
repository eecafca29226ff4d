package actions

/** Asks to check again whether the user has a LogPay account. */
data object UserHasLogPayAccountAction
