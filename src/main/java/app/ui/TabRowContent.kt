/*
 * Renders Compose content in one of two modes, picked by which constructor built the object. Mode
 * 0 emits a row with one selectable column per tab. Mode 1 emits a column that shows either a
 * stored composable fed with a state value or a fallback. Both constructors fill the same four
 * fields, so what each field means depends on variant, and invoke casts its three arguments to the
 * types the chosen mode expects. Every layout node goes through the same composer order: start a
 * reusable node, create or reuse it, apply policy, locals, hash and modifier, emit children, then
 * end the node.
 */
package app.ui

import android.view.View
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * The fields are shared between modes. In mode 1, tabs holds the state, tabRowOwner the content
 * function, extraCount the caller's changed flags and onTabSelected the fallback. In mode 0,
 * extraCount is the selected index.
 */
class TabRowContent : Function3<Any?, Any?, Any?, Unit> {
    // 0: tab row, 1: content chosen by a state value
    @JvmField
    val variant: Int

    @JvmField
    val tabs: Any?

    @JvmField
    val tabRowOwner: Any?

    @JvmField
    val extraCount: Int

    @JvmField
    val onTabSelected: Function<*>

    /**
     * Builds mode 1. The changed flags are stored only so that their bit 8 can be forwarded to the
     * content function later.
     */
    constructor(
        state: L.j0,
        content: Function3<Any?, Any?, Any?, Any?>,
        changed: Int,
        placeholder: Function2<Any?, Any?, Any?>,
    ) {
        variant = 1
        tabs = state
        tabRowOwner = content
        extraCount = changed
        onTabSelected = placeholder
    }

    /**
     * Builds mode 0. extraCount is compared with each tab index, so a value outside 0 until
     * tabs.size, such as -1, leaves every tab unselected.
     */
    constructor(
        tabs: List<TabItem>,
        extraCount: Int,
        tabRowOwner: View,
        onTabSelected: (Int) -> Unit,
    ) {
        variant = 0
        this.tabs = tabs
        this.extraCount = extraCount
        this.tabRowOwner = tabRowOwner
        this.onTabSelected = onTabSelected
    }

    /**
     * Any variant other than 0 takes the state branch. An argument of the wrong type for the
     * chosen branch throws ClassCastException at the cast.
     */
    override fun invoke(receiver: Any?, composer: Any?, changed: Any?) {
        when (variant) {
            0 -> tabRow(receiver as Modifier, composer as Composer, (changed as Number).toInt())
            else -> stateContent(receiver as Boolean, composer as Composer, (changed as Number).toInt())
        }
    }

    private fun stateContent(visible: Boolean, composer: Composer, changed: Int) {
        // When the bits under mask 6 are clear, the caller supplied no change information, so the
        // composer compares visible itself: 4 means it differs from the stored value and 2 means
        // it is the same. For example, changed 0 with an unchanged value gives dirty 2.
        val dirty = if ((changed and 6) == 0) changed or (if (composer.changed(visible)) 4 else 2) else changed
        // Skipping happens only when the 0x13 bits equal 18, meaning bits 16 and 2 are set and bit
        // 1 is clear, and the composer also allows it. The dirty value 2 from above does not skip,
        // because bit 16 is clear.
        if ((dirty and 0x13) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The state value is read on every run of this body, so the choice between content and
        // fallback is made fresh each time.
        val value = (tabs as L.j0).value
        val columnModifier = androidx.compose.foundation.layout.c_2.c(Modifier, 1.0f)
        val columnPolicy = s.w_2.a(s.l_2.c, Alignment.Start, composer, 0)
        val columnHash = composer.compoundKeyHash
        val columnLocals = composer.currentCompositionLocalMap
        val materialized = X.a_2.d(composer, columnModifier)
        val nodeFactory = v0.j_2.b
        // The order is fixed: start the node, create it on first insertion or reuse it afterwards,
        // pass policy, locals and modifier to L.d_2.W, and only then emit children. The endNode
        // call at the end closes it.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(nodeFactory)
        } else {
            composer.useNode()
        }
        L.d_2.W(composer, v0.j_2.f, columnPolicy)
        L.d_2.W(composer, v0.j_2.e, columnLocals)
        val setHash = v0.j_2.g
        // The hash step runs only on insertion or when the remembered value differs from the
        // current compound key hash.
        if (composer.inserting || composer.rememberedValue() != columnHash) {
            kotlin.jvm.internal.q_2.i(columnHash, composer, columnHash, setHash)
        }
        L.d_2.W(composer, v0.j_2.d, materialized)
        // Content runs only when visible is true and the value is non-null. A null value shows the
        // fallback even while visible.
        if (visible && value != null) {
            // The two branches use different group keys, so switching between them replaces the
            // group's slots instead of matching one branch's data against the other's. Content
            // receives the value, the composer and extraCount masked to bit 8: 14 gives 8, and 6
            // gives 0.
            composer.startReplaceableGroup(-742157756)
            (tabRowOwner as Function3<Any?, Any?, Any?, Any?>).invoke(value, composer, extraCount and 8)
        } else {
            // The fallback receives only the composer and flags of 0.
            composer.startReplaceableGroup(-742157244)
            (onTabSelected as Function2<Any?, Any?, Any?>).invoke(composer, 0)
        }
        // Closes whichever branch group was opened, so each start has exactly one matching end.
        composer.endReplaceableGroup()
        composer.endNode()
    }

    private fun tabRow(modifier: Modifier, composer: Composer, changed: Int) {
        // The same change check as in stateContent, applied here to the modifier argument.
        val dirty = if ((changed and 6) == 0) changed or (if (composer.changed(modifier)) 4 else 2) else changed
        if ((dirty and 0x13) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Builds on the caller's modifier with TabDimens.minHeight. Each tab's modifier below
        // passes the same value.
        val rowModifier = androidx.compose.foundation.layout.c_2.g(modifier, TabDimens.minHeight, 0.0f, 2)
        val rowPolicy = s.p0_2.a(s.l_2.a, Alignment.Top, composer, 0)
        val rowHash = composer.compoundKeyHash
        val rowLocals = composer.currentCompositionLocalMap
        val rowMaterialized = X.a_2.d(composer, rowModifier)
        val rowFactory = v0.j_2.b
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(rowFactory)
        } else {
            composer.useNode()
        }
        L.d_2.W(composer, v0.j_2.f, rowPolicy)
        L.d_2.W(composer, v0.j_2.e, rowLocals)
        val rowSetHash = v0.j_2.g
        if (composer.inserting || composer.rememberedValue() != rowHash) {
            kotlin.jvm.internal.q_2.i(rowHash, composer, rowHash, rowSetHash)
        }
        L.d_2.W(composer, v0.j_2.d, rowMaterialized)
        // A single group wraps the whole loop, so a change in the number of tabs stays inside it
        // and does not shift the slots of later siblings.
        composer.startReplaceableGroup(2119631274)
        // Each tab is a selectable column holding an icon box (with optional badge) and a label.
        (tabs as List<*>).forEachIndexed { index, item ->
            val tab = item as TabItem
            // A tab is selected exactly when its position equals extraCount. For example,
            // extraCount 1 selects the second tab.
            val selected = index == extraCount
            val targetColor = if (selected) {
                Theme.tokens().selectedContent
            } else {
                Theme.tokens().content
            }
            // Both the icon and the label read color.value below, so they share the same color
            // result for this tab.
            val color = m.X_2.a(targetColor, Motion.colorSpec(), "ds-tab", composer, 384, 8)
            val tabModifier = androidx.compose.foundation.layout.c_2.g(
                s.r0_2.a(Modifier, 1.0f).then(androidx.compose.foundation.layout.c_2.b),
                TabDimens.minHeight,
                0.0f,
                2,
            )
            composer.startReplaceableGroup(-203324859)
            // Remembered without keys, so one instance stays with this tab position across
            // recompositions.
            var interactionSource = composer.rememberedValue()
            if (interactionSource == Composer.Empty) {
                interactionSource = kotlin.jvm.internal.q_2.g(composer)
            }
            composer.endReplaceableGroup()
            val role = C0.k_2(4)
            composer.startReplaceableGroup(-203322797)
            val view = tabRowOwner as View
            val callback = onTabSelected as Function1<Any?, Any?>
            // Uses or instead of || so that every changed call runs on each pass. Each call reads
            // a slot, so skipping one would misalign the slots that follow.
            val invalid = composer.changed(selected) or composer.changedInstance(view) or
                composer.changed(callback) or composer.changed(index)
            var onClick = composer.rememberedValue()
            // The click object is rebuilt when selected, the view, the callback or the index
            // changes, and also on first composition.
            if (invalid || onClick == Composer.Empty) {
                onClick = TabClick(selected, view, callback, index, 0)
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceableGroup()
            val clickableModifier = androidx.compose.foundation.layout.a_2.j(
                androidx.compose.foundation.selection.a_2.a(
                    tabModifier,
                    selected,
                    interactionSource as r.l_2,
                    role,
                    onClick as Function0<Unit>,
                ),
                Spacing.tab(),
                Spacing.tab(),
            )
            // The column node reuses the factory and setter values taken here, and the box below
            // reuses them too.
            val columnPolicy = s.w_2.a(s.l_2.d, Alignment.CenterHorizontally, composer, 54)
            val columnHash = composer.compoundKeyHash
            val columnLocals = composer.currentCompositionLocalMap
            val columnMaterialized = X.a_2.d(composer, clickableModifier)
            val nodeFactory = v0.j_2.b
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = v0.j_2.f
            L.d_2.W(composer, setMeasurePolicy, columnPolicy)
            val setLocals = v0.j_2.e
            L.d_2.W(composer, setLocals, columnLocals)
            val setHash = v0.j_2.g
            if (composer.inserting || composer.rememberedValue() != columnHash) {
                kotlin.jvm.internal.q_2.i(columnHash, composer, columnHash, setHash)
            }
            val setModifier = v0.j_2.d
            L.d_2.W(composer, setModifier, columnMaterialized)
            // The box holds the icon and the badge. It is closed before the label, so the label
            // becomes the column's second child.
            val boxPolicy = s.q_2.e(Alignment.TopStart, false)
            val boxHash = composer.compoundKeyHash
            val boxLocals = composer.currentCompositionLocalMap
            val boxMaterialized = X.a_2.d(composer, Modifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            L.d_2.W(composer, setMeasurePolicy, boxPolicy)
            L.d_2.W(composer, setLocals, boxLocals)
            if (composer.inserting || composer.rememberedValue() != boxHash) {
                kotlin.jvm.internal.q_2.i(boxHash, composer, boxHash, setHash)
            }
            L.d_2.W(composer, setModifier, boxMaterialized)
            val boxScope = androidx.compose.foundation.layout.b_2.a
            // The selected tab shows selectedIcon and the others show icon, both in the shared
            // color.
            DesignSystem.icon(
                if (selected) tab.selectedIcon else tab.icon,
                tab.contentDescription,
                null,
                (color.value as e0.C_2).a,
                0.0f,
                composer,
                0,
                20,
            )
            // This group is opened even when there is no badge, so the slot layout after it does
            // not depend on the count.
            composer.startReplaceableGroup(127625274)
            val badgeCount = tab.badgeCount
            // A count of 0 or less shows no badge at all.
            if (badgeCount > 0) {
                val badgeModifier = boxScope.a(Modifier, Alignment.TopEnd)
                composer.startReplaceableGroup(127627480)
                var layerBlock = composer.rememberedValue()
                // The layer block is remembered once with no keys and shared by every later
                // recomposition of this badge.
                if (layerBlock == Composer.Empty) {
                    layerBlock = GraphicsLayerBlock(4)
                    composer.updateRememberedValue(layerBlock)
                }
                composer.endReplaceableGroup()
                val badgeLayer = androidx.compose.ui.graphics.a_2.a(badgeModifier, layerBlock as Function1<Any?, Unit>)
                // Counts above 99 are capped in the text: 150 shows "99+" and 7 shows "7".
                DesignSystem.badge(
                    if (badgeCount > 99) "99+" else badgeCount.toString(),
                    badgeLayer,
                    Theme.tokens().badge,
                    composer,
                    0,
                    0,
                )
            }
            composer.endReplaceableGroup()
            // Closes the icon box, so the label that follows is attached to the tab's column.
            composer.endNode()
            val labelStyle = DesignSystem.typography().label
            val labelColor = (color.value as e0.C_2).a
            val textAlign = B.l_2.g(P0.w_2.Companion, 3)
            H.f2_2.b(
                tab.label, null, labelColor, 0L, null, null, null, 0L, null, textAlign, 0L, 2, false, 1, 0, null,
                labelStyle, composer, 0, 3120, 54778,
            )
            // Closes this tab's column before the next index starts its own.
            composer.endNode()
        }
        composer.endReplaceableGroup()
        // Closes the row node opened before the loop.
        composer.endNode()
    }
}
