/*
 * Compares elements cast to PLog by their t values using compareValues.
 */
package `fun`.harshit.keelmoney.markets.data

class PlotEngineStreamDataSortedBy1<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues((a as PLog).t, (b as PLog).t)
}
