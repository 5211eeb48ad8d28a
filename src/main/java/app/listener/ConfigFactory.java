package app.listener;

import app.sales.Config;
import tortador.ismobile.ActAjuda;

/**
 * Outlined helpers: two-string joins, and the prologue shared by the company presets of
 * ConfirmClickListener.
 */
public final class ConfigFactory {

    private ConfigFactory() {
    }

    public static String join(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String append(String a, String b) {
        return a + b;
    }

    public static String appendClause(String a, String b) {
        return a + b;
    }

    public static String ensureSuffix(String a, String b) {
        return a + b;
    }

    public static String terminate(String a, String b) {
        return a + b;
    }

    public static String wrap(String a, String b) {
        return a + b;
    }

    public static String build(String a, String b) {
        return a + b;
    }

    /**
     * Seller 1 "VENDEDOR" and the local URL, as the direct presets do by hand; returns the Config
     * so that the caller sets the remote URL on it.
     */
    public static Config prepare(ActAjuda a, ActAjuda b, ActAjuda c, String localUrl, ActAjuda d) {
        ActAjuda.getConfig(a).getSeller().clearHostSuffix();
        ActAjuda.getConfig(b).getSeller().clearPortSuffix();
        ActAjuda.getConfig(c).setLocalUrl(localUrl);
        return ActAjuda.getConfig(d);
    }
}
