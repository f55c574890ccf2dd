/*
 * Wraps a GNode in a one-argument callback. It passes the node with a PDef argument to
 * setNodeDefinition for kind 0, or with a GNode argument to isSameNode for any other kind.
 */
package fun.harshit.keelmoney.markets.ui;

import functions.OneArgFunction;

public final class StrategyNodeCall implements OneArgFunction {
    // Selects whether the argument is a definition or a node.
    public final int kind;
    public final GNode node;

    public StrategyNodeCall(GNode node, int kind) {
        this.kind = kind;
        this.node = node;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (kind) {
            case 0:
                return StrategyBuilderKt$StrategyBuilder$1$1.setNodeDefinition(node, (PDef) argument);
            default:
                return StrategyBuilderKt$StrategyBuilder$1$1$3$10.isSameNode(node, (GNode) argument);
        }
    }
}
