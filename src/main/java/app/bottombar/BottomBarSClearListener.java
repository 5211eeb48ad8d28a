package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Clears the bar's S field once the animation it listens to stops.
 */
public final class BottomBarSClearListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;

    public BottomBarSClearListener(BottomAppBar bar) {
        super();
        this.bar = bar;
    }

    @Override // android.animation.AnimatorListenerAdapter
    public final void onAnimationStart(Animator animation) {
        // getClass only forces a null check on bar; nothing else happens at start.
        BottomAppBar bottomAppBar = this.bar;
        bottomAppBar.getClass();
    }

    @Override // android.animation.AnimatorListenerAdapter
    public final void onAnimationEnd(Animator animation) {
        // Also reached after a cancel, since Animator calls onAnimationEnd then too.
        BottomAppBar bottomAppBar = this.bar;
        bottomAppBar.S = null;
    }
}
