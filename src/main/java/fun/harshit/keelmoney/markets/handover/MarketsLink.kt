/*
 * Controls the markets module: reports status, exports text, resumes or pauses.
 */
package `fun`.harshit.keelmoney.markets.handover

interface MarketsLink {
    fun status(): MarketsStatus
    fun export(): String
    fun resume(): Boolean
    fun pause(): Boolean
}
