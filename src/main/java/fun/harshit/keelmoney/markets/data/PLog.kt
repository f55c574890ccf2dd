/*
 * one log entry with a Long time, a level string and a message; PLogs collects these entries.
 */
package `fun`.harshit.keelmoney.markets.data

class PLog(
    val t: Long,
    val level: String,
    val msg: String,
)
