package highlight

import message.ErrorMessage

/** What the ride-status header sets off beside its text, such as the time until arrival. */
data class HighlightContent(val text: ErrorMessage)
