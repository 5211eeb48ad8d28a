package androidx.fragment.app;

/**
 * App helpers that the compiler outlined under this name; not part of the fragment library.
 */
public final class t0_2 {

    private t0_2() {
    }

    public static String e(String a, String b) {
        return new StringBuilder().append(a).append(b).toString();
    }

    /** Appends 1 or 0, then the text; the readers parse the 1/0 back. */
    public static void f(boolean flag, StringBuilder sb, String s) {
        sb.append(flag ? 1 : 0);
        sb.append(s);
    }
}
