package `fun`.harshit.keelmoney.insights

/** Window of [visible] items ending at index [end]; [first] is where it starts. */
data class Win(val visible: Int, val end: Int) {
    /**
     * Negative when visible exceeds end, e.g. visible 5 and end 3 give -2.
     */
    val first: Int get() = end - visible
}
