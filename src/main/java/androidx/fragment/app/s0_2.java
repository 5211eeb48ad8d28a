package androidx.fragment.app;

import app.sales.AppUtils;

/**
 * App helper that the compiler outlined under this name; not part of the fragment library.
 */
public final class s0_2 {

    private s0_2() {
    }

    /** Appends the value formatted with the given decimals, then the text. */
    public static void b(double value, int decimals, StringBuilder sb, String s) {
        sb.append(AppUtils.formatCurrency(value, decimals));
        sb.append(s);
    }
}
