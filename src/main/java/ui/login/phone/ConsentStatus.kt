package ui.login.phone

/** The outcome of asking for the pending consent. */
enum class ConsentStatus {
    APPROVED,

    /** Nothing was pending, so nothing was asked. */
    NOT_ASKED,
}
