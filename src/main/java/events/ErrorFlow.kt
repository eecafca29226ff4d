package events

import kotlinx.coroutines.flow.Flow
import message.ErrorMessage

/** Messages for the user that a screen shows once each, in the order they come. */
typealias ErrorFlow = Flow<ErrorMessage>
