package `fun`.harshit.keelmoney.markets.ui

import app.ui.*

/**
 * Holds no separate edge list; each node carries its own inputs.
 */
public class GGraph(val nodes: List<GNode>)
