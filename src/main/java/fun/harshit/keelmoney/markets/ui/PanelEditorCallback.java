/*
 * Single-argument callback that writes an edited value into one MutableState2 through one of
 * thirty setters chosen by kind. Kinds 0 to 15 edit panel fields, 16 to 18 act on the plot home
 * screen, 19 to 22 edit a sources sheet, and 23 and above drive the rule builder and its operand
 * picker. Every kind except 23 expects a String value.
 */
package fun.harshit.keelmoney.markets.ui;

import L.MutableState2;
import W1.OneArgFunction;

public final class PanelEditorCallback implements OneArgFunction {
    /**
     * Any value outside 0 to 28, including negatives, lands in the default branch and updates the
     * rule value.
     */
    public final int kind;
    public final MutableState2 state;

    public PanelEditorCallback(int kind, MutableState2 state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return PlotUiKt$PanelEditor$1.setTitle(this.state, (String) value);
            case 1:
                return PlotUiKt$PanelEditor$1.setRefreshSeconds(this.state, (String) value);
            case 2:
                return PlotUiKt$PanelEditor$1.setType(this.state, (String) value);
            case 3:
                return PlotUiKt$PanelEditor$1.setPanelRange(this.state, (String) value);
            case 4:
                return PlotUiKt$PanelEditor$1.setDataSource(this.state, (String) value);
            case 5:
                return PlotUiKt$PanelEditor$1.setQueryLimited(this.state, (String) value);
            case 6:
                return PlotUiKt$PanelEditor$1.setTemplate(this.state, (String) value);
            case 7:
                return PlotUiKt$PanelEditor$1.setQuery(this.state, (String) value);
            case 8:
                return PlotUiKt$PanelEditor$1.setUnitOrLabel(this.state, (String) value);
            case 9:
                return PlotUiKt$PanelEditor$1.setPath(this.state, (String) value);
            case 10:
                return PlotUiKt$PanelEditor$1.setXField(this.state, (String) value);
            case 11:
                return PlotUiKt$PanelEditor$1.setMessageField(this.state, (String) value);
            case 12:
                return PlotUiKt$PanelEditor$1.setMin(this.state, (String) value);
            case 13:
                return PlotUiKt$PanelEditor$1.setUnit(this.state, (String) value);
            case 14:
                return PlotUiKt$PanelEditor$1.setTimeRange(this.state, (String) value);
            case 15:
                return PlotUiKt$PanelEditor$1.setMaxLimited(this.state, (String) value);
            case 16:
                // Kinds 16 to 18 use this class for plot home actions rather than panel fields:
                // renaming, choosing a dashboard and updating text.
                return PlotUiKt$PlotHome$13.updateName(this.state, (String) value);
            case 17:
                return PlotUiKt$PlotHome$2.selectDashboard(this.state, (String) value);
            case 18:
                return PlotUiKt$PlotHome$5.updateTxt(this.state, (String) value);
            case 19:
                // Kinds 19 to 22 feed the sources sheet fields: type, name, URL and header text.
                return PlotUiKt$SourcesSheet$2$1.setSourceType(this.state, (String) value);
            case 20:
                return PlotUiKt$SourcesSheet$2$1.setTruncatedName(this.state, (String) value);
            case 21:
                return PlotUiKt$SourcesSheet$2$1.setUrlText(this.state, (String) value);
            case 22:
                return PlotUiKt$SourcesSheet$2$1.setHeaderText(this.state, (String) value);
            case 23:
                // Kind 23 is the only one that casts to a boxed Integer, and it passes the value
                // before the state, the reverse of every other branch. A String value here throws
                // ClassCastException.
                return RuleBuilderKt$OperandPicker$1.selectTab((Integer) value, this.state);
            case 24:
                return RuleBuilderKt$OperandPicker$1$2.setNumericText(this.state, (String) value);
            case 25:
                return RuleBuilderKt$OperandPicker$1$2.setSearchText(this.state, (String) value);
            case 26:
                return RuleBuilderKt$RuleBuilder$2$1$1$1.setRuleText(this.state, (String) value);
            case 27:
                return RuleBuilderKt$RuleBuilder$2$1$1$1$1$2.updateSentence(this.state, (String) value);
            case 28:
                return RuleBuilderKt$RuleBuilder$2$1$1$1$1$4.updateRuleOperand(this.state, (String) value);
            default:
                // Reached for kind 29 and for any unknown kind.
                return RuleBuilderKt$RuleBuilder$2$1$1$1$1$4.updateRuleValue(this.state, (String) value);
        }
    }
}
