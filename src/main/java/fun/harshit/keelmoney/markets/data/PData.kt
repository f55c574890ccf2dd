/*
 * Sealed root, so a when over its subclasses can be exhaustive.
 */
package `fun`.harshit.keelmoney.markets.data

sealed class PData
