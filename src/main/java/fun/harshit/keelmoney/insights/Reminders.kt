/*
 * Holds two nullable flags, h1 and m5, so null stays distinct from false.
 */
package `fun`.harshit.keelmoney.insights

data class Reminders(val h1: Boolean?, val m5: Boolean?)
