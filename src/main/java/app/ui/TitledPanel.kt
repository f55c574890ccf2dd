/*
 * Composes a panel over a full-size backdrop inside the receiver scope, using width and height
 * read from the receiver. The backdrop gets a remembered action built from openState. The panel is
 * a box whose layout, layer and draw blocks are built from the shared animation object and those
 * sizes. Inside it, a column holds an optional header row and a body box with padded content and a
 * close button at its bottom-end corner, which runs a second action built from openState. Each
 * block is kept in a remembered slot and rebuilt only when the inputs it is keyed on change.
 */
package app.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * fraction and animation feed the backdrop, layoutState feeds the panel layout, offsetState feeds
 * the panel layer, title and actions decide whether a header appears, and content fills the body.
 */
class TitledPanel(
    @JvmField val fraction: Float,
    @JvmField val animation: n.d_2,
    @JvmField val layoutState: d0.g_2,
    @JvmField val openState: L.j0,
    @JvmField val offsetState: L.f0_2,
    @JvmField val title: String?,
    @JvmField val actions: Function3<Any?, Any?, Any?, Any?>?,
    @JvmField val content: T.b_2,
) : Function3<Any?, Any?, Any?, Unit> {
    /**
     * The three arguments are cast to the scope, the Composer and an Int flag value, so any other
     * types throw ClassCastException.
     */
    override fun invoke(receiver: Any?, composer: Any?, changed: Any?) {
        val scope = receiver as s.u_2
        val composer = composer as Composer
        val changed = (changed as Number).toInt()
        // If the scope is unchanged and the composer is skipping, the whole panel is left as it
        // was. Otherwise every group below is re-entered in the same order.
        val dirty = if ((changed and 6) == 0) changed or (if (composer.changed(scope)) 4 else 2) else changed
        if ((dirty and 0x13) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Reads a composition local through composer.consume. The corner and edge sizes are
            // converted through it once per run, and the results key the layer and draw blocks
            // below.
            val density = composer.consume(w0.w0_2.f) as Q0.d_2
            val constraints = (scope as s.v_2).b
            val width = Q0.b_2.h(constraints)
            val height = Q0.b_2.g(constraints)
            val cornerPx = density.z(Theme.tokens().sizes.corner)
            val edgePx = density.z(PanelDimens.edge)
            val fillMaxSize = androidx.compose.foundation.layout.c_2.c

            // Backdrop that dismisses the panel when clicked.
            composer.startReplaceableGroup(2061768348)
            // The draw block is rebuilt only when fraction or animation changes. Using or keeps
            // both changed calls running, so the slots stay aligned.
            val backdropChanged = composer.changed(fraction) or composer.changedInstance(animation)
            var backdropDraw = composer.rememberedValue()
            if (backdropChanged || backdropDraw == Composer.Empty) {
                backdropDraw = BackdropDraw(fraction, animation)
                composer.updateRememberedValue(backdropDraw)
            }
            composer.endReplaceableGroup()
            val backdrop = androidx.compose.ui.draw.a_2.a(fillMaxSize, backdropDraw as Function1<Any?, Unit>)
            composer.startReplaceableGroup(2061772438)
            // The interaction source is created once, when the slot is still empty, and kept
            // afterwards.
            var interactionSource = composer.rememberedValue()
            if (interactionSource == Composer.Empty) {
                interactionSource = kotlin.jvm.internal.q_2.g(composer)
            }
            // The dismiss action is built with 11 and openState the first time its slot is empty,
            // and it is reused after that.
            var dismiss = B.l_2.h(composer, false, 2061774337)
            if (dismiss == Composer.Empty) {
                dismiss = StateAction(11, openState)
                composer.updateRememberedValue(dismiss)
            }
            composer.endReplaceableGroup()
            // The backdrop is emitted before the panel box, so it comes first among the receiver's
            // children.
            s.q_2.a(
                androidx.compose.foundation.a_2.e(
                    backdrop,
                    interactionSource as r.l_2,
                    null,
                    false,
                    null,
                    dismiss as Function0<Unit>,
                    28,
                ),
                composer,
                0,
            )

            composer.startReplaceableGroup(2061782001)
            // The layout block depends on animation, layoutState and both sizes, so a change in
            // any of them rebuilds it.
            val layoutChanged = composer.changedInstance(animation) or composer.changed(layoutState) or
                composer.changed(width) or composer.changed(height)
            var panelLayout = composer.rememberedValue()
            if (layoutChanged || panelLayout == Composer.Empty) {
                panelLayout = PanelLayout(animation, layoutState, width, height)
                composer.updateRememberedValue(panelLayout)
            }
            composer.endReplaceableGroup()
            val layoutModifier = androidx.compose.ui.layout.a_2.b(
                Modifier,
                panelLayout as Function3<Any?, Any?, Any?, Any?>,
            )
            composer.startReplaceableGroup(2061799398)
            // Only animation and cornerPx key this block. offsetState is captured when the block
            // is built.
            val layerChanged = composer.changedInstance(animation) or composer.changed(cornerPx)
            var panelLayer = composer.rememberedValue()
            if (layerChanged || panelLayer == Composer.Empty) {
                panelLayer = PanelGraphicsLayer(animation, offsetState, cornerPx)
                composer.updateRememberedValue(panelLayer)
            }
            composer.endReplaceableGroup()
            // The modifiers chain in order: layout first, then layer, then draw on top of both.
            val layerModifier = androidx.compose.ui.graphics.a_2.a(layoutModifier, panelLayer as Function1<Any?, Unit>)
            composer.startReplaceableGroup(2061810363)
            val drawChanged = composer.changedInstance(animation) or composer.changed(cornerPx) or
                composer.changed(edgePx)
            var panelDraw = composer.rememberedValue()
            if (drawChanged || panelDraw == Composer.Empty) {
                panelDraw = PanelDraw(animation, cornerPx, edgePx)
                composer.updateRememberedValue(panelDraw)
            }
            composer.endReplaceableGroup()
            val panelModifier = androidx.compose.ui.draw.a_2.a(layerModifier, panelDraw as Function1<Any?, Unit>)
            val topStart = Alignment.TopStart
            val panelPolicy = s.q_2.e(topStart, false)
            val panelHash = composer.compoundKeyHash
            val panelLocals = composer.currentCompositionLocalMap
            val panelMaterialized = X.a_2.d(composer, panelModifier)
            val nodeFactory = v0.j_2.b
            // The panel box node. Every child below nests inside it until the last endNode.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            // These setter values are read once and reused by every node below in the panel.
            val setMeasurePolicy = v0.j_2.f
            L.d_2.W(composer, setMeasurePolicy, panelPolicy)
            val setLocals = v0.j_2.e
            L.d_2.W(composer, setLocals, panelLocals)
            val setHash = v0.j_2.g
            if (composer.inserting || composer.rememberedValue() != panelHash) {
                kotlin.jvm.internal.q_2.i(panelHash, composer, panelHash, setHash)
            }
            val setModifier = v0.j_2.d
            L.d_2.W(composer, setModifier, panelMaterialized)

            composer.startReplaceableGroup(665926750)
            // The content layout depends only on the two sizes.
            val contentLayoutChanged = composer.changed(width) or composer.changed(height)
            var contentLayout = composer.rememberedValue()
            if (contentLayoutChanged || contentLayout == Composer.Empty) {
                contentLayout = ContentLayout(width, height)
                composer.updateRememberedValue(contentLayout)
            }
            composer.endReplaceableGroup()
            val contentLayoutModifier = androidx.compose.ui.layout.a_2.b(
                Modifier,
                contentLayout as Function3<Any?, Any?, Any?, Any?>,
            )
            composer.startReplaceableGroup(665934541)
            // The content layer is keyed only on animation and is built with 1 as its second
            // argument.
            val contentLayerChanged = composer.changedInstance(animation)
            var contentLayer = composer.rememberedValue()
            if (contentLayerChanged || contentLayer == Composer.Empty) {
                contentLayer = ContentGraphicsLayer(animation, 1)
                composer.updateRememberedValue(contentLayer)
            }
            composer.endReplaceableGroup()
            val contentLayerModifier = androidx.compose.ui.graphics.a_2.a(
                contentLayoutModifier,
                contentLayer as Function1<Any?, Unit>,
            )
            // Insets are applied after the content layout and layer, so they act on the result of
            // both.
            val insetsModifier = s.C0_2.a(contentLayerModifier, s.z0_2.b(composer).g)
            val topArrangement = s.l_2.c
            val start = Alignment.Start
            val columnPolicy = s.w_2.a(topArrangement, start, composer, 0)
            val columnHash = composer.compoundKeyHash
            val columnLocals = composer.currentCompositionLocalMap
            val columnMaterialized = X.a_2.d(composer, insetsModifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            L.d_2.W(composer, setMeasurePolicy, columnPolicy)
            L.d_2.W(composer, setLocals, columnLocals)
            if (composer.inserting || composer.rememberedValue() != columnHash) {
                kotlin.jvm.internal.q_2.i(columnHash, composer, columnHash, setHash)
            }
            L.d_2.W(composer, setModifier, columnMaterialized)
            val columnScope = s.A_2.a

            // Header row with the title and optional actions.
            composer.startReplaceableGroup(-795246946)
            // Local copies are read once, so the null checks and the calls below see the same
            // values.
            val title = title
            val actions = actions
            // The header appears when either value is non-null. With actions but no title, an
            // empty text still takes up the row's remaining width before the actions.
            if (title != null || actions != null) {
                val headerModifier = androidx.compose.foundation.layout.a_2.k(
                    androidx.compose.foundation.layout.c_2.c(Modifier, 1.0f),
                    Spacing.horizontal(),
                    0.0f,
                    2,
                )
                val rowPolicy = s.p0_2.a(s.l_2.a, Alignment.CenterVertically, composer, 48)
                val rowHash = composer.compoundKeyHash
                val rowLocals = composer.currentCompositionLocalMap
                val rowMaterialized = X.a_2.d(composer, headerModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(nodeFactory)
                } else {
                    composer.useNode()
                }
                L.d_2.W(composer, setMeasurePolicy, rowPolicy)
                L.d_2.W(composer, setLocals, rowLocals)
                if (composer.inserting || composer.rememberedValue() != rowHash) {
                    kotlin.jvm.internal.q_2.i(rowHash, composer, rowHash, setHash)
                }
                L.d_2.W(composer, setModifier, rowMaterialized)
                val rowScope = s.s0_2.a
                // A null title becomes an empty string. The text is given a modifier that passes
                // 1.0f, the same as the tab columns in the tab row.
                val text = title ?: ""
                H.f2_2.b(
                    text, s.r0_2.a(Modifier, 1.0f), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, Theme.tokens().text.title, composer, 0, 0, 65532,
                )
                // This group is opened whether or not actions exist, so the row's slot layout
                // stays the same.
                composer.startReplaceableGroup(374547928)
                if (actions != null) {
                    // Actions receive the row scope and flags of 6.
                    actions.invoke(rowScope, composer, 6)
                }
                composer.endReplaceableGroup()
                composer.endNode()
            }
            // Closes the header group in both cases, so the body's slots follow at a fixed
            // position.
            composer.endReplaceableGroup()

            // Body that fills the rest of the panel.
            val bodyModifier = androidx.compose.foundation.layout.c_2.c(columnScope.b(Modifier, true), 1.0f)
            // The body box, with a modifier built from columnScope.b(Modifier, true) and then
            // fillMaxSize. It holds the padded content and the close button.
            val bodyPolicy = s.q_2.e(topStart, false)
            val bodyHash = composer.compoundKeyHash
            val bodyLocals = composer.currentCompositionLocalMap
            val bodyMaterialized = X.a_2.d(composer, bodyModifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            L.d_2.W(composer, setMeasurePolicy, bodyPolicy)
            L.d_2.W(composer, setLocals, bodyLocals)
            if (composer.inserting || composer.rememberedValue() != bodyHash) {
                kotlin.jvm.internal.q_2.i(bodyHash, composer, bodyHash, setHash)
            }
            L.d_2.W(composer, setModifier, bodyMaterialized)
            val boxScope = androidx.compose.foundation.layout.b_2.a
            // The scroll-related modifier is built on fillMaxSize, and the padding below is
            // applied on top of it.
            val scrollModifier = Q0.c_2.l0(fillMaxSize, Q0.c_2.a0(composer))
            val paddingStart = Spacing.horizontal()
            val paddingEnd = Spacing.horizontal()
            val paddingTop = Spacing.top()
            val buttonHeight = ButtonDimens.height
            // Bottom padding leaves room for the close button.
            val paddedModifier = androidx.compose.foundation.layout.a_2.l(
                scrollModifier,
                paddingStart,
                paddingTop,
                paddingEnd,
                Spacing.bottom() + buttonHeight,
            )
            // The content column inside the body box. It is closed right after content runs, so
            // the close button becomes a sibling of it.
            val contentPolicy = s.w_2.a(topArrangement, start, composer, 0)
            val contentHash = composer.compoundKeyHash
            val contentLocals = composer.currentCompositionLocalMap
            val contentMaterialized = X.a_2.d(composer, paddedModifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            L.d_2.W(composer, setMeasurePolicy, contentPolicy)
            L.d_2.W(composer, setLocals, contentLocals)
            if (composer.inserting || composer.rememberedValue() != contentHash) {
                kotlin.jvm.internal.q_2.i(contentHash, composer, contentHash, setHash)
            }
            L.d_2.W(composer, setModifier, contentMaterialized)
            // content receives the outer column's scope, not the body's box scope, with flags of
            // 6.
            content.invoke(columnScope, composer, 6)
            composer.endNode()

            // The close box is aligned to bottom end through the box scope, gets horizontal
            // padding, and is given the container color and button shape.
            val closeModifier = androidx.compose.foundation.a_2.b(
                androidx.compose.foundation.layout.a_2.i(boxScope.a(Modifier, Alignment.BottomEnd), Spacing.horizontal()),
                Theme.tokens().container,
                PanelShapes.button(),
            )
            val closePolicy = s.q_2.e(topStart, false)
            val closeHash = composer.compoundKeyHash
            val closeLocals = composer.currentCompositionLocalMap
            val closeMaterialized = X.a_2.d(composer, closeModifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            L.d_2.W(composer, setMeasurePolicy, closePolicy)
            L.d_2.W(composer, setLocals, closeLocals)
            if (composer.inserting || composer.rememberedValue() != closeHash) {
                kotlin.jvm.internal.q_2.i(closeHash, composer, closeHash, setHash)
            }
            L.d_2.W(composer, setModifier, closeMaterialized)
            composer.startReplaceableGroup(1995714589)
            // The close action is built with 12 and openState only while its slot is empty, then
            // reused.
            var close = composer.rememberedValue()
            if (close == Composer.Empty) {
                close = StateAction(12, openState)
                composer.updateRememberedValue(close)
            }
            composer.endReplaceableGroup()
            // The label is the fixed text "Close", with the tonal variant and the icon from
            // CloseButtonContent.
            DesignSystem.button(
                "Close",
                close as Function0<Unit>,
                null,
                ButtonVariant.Tonal,
                null,
                false,
                null,
                CloseButtonContent.icon(),
                composer,
                3126,
                116,
            )
            // These four ends close, in order, the close box, the body box, the column and the
            // panel box.
            composer.endNode()
            composer.endNode()
            composer.endNode()
            composer.endNode()
        }
    }
}
