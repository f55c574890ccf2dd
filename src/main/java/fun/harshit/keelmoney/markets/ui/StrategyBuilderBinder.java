/*
 * Adapts a two-argument callback that takes a name and a parameter map into a call of
 * addLibraryNode. The captured node list, scale and three state objects go first in that call.
 * There is no kind, so every invoke does the same thing.
 */
package fun.harshit.keelmoney.markets.ui;

import functions.TwoArgFunction;
import lists.ConditionList;
import runtime.MutableState2;

import java.util.Map;

public final class StrategyBuilderBinder implements TwoArgFunction {
    public final ConditionList nodes;
    public final float scale;
    public final MutableState2 nodeCounter;
    public final MutableState2 panOffset;
    public final MutableState2 selectedNode;

    public StrategyBuilderBinder(MutableState2 nodeCounter, float scale, ConditionList nodes, MutableState2 panOffset, MutableState2 selectedNode) {
        this.nodes = nodes;
        this.scale = scale;
        this.nodeCounter = nodeCounter;
        this.panOffset = panOffset;
        this.selectedNode = selectedNode;
    }

    @Override
    public final Object invoke(Object nameArg, Object paramsArg) {
        String name = (String) nameArg;
        // This is a cast to the raw Map type: an argument that is not a Map throws
        // ClassCastException, while null passes through to addLibraryNode.
        Map params = (Map) paramsArg;
        MutableState2 panOffset = this.panOffset;
        MutableState2 selectedNode = this.selectedNode;
        return StrategyBuilderKt$StrategyBuilder$1$1.addLibraryNode(nodes, scale, nodeCounter, panOffset, selectedNode, name, params);
    }
}
