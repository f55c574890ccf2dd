package `fun`.harshit.keelmoney.insights

/** One step of a trace: its text and the tool that produced it, if any. */
data class TraceStep(val tool: String?, val text: String)
