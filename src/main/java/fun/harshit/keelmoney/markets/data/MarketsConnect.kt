package `fun`.harshit.keelmoney.markets.data

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/**
 * Long-lived multiplex tick stream over the relay, pushing `{"stream":…,"data":…}`.
 *
 * Reconnects after every close or error using [MarketRelay]'s delay, honouring a
 * `retryAfterMs` carried by a [RelayException]. Failures that are not a
 * [RelayException], or that mark the relay unavailable, are noted with [MarketRelay].
 *
 * Lifecycle is the caller's: cancel the collecting scope (leaving the screen) and
 * the WebSocket is closed inside [callbackFlow]'s `awaitClose` — nothing leaks.
 */
internal fun connectFlow(perp: Boolean, names: List<String>): Flow<Pair<String, String>> = flow {
    // Shared with connectOnce, which zeroes it on every message, so backoff restarts after a
    // session that delivered data.
    val attempt = Ref.IntRef()
    while (true) {
        var error: Exception? = null
        try {
            // Returns normally on a clean close and throws on a failed session; either way the
            // loop reconnects.
            emitAll(callbackFlow { connectOnce(perp, names, attempt) })
        } catch (e: CancellationException) {
            // Must precede the generic catch, or cancellation would be retried forever.
            throw e                                              // user left -> stop, don't retry
        } catch (e: Exception) {
            error = e
        }
        val retryAfter: Long? = when {
            error != null -> {
                val re = error as? RelayException
                re?.retryAfterMs.also {
                    // A classified HTTP error that is not marked unavailable is retried but not
                    // noted as a failure.
                    if (re == null || re.unavailable) MarketRelay.noteFailure()
                }
            }
            else -> null                                         // clean close -> next attempt
        }
        val delayMs = MarketRelay.nextDelayMs(attempt.element, Math.random(), retryAfter)
        MarketRelay.noteRetryAt(System.currentTimeMillis() + delayMs)
        delay(delayMs)
        // Incremented even after a clean close, so repeated empty sessions still back off.
        attempt.element++
    }
}
