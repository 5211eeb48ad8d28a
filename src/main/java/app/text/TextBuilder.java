package app.text;

import android.content.ContentValues;

import app.sales.AppUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;

/**
 * The string and flag helpers that the compiler outlined from the callers: builders started with
 * one or two strings, 1/0 flags put into ContentValues or appended to a builder, amounts appended
 * with a fixed number of decimals, and a pull parser set on an XML string.
 */
public final class TextBuilder {

    private TextBuilder() {
    }

    public static StringBuilder builder(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder of(String s) {
        return builder(s);
    }

    public static StringBuilder start(String s) {
        return builder(s);
    }

    public static StringBuilder startWith(String s) {
        return builder(s);
    }

    public static StringBuilder startWith(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder newBuilder(String a, String b) {
        return startWith(a, b);
    }

    public static StringBuilder concat(String a, String b) {
        return startWith(a, b);
    }

    public static StringBuilder appendTag(String a, String b) {
        return startWith(a, b);
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String join(String a, String b) {
        return new StringBuilder().append(a).append(b).toString();
    }

    /** Appends 1 or 0, then the text; the readers parse the 1/0 back. */
    public static void appendFlag(boolean flag, StringBuilder sb, String s) {
        sb.append(flag ? 1 : 0);
        sb.append(s);
    }

    /** Appends the value formatted with the given decimals, then the text. */
    public static void appendAmount(double value, int decimals, StringBuilder sb, String s) {
        sb.append(AppUtils.formatCurrency(value, decimals));
        sb.append(s);
    }

    /** Stores the flag as 1 or 0; the readers compare getInt with 1. */
    public static void putFlag(boolean flag, ContentValues values, String key) {
        values.put(key, flag ? 1 : 0);
    }

    public static void put(boolean flag, ContentValues values, String key) {
        putFlag(flag, values, key);
    }

    public static int beginParsing(String xml, XmlPullParser parser) throws XmlPullParserException {
        parser.setInput(new StringReader(xml));
        return parser.getEventType();
    }

    public static int initParser(String xml, XmlPullParser parser) throws XmlPullParserException {
        return beginParsing(xml, parser);
    }
}
