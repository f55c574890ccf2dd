package `fun`.harshit.keelmoney.data

/** One slice of a category/merchant breakdown. */
data class Slice(val key: String, val label: String, val amount: Double, val count: Int)
