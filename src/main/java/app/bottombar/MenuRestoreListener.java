package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * After a normal animation end, applies any non-zero a0 and then calls x on the bar.
 */
public final class MenuRestoreListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;

    public final boolean fabAttached;

    public final ActionMenuView menuView;

    public final int alignmentMode;
    public boolean cancelled;

    /**
     * The menu view, mode and attach flag are captured now and passed to x unchanged at the end.
     */
    public MenuRestoreListener(BottomAppBar bottomAppBar, ActionMenuView actionMenuView, int alignmentMode, boolean fabAttached) {
        this.bar = bottomAppBar;
        this.menuView = actionMenuView;
        this.alignmentMode = alignmentMode;
        this.fabAttached = fabAttached;
    }

    @Override // android.animation.AnimatorListenerAdapter
    public final void onAnimationCancel(Animator animator) {
        // Animator calls onAnimationEnd after a cancel too; this flag keeps that call from
        // touching the bar. It is never reset, so one instance serves one run.
        this.cancelled = true;
    }

    @Override // android.animation.AnimatorListenerAdapter
    public final void onAnimationEnd(Animator animation) {
        if (!this.cancelled) {
            BottomAppBar bottomAppBar = this.bar;
            int pendingMenuRes = bottomAppBar.a0;
            boolean menuReplaced = pendingMenuRes != 0;
            // a pending menu resource replaces the current menu before the views are repositioned
            if (pendingMenuRes != 0) {
                // Zeroed before the menu is rebuilt so the same value is not applied twice.
                bottomAppBar.a0 = 0;
                bottomAppBar.getMenu().clear();
                bottomAppBar.k(pendingMenuRes);
            }
            bottomAppBar.x(this.menuView, this.alignmentMode, this.fabAttached, menuReplaced);
        }
    }
}
