/*
 * Status values: version, code, and whether paused or live-blocked.
 */
package `fun`.harshit.keelmoney.markets.handover

class MarketsStatus(
    val version: String,
    val code: Int,
    val paused: Boolean,
    val liveBlocked: Boolean,
)
