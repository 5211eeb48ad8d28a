/*
 * Wraps ContextCompat's colour and drawable look-ups in two nested holder classes of static
 * methods; every constructor is private, so neither the outer class nor the holders can be
 * instantiated.
 */
package app.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Short names the adapters use for androidx.core's ContextCompat colour and drawable look-ups. */
public final class ContextResources {

    private ContextResources() {
    }

    public static final class ColorLookup {
        private ColorLookup() {
        }

        public static int getColor(Context context, int id) {
            return ContextCompat.getColor(context, id);
        }
    }

    public static final class DrawableLookup {
        private DrawableLookup() {
        }

        public static Drawable getDrawable(Context context, int id) {
            return ContextCompat.getDrawable(context, id);
        }
    }
}
