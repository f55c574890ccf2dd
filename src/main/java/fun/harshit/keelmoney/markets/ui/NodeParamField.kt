/*
 * Renders a numeric text field for the parameter at a given index in the key list. It shows the
 * node's current value, or empty text if unset, and writes each edit back by replacing the node
 * with the matching id in the shared list.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.*

class NodeParamField(private val keys: List<String>, private val node: GNode, private val nodes: SnapshotStateList<GNode>) {
    @Composable
    operator fun invoke(i: Int) {
        val k = keys[i]
        val value = node.params[k] ?: ""
        AppTheme.DsTextField(value = value, onValueChange = { s: String ->
            val idx = nodes.indexOfFirst { ni: GNode -> ni.id == node.id }
            if (idx >= 0) {
                val n = nodes[idx]
                // keep only number characters, at most 8 of them
                nodes[idx] = n.with(params = n.params + (k to s.filter { it.isDigit() || it == '.' || it == '-' }.take(8)))
            }
        }, modifier = Modifier.fillMaxWidth(1.0F), label = k, keyboardOptions = NumberKeyboard)
    }
}
