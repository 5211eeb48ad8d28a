package app.util;

/** Outlined string join: the builder's text followed by two more strings. */
public final class PathBuilder {

    private PathBuilder() {
    }

    public static String join(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String join(String s, String a, String b) {
        return s + a + b;
    }
}
