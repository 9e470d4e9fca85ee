/*
 * Drives the elevation and translationZ of v on Lollipop and later, and also sets the ripple color
 * and the padding rect. On API 21, C applies these values by hand from the enabled, pressed,
 * focused and hovered state. On later versions, D builds a StateListAnimator that animates the
 * same values per state. The remaining overrides either report fixed values or defer to the
 * superclass.
 */
package app.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.a_2;

import ripple.RippleColorUtil;
import shadow.ShadowDelegate;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class LollipopFabDelegate extends a_2 {

    @Nullable public StateListAnimator stateListAnimator;

    public LollipopFabDelegate(FloatingActionButton view, ShadowDelegate shadowViewDelegate) {
        super(view, shadowViewDelegate);
    }

    @Override
    public float m() {
        return v.getElevation();
    }

    @Override
    public void C(int[] states) {
        // API 21 has no working StateListAnimator here, so elevation is applied by hand
        if (Build.VERSION.SDK_INT == 21) {
            // When enabled, elevation is g and translationZ is i when pressed, h when focused or
            // hovered, and 0 otherwise, with pressed taking precedence; when disabled, both drop
            // to 0.
            if (v.isEnabled()) {
                v.setElevation(g);

                if (v.isPressed()) {
                    v.setTranslationZ(i);
                } else if (v.isFocused() || v.isHovered()) {
                    v.setTranslationZ(h);
                } else {
                    v.setTranslationZ(0);
                }
            } else {
                v.setElevation(0);
                v.setTranslationZ(0);
            }
        }
    }

    @Override
    public void A() {
        c0();
    }

    @Override
    public void D(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        if (Build.VERSION.SDK_INT == 21) {
            v.refreshDrawableState();
        } else {
            // The animator is rebuilt only while v still holds the one this delegate last
            // installed. At first both are null, so the first call builds one, while an animator
            // set on v elsewhere is left alone.
            if (v.getStateListAnimator() == stateListAnimator) {
                StateListAnimator newStateListAnimator = createElevationAnimator(elevation, hoveredFocusedTranslationZ, pressedTranslationZ);
                stateListAnimator = newStateListAnimator;
                v.setStateListAnimator(newStateListAnimator);
            }
        }
        // c0 runs only when W holds, that is, with compat padding on or when Y is false.
        if (W()) {
            c0();
        }
    }

    @Override
    public void a0() {

    }

    @Override
    public boolean I() {
        return false;
    }

    @Override
    public void S(@Nullable ColorStateList rippleColor) {
        // A RippleDrawable in c has its color set directly; anything else is left to the
        // superclass.
        if (c instanceof RippleDrawable) {
            ((RippleDrawable) c).setColor(RippleColorUtil.toRippleColor(rippleColor));
        } else {
            super.S(rippleColor);
        }
    }

    @Override
    public void y() {
        // No-op
    }

    @Override
    public boolean W() {
        return w.isCompatPaddingEnabled() || !Y();
    }

    @NonNull
    public final StateListAnimator createElevationAnimator(
            float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        StateListAnimator stateListAnimator = new StateListAnimator();

        // StateListAnimators are evaluated in order of the states being added
        stateListAnimator.addState(H, createShadowAnimator(elevation, pressedTranslationZ));
        // I, J and K share the hovered and focused translationZ, while H gets the pressed value.
        stateListAnimator.addState(I, createShadowAnimator(elevation, hoveredFocusedTranslationZ));
        stateListAnimator.addState(J, createShadowAnimator(elevation, hoveredFocusedTranslationZ));
        stateListAnimator.addState(K, createShadowAnimator(elevation, hoveredFocusedTranslationZ));

        AnimatorSet set = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(v, "elevation", elevation).setDuration(0));
        // On API 22 to 24 an extra 100 ms step first animates translationZ to the value it has
        // when this animator is built; the elevation step before it takes no time.
        if (Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT <= 24) {
            animators.add(
                    ObjectAnimator.ofFloat(v, View.TRANSLATION_Z, v.getTranslationZ()).setDuration(100));
        }
        animators.add(ObjectAnimator.ofFloat(v, View.TRANSLATION_Z, 0).setDuration(100));
        // The steps play one after another, so state L takes 200 ms in all on API 22 to 24 and 100
        // ms elsewhere.
        set.playSequentially(animators.toArray(new Animator[0]));
        set.setInterpolator(C);
        stateListAnimator.addState(L, set);

        // M sets both elevation and translationZ to 0.
        stateListAnimator.addState(M, createShadowAnimator(0, 0));
        return stateListAnimator;
    }

    @NonNull
    public final Animator createShadowAnimator(float elevation, float translationZ) {
        AnimatorSet set = new AnimatorSet();
        // Elevation jumps at once while translationZ moves over 100 ms, both started together.
        set.play(ObjectAnimator.ofFloat(v, "elevation", elevation).setDuration(0))
                .with(ObjectAnimator.ofFloat(v, View.TRANSLATION_Z, translationZ).setDuration(100));
        set.setInterpolator(C);
        return set;
    }

    @Override
    public void r(@NonNull Rect rect) {
        // With compat padding the superclass fills rect. Otherwise, when Y is false, each side is
        // (j - v.getSizeDimension()) / 2 in integer division, so j = 56 with a size of 40 gives 8
        // and with a size of 41 gives 7. When Y is true the rect is zero.
        if (w.isCompatPaddingEnabled()) {
            super.r(rect);
        } else if (!Y()) {
            int minOffset = (j - v.getSizeDimension()) / 2;
            rect.set(minOffset, minOffset, minOffset, minOffset);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }
}
