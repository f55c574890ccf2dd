/*
 * Pairs a Tone and a label with an optional delta and a noConsensus flag.
 */
package `fun`.harshit.keelmoney.insights

data class Surprise(val tone: Tone, val label: String, val delta: Double?, val noConsensus: Boolean)
