package `fun`.harshit.keelmoney.markets.data

// a fetched series result: one or more lines, with a flag for whether xs are timestamps.
class PSeries(
    val lines: List<PLine>,
    val timed: Boolean,
) : PData()
