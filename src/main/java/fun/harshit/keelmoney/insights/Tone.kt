/*
 * Fixed set of four tones that Surprise uses for its tone field.
 */
package `fun`.harshit.keelmoney.insights

enum class Tone { Up, Down, Neutral, Warn }
