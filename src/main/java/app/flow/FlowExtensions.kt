package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn

/** Shares one-shot events: collected from now on in [scope], each handed to the collectors present, none replayed. */
fun <T> Flow<T>.shareEvents(scope: CoroutineScope): Flow<T> = shareIn(scope, SharingStarted.Eagerly)
