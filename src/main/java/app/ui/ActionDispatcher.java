/*
 * Runs one W1.c_2 callback whose behaviour is fixed by the variant chosen at construction, so one
 * class serves many unrelated call sites. Each branch casts the argument to the type it expects,
 * and the wrong type for a variant throws ClassCastException. Some branches build enter and exit
 * motion pairs as m.y_2, some pass the argument to C0.y_2 helpers, some draw into a g0.f_2 scope,
 * and a few turn the argument into a string. The others return the shared J1.H_2.a value, and any
 * variant outside 0 to 27 behaves like 28.
 */
package app.ui;

import java.util.Arrays;

public final class ActionDispatcher implements W1.c_2 {
  /**
   * Selects the branch taken by invoke; it is final, so an instance always takes the same branch.
   */
  public final int variant;

  @Override
  public final Object invoke(final Object obj) {
    switch (this.variant) {
      case 0: {
        final n.B_2 easing = MotionTokens.emphasizedEasing;
        final m.O_2 enter = m.H_2.b(MotionTokens.fadeSpec(200), 2);
        final m.S_2 exit = m.H_2.c(MotionTokens.fadeSpec(120), 2);
        return new m.y_2(enter, exit);
      }
      case 1: {
        C0.y_2.d((C0.A_2) obj);
        return J1.H_2.a;
      }
      case 2: {
        C0.y_2.d((C0.A_2) obj);
        return J1.H_2.a;
      }
      case 3: {
        return J1.H_2.a;
      }
      case 4: {
        final e0.q0_2 layer = (e0.q0_2) obj;
        // Both values are scaled from layer.c(): with c() of 2, A receives 20 and B receives -8.
        layer.A(layer.c() * 10);
        layer.B(-(layer.c() * 4));
        return J1.H_2.a;
      }
      case 5: {
        final float gap = FieldFactory.gap;
        return J1.H_2.a;
      }
      case 6: {
        C0.y_2.e("Clear", (C0.A_2) obj);
        return J1.H_2.a;
      }
      case 7: {
        C0.y_2.e("Loading", (C0.A_2) obj);
        return J1.H_2.a;
      }
      case 8: {
        C0.y_2.d((C0.A_2) obj);
        return J1.H_2.a;
      }
      case 9: {
        C0.y_2.d((C0.A_2) obj);
        return J1.H_2.a;
      }
      case 10: {
        C0.y_2.d((C0.A_2) obj);
        return J1.H_2.a;
      }
      case 11: {
        C0.y_2.f(0, (C0.A_2) obj);
        return J1.H_2.a;
      }
      case 12: {
        C0.y_2.e("Loading", (C0.A_2) obj);
        return J1.H_2.a;
      }
      case 13: {
        C0.y_2.d((C0.A_2) obj);
        return J1.H_2.a;
      }
      case 14: {
        C0.y_2.f(0, (C0.A_2) obj);
        return J1.H_2.a;
      }
      case 15: {
        ((e0.q0_2) obj).g(1);
        return J1.H_2.a;
      }
      case 16: {
        C0.y_2.e("Loading", (C0.A_2) obj);
        return J1.H_2.a;
      }
      case 17: {
        // The cast truncates toward zero, so 3.7 gives "3" and -2.9 gives "-2"; a null argument
        // throws NullPointerException.
        return String.valueOf((int) ((Float) obj).floatValue());
      }
      case 18: {
        // A null argument yields the string "null" instead of throwing.
        return String.valueOf(obj);
      }
      case 19: {
        return J1.H_2.a;
      }
      case 20: {
        final g0.f_2 scope = (g0.f_2) obj;
        final long color = Themes.current().borderColor;
        final float radius = scope.z(Themes.current().dimensions.cornerRadius);
        // The one converted radius is passed as both arguments, so the corner value is symmetric.
        final long corner = Q0.f_2.f(radius, radius);
        final float strokeWidth = scope.z(Strokes.hairline);
        g0.f_2.n(scope, color, 0L, 0L, corner, new g0.k_2(strokeWidth, 0.0F, 0, 0, null, 30), 230);
        return J1.H_2.a;
      }
      case 21: {
        final m.o_2 scope = (m.o_2) obj;
        // Slide towards the side of the larger target state
        final int direction;
        // Equal values fall to the else branch, so a state that has not changed slides with
        // direction -1.
        if (((Number) scope.c()).intValue() > ((Number) scope.a()).intValue()) {
          direction = 1;
        } else {
          direction = -1;
        }
        final n.B_2 easing = MotionTokens.emphasizedEasing;
        final n.H_2 enterSpec = MotionTokens.slideSpec();
        final SlideOffset enterOffset = new SlideOffset(direction, 0);
        final n.y0_2 converter = m.H_2.a;
        final A.J_2 enterSlide = new A.J_2(enterOffset, 25);
        final m.d0_2 slideIn = new m.d0_2(enterSlide, enterSpec);
        final m.f0_2 enterData = new m.f0_2(null, slideIn, null, null, false, null, 61);
        final m.O_2 enter = new m.O_2(enterData).a(m.H_2.b(MotionTokens.fadeSpec(200), 2));
        final n.H_2 exitSpec = MotionTokens.slideSpec();
        // Exit reuses the enter direction, with 1 instead of 0 as the second SlideOffset argument.
        final SlideOffset exitOffset = new SlideOffset(direction, 1);
        final A.J_2 exitSlide = new A.J_2(exitOffset, 26);
        final m.d0_2 slideOut = new m.d0_2(exitSlide, exitSpec);
        final m.f0_2 exitData = new m.f0_2(null, slideOut, null, null, false, null, 61);
        // When Accessibility.reduceMotion() is true the exit fade uses n.e_2.l(); otherwise it
        // uses the 100 spec with MotionTokens.exitEasing.
        final m.S_2 exit = new m.S_2(exitData).a(m.H_2.c(Accessibility.reduceMotion() ? n.e_2.l() : n.e_2.n(100, 0, MotionTokens.exitEasing, 2), 2));
        return new m.y_2(enter, exit);
      }
      case 22: {
        C0.y_2.d((C0.A_2) obj);
        return J1.H_2.a;
      }
      case 23: {
        return String.valueOf(obj);
      }
      case 24: {
        C0.y_2.d((C0.A_2) obj);
        return J1.H_2.a;
      }
      case 25: {
        ((e0.q0_2) obj).h(180.0f);
        return J1.H_2.a;
      }
      case 26: {
        C0.y_2.f(0, (C0.A_2) obj);
        return J1.H_2.a;
      }
      case 27: {
        final g0.f_2 scope = (g0.f_2) obj;
        final AppTheme theme = Themes.current();
        // Nothing is drawn unless the theme is at EffectLevel.Full and
        // FeatureFlags.reduceEffects() is false; either way the branch returns J1.H_2.a.
        if (theme.effectLevel == EffectLevel.Full && !FeatureFlags.reduceEffects()) {
          final float width = d0.k_2.d(scope.e());
          final float height = d0.k_2.b(scope.e());
          final e0.t_2 brushes = e0.u_2.Companion;
          g0.f_2.z0(scope, e0.t_2.d(brushes, theme.backgroundGradient, 0.0F, 0.0F, 14), 0L, 0L, 0.0F, null, 0, 126);
          final e0.C_2[] thirdGlow = new e0.C_2[2];
          final e0.C_2[] secondGlow = new e0.C_2[2];
          final e0.C_2[] firstGlow = new e0.C_2[2];
          final float intensity = theme.glowIntensity;
          // Each glow fades from a tinted colour to e0.C_2.g; the tint alpha scales with
          // glowIntensity, so an intensity of 0.5 gives 0.13 here.
          firstGlow[0] = new e0.C_2(e0.C_2.b(0.26F * intensity, theme.primary));
          final long transparent = e0.C_2.g;
          firstGlow[1] = new e0.C_2(transparent);
          // Centre and radius follow the drawn size: for a 1000 by 2000 area this glow is centred
          // at (150, 100) with radius 900.
          g0.f_2.z0(scope, e0.t_2.c(brushes, K1.r_2.H(firstGlow), Q0.c_2.d(0.15F * width, 0.05F * height), 0.9F * width), 0L, 0L,
              0.0F, null, 0, 126);
          secondGlow[0] = new e0.C_2(e0.C_2.b(intensity * 0.12F, theme.secondary));
          secondGlow[1] = new e0.C_2(transparent);
          g0.f_2.z0(scope, e0.t_2.c(brushes, K1.r_2.H(secondGlow), Q0.c_2.d(width * 0.95F, 0.45F * height), 0.8F * width), 0L, 0L,
              0.0F, null, 0, 126);
          // theme.palette must hold an entry at index 6, or this get fails.
          thirdGlow[0] = new e0.C_2(e0.C_2.b(intensity * 0.13F, ((e0.C_2) theme.palette.get(6)).a));
          thirdGlow[1] = new e0.C_2(transparent);
          g0.f_2.z0(scope, e0.t_2.c(brushes, K1.r_2.H(thirdGlow), Q0.c_2.d(0.3F * width, height * 0.95F), width * 0.85F), 0L, 0L,
              0.0F, null, 0, 126);
        }
        return J1.H_2.a;
      }
      case 28: {
        // A Byte argument prints as two hex digits, so 10 gives "0a" and -1 gives "ff".
        return String.format("%02x", Arrays.copyOf(new Object[] { (byte)obj }, 1));
      }
      default: {
        return String.format("%02x", Arrays.copyOf(new Object[] { (byte)obj }, 1));
      }
    }
  }

  public ActionDispatcher(final int variant) {
    this.variant = variant;
  }
}
