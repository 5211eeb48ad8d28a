package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Moves the button horizontally to the offset the bar reports for one alignment mode.
 */
public final class FabTranslateCallback extends FloatingActionButton.a_2 {
    public final BottomAppBar bar;

    public final int alignmentMode;

    /**
     * The mode is fixed here, so the offset uses this mode even if the bar's mode changes before
     * the callback runs.
     */
    public FabTranslateCallback(BottomAppBar bar, int alignmentMode) {
        this.bar = bar;
        this.alignmentMode = alignmentMode;
    }

    @Override
    public final void a(FloatingActionButton fab) {
        fab.setTranslationX(this.bar.v(this.alignmentMode));
        fab.k(new FloatingActionButton.a_2() {
            @Override
            public final void b() {
                // Only a null check on bar.
                FabTranslateCallback.this.bar.getClass();
            }
        }, true);
    }
}
