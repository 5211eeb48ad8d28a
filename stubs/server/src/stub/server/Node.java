// Stand-in for the company's sales web service: a tiny lenient XML tree for its list data and the app's uploads.
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One element: name, attributes, text and child elements. The parser is lenient on purpose: the
 * app builds its upload XML by string concatenation without escaping, so a stray '&' or an
 * unbalanced end tag must not abort the request.
 */
final class Node {
    final String name;
    final Map<String, String> attrs = new LinkedHashMap<>();
    final List<Node> kids = new ArrayList<>();
    String text = "";

    Node(String name) { this.name = name; }

    private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z_][\\w:.\\-]*)((?:\\s+[\\w:.\\-]+\\s*=\\s*\"[^\"]*\")*)\\s*(/?)>");
    private static final Pattern ATTR = Pattern.compile("([\\w:.\\-]+)\\s*=\\s*\"([^\"]*)\"");

    /** Parses a document into a synthetic root whose children are the top-level elements. */
    static Node parse(String xml) {
        Node doc = new Node("#document");
        if (xml == null) return doc;
        xml = xml.replaceAll("(?s)<!--.*?-->", "").replaceAll("(?s)<\\?.*?\\?>", "");
        List<Node> stack = new ArrayList<>();
        stack.add(doc);
        Matcher m = TAG.matcher(xml);
        int pos = 0;
        while (m.find()) {
            Node top = stack.get(stack.size() - 1);
            top.text += unescape(xml.substring(pos, m.start()));
            pos = m.end();
            String tag = localName(m.group(2));
            if (m.group(1).isEmpty()) {
                Node n = new Node(tag);
                Matcher a = ATTR.matcher(m.group(3));
                while (a.find()) n.attrs.put(a.group(1), unescape(a.group(2)));
                top.kids.add(n);
                if (m.group(4).isEmpty()) stack.add(n);
            } else {
                for (int i = stack.size() - 1; i > 0; i--) {
                    if (stack.get(i).name.equals(tag)) {
                        while (stack.size() > i) stack.remove(stack.size() - 1);
                        break;
                    }
                }
            }
        }
        return doc;
    }

    private static String localName(String q) { int i = q.indexOf(':'); return i < 0 ? q : q.substring(i + 1); }

    static String unescape(String s) {
        if (s.indexOf('&') < 0) return s;
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|amp|quot|apos);").matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String e = m.group(1);
            String r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&" : e.equals("quot") ? "\"" : e.equals("apos") ? "'"
                    : new String(Character.toChars(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** First child element of that name (ignoring case), or null. */
    Node child(String n) {
        for (Node k : kids) if (k.name.equalsIgnoreCase(n)) return k;
        return null;
    }

    List<Node> all(String n) {
        List<Node> r = new ArrayList<>();
        for (Node k : kids) if (k.name.equalsIgnoreCase(n)) r.add(k);
        return r;
    }

    /** Trimmed text of the first child of that name, or null when there is none. */
    String get(String n) {
        Node k = child(n);
        return k == null ? null : k.text.trim();
    }

    String get(String n, String def) { String v = get(n); return v == null ? def : v; }

    /** Integer field; a missing field gives def, a malformed one throws IllegalArgumentException naming it. */
    int getInt(String n, int def) {
        String v = get(n);
        if (v == null || v.isEmpty()) return def;
        try { return Integer.parseInt(v); } catch (NumberFormatException e) { throw new IllegalArgumentException("campo <" + n + "> invalido: " + v); }
    }

    double getDouble(String n, double def) {
        String v = get(n);
        if (v == null || v.isEmpty()) return def;
        try { return Double.parseDouble(v.replace(',', '.')); } catch (NumberFormatException e) { throw new IllegalArgumentException("campo <" + n + "> invalido: " + v); }
    }

    /** Sets the text of the first child of that name, adding it at the end when missing. */
    Node set(String n, Object value) {
        Node k = child(n);
        if (k == null) { k = new Node(n); kids.add(k); }
        k.text = String.valueOf(value);
        return this;
    }

    Node add(Node k) { kids.add(k); return this; }

    /** Writes the element without its attributes (the scoping attributes of the data files stay on the server); leaf text is escaped. */
    void write(StringBuilder sb) {
        sb.append('<').append(name).append('>');
        if (kids.isEmpty()) sb.append(escape(text.trim()));
        for (Node k : kids) k.write(sb);
        sb.append("</").append(name).append('>');
    }
}
