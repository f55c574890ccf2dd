/*
 * Orders Pairs by first, read as Double?; compareValues puts a null first before any number.
 */
package `fun`.harshit.keelmoney.markets.data

class PlotEngineToDataLambda46Lambda42SortedBy1<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues((a as Pair<*, *>).first as Double?, (b as Pair<*, *>).first as Double?)
}
