/*
 * Builds a node graph: add appends nodes with increasing ids, and wire stores each input port on
 * the target node as a (source id, output) pair.
 */
package `fun`.harshit.keelmoney.markets.ui

import app.ui.*

internal class StrategyGraph {
    val nodes = mutableListOf<GNode>()
    var next = 1
    fun add(type: String, x: Float, y: Float, vararg p: Pair<String, String>): Int {
        val id = next++
        nodes.add(GNode(id, type, x, y, p.toMap(), emptyMap()))
        return id
    }

    fun wire(from: Int, out: Int, to: Int, port: String) {
        // An unknown id gives -1, so the next line throws IndexOutOfBoundsException.
        val i = nodes.indexOfFirst { it.id == to }
        nodes[i] = nodes[i].with(inputs = nodes[i].inputs + (port to (from to out)))
    }
}
