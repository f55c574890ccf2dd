/*
 * Chooses animation specs for the UI from accessibility flags and theme settings. Duration-based
 * specs use tween with standardEasing, and spring specs take fixed damping and stiffness pairs.
 * The primary to quaternary specs switch on motionStyle "clarity". Outside the clarity primary and
 * secondary paths, which delegate to ClarityMotion, each builder returns snap() when
 * Accessibility.reduceMotion() is true.
 */
package app.ui

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.DurationBasedAnimationSpec
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

object RenderParams {
    val standardEasing: CubicBezierEasing = CubicBezierEasing(0.2f, 0.0f, 0.0f, 1.0f)

    val accelerateEasing: CubicBezierEasing = CubicBezierEasing(0.3f, 0.0f, 0.8f, 0.15f)

    fun <T> defaultSpec(): DurationBasedAnimationSpec<T> {
        return createSpec(200)
    }

    /**
     * A 120 ms tween with the same easing as defaultSpec, or a snap under reduced motion.
     */
    fun <T> shortSpec(): DurationBasedAnimationSpec<T> {
        return createSpec(120)
    }

    // Snaps instead of animating when motion is reduced.
    fun <T> createSpec(duration: Int): DurationBasedAnimationSpec<T> {
        return if (Accessibility.reduceMotion()) snap() else tween(durationMillis = duration, easing = standardEasing)
    }

    /**
     * Returns true when reduced motion or reduced effects is on, or when the animation scale is
     * zero or below; for example, a scale of 0.0f disables effects even with both flags off.
     */
    fun shouldReduceEffects(): Boolean {
        return Accessibility.reduceMotion() || Accessibility.reduceEffects() || AppTheme.current().settings.animationScale <= 0.0f
    }

    /**
     * A lower ratio gives more bounce, and a higher stiffness settles faster.
     */
    fun <T> createParamSpec(ratio: Float, stiffness: Float): FiniteAnimationSpec<T> {
        return if (Accessibility.reduceMotion()) snap() else spring(dampingRatio = ratio, stiffness = stiffness)
    }

    fun <T> primarySpec(): FiniteAnimationSpec<T> {
        return if (AppTheme.current().settings.motionStyle == "clarity") ClarityMotion.primarySpec() else createParamSpec(0.85f, 1500.0f)
    }

    fun <T> secondarySpec(): FiniteAnimationSpec<T> {
        return if (AppTheme.current().settings.motionStyle == "clarity") ClarityMotion.secondarySpec() else createParamSpec(0.9f, 10000.0f)
    }

    fun <T> tertiarySpec(): FiniteAnimationSpec<T> {
        // The clarity tertiary and quaternary springs are built inline, so they check reduceMotion
        // themselves instead of calling createParamSpec.
        return if (AppTheme.current().settings.motionStyle == "clarity") {
            if (Accessibility.reduceMotion()) snap() else spring(1.0f, 250.0f)
        } else createParamSpec(0.9f, 500.0f)
    }

    fun <T> quaternarySpec(): FiniteAnimationSpec<T> {
        return if (AppTheme.current().settings.motionStyle == "clarity") {
            if (Accessibility.reduceMotion()) snap() else spring(0.9f, 305.0f)
        } else createParamSpec(0.85f, 200.0f)
    }
}
