/*
 * The three directions a trend can take, as Tones.trend returns them.
 */
package `fun`.harshit.keelmoney.insights

enum class TrendKind { Up, Down, Flat }
