/*
 * Opens one authenticated relay WebSocket and forwards each message that has both stream and data
 * as a (stream, raw data JSON) pair into the producer channel. OkHttp listener callbacks share the
 * caller's attempt counter and end the channel: a failure closes it with an exception, and a
 * server close ends it normally. awaitClose suspends the producer until then, or until the
 * collector cancels.
 */
package `fun`.harshit.keelmoney.markets.data

import `fun`.harshit.keelmoney.markets.MarketsEnv
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * One relay WebSocket session. Emits `(stream, data)` ticks until the socket closes or
 * fails. A failure closes the flow, which [connectFlow] converts to a reconnect;
 * cancelling the collector cancels the socket.
 */
internal suspend fun ProducerScope<Pair<String, String>>.connectOnce(
    perp: Boolean,
    names: List<String>,
    attempt: Ref.IntRef,
) {
    // A missing token fails before any socket opens, and 401 is passed to RelayException.
    val token = MarketsEnv.token
        ?: throw RelayException("Add your tracker token in Settings.", 401)
    val request = Request.Builder()
        .url(MarketRelay.wsUrl(MarketsEnv.onServer("https://relay.example"), perp, names))
        .header("Authorization", "Bearer $token")
        .build()
    val ws = Markets.wsClient.newWebSocket(request, object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            // Any received text resets the attempt count that connectFlow uses to compute its
            // retry delay.
            attempt.element = 0
            // Malformed JSON or a non-object message is dropped silently instead of failing the
            // session.
            runCatching {
                val o = Json.parseToJsonElement(text).jsonObject
                val stream = o["stream"]?.jsonPrimitive?.content
                val data = o["data"]
                if (stream != null && data != null) {
                    MarketRelay.noteTick(System.currentTimeMillis())                // feed the watchdog
                    // trySend never suspends; if the channel buffer is full, this tick is lost.
                    trySend(Pair(stream, data.toString()))
                }
            }
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            MarketRelay.noteOk()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            val e = when {
                // A non-2xx handshake response is classified from its status and Retry-After
                // header; any other failure counts as the relay being unavailable.
                response != null && response.code !in 200..299 -> MarketRelay.classify(
                    response.code, "", response.header("Retry-After"), System.currentTimeMillis(),
                )
                else -> RelayException(MarketRelay.UNAVAILABLE, 0, null, true)
            }
            close(e)                   // resume the producer with the failure -> parent retry loop
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            close(null)
        }
    })
    awaitClose { ws.cancel() }                                  // user left -> close the socket
}
