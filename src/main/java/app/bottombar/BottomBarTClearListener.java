package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomBarTClearListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;

    public BottomBarTClearListener(BottomAppBar bar) {
        super();
        this.bar = bar;
    }

    @Override // android.animation.AnimatorListenerAdapter
    public final void onAnimationStart(Animator animation) {
        BottomAppBar bottomAppBar = this.bar;
        bottomAppBar.getClass();
    }

    @Override // android.animation.AnimatorListenerAdapter
    public final void onAnimationEnd(Animator animation) {
        BottomAppBar bottomAppBar = this.bar;
        bottomAppBar.T = null;
    }
}
