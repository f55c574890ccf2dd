package `fun`.harshit.keelmoney.markets.data

/** One named line to render, with its color and stroke width. */
class Line(val name: String, val v: DoubleArray, val color: Long, val width: Float = 1.6f)
