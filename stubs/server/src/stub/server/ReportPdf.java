// Stand-in for the company's report service: turns the app's order JSON into a one-page PDF 1.4 written by hand.
package stub.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The JSON is the one ActControlePedido.gerarRelatorioPdf builds (and getEncontrarPedido answers):
 * {"cabecalho":{empresa,logo,endereco,telefone,codigoPedido,dataHora}, "cliente":{nome,cpfCnpj,
 * endereco,bairro,cidade,cep,fone,prazo}, "produtos":[{codigo,nome,codigoBarras,unidade,quantidade,
 * valorUnitario,valorTotal}], total, itens, quantidade, observacao, consultor}.
 */
final class ReportPdf {
    private ReportPdf() { }

    // ---------------------------------------------------------------- JSON (objects, arrays, strings, numbers, literals)

    static Object parseJson(String s) {
        int[] at = {0};
        Object v = value(s, at);
        ws(s, at);
        if (at[0] != s.length()) throw new IllegalArgumentException("texto apos o JSON na posicao " + at[0]);
        return v;
    }

    private static void ws(String s, int[] at) { while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++; }

    private static Object value(String s, int[] at) {
        ws(s, at);
        if (at[0] >= s.length()) throw new IllegalArgumentException("JSON incompleto");
        char c = s.charAt(at[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            at[0]++;
            ws(s, at);
            if (s.startsWith("}", at[0])) { at[0]++; return m; }
            while (true) {
                ws(s, at);
                if (!s.startsWith("\"", at[0])) throw new IllegalArgumentException("chave esperada na posicao " + at[0]);
                String k = string(s, at);
                ws(s, at);
                if (!s.startsWith(":", at[0])) throw new IllegalArgumentException("':' esperado na posicao " + at[0]);
                at[0]++;
                m.put(k, value(s, at));
                ws(s, at);
                if (s.startsWith(",", at[0])) { at[0]++; continue; }
                if (s.startsWith("}", at[0])) { at[0]++; return m; }
                throw new IllegalArgumentException("',' ou '}' esperado na posicao " + at[0]);
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            at[0]++;
            ws(s, at);
            if (s.startsWith("]", at[0])) { at[0]++; return l; }
            while (true) {
                l.add(value(s, at));
                ws(s, at);
                if (s.startsWith(",", at[0])) { at[0]++; continue; }
                if (s.startsWith("]", at[0])) { at[0]++; return l; }
                throw new IllegalArgumentException("',' ou ']' esperado na posicao " + at[0]);
            }
        }
        if (c == '"') return string(s, at);
        for (String lit : new String[]{"true", "false", "null"})
            if (s.startsWith(lit, at[0])) { at[0] += lit.length(); return lit.equals("null") ? null : Boolean.valueOf(lit); }
        // Unlike strict JSON, which rejects a leading plus sign or a bare trailing dot, any run of
        // these characters that Double.valueOf accepts is taken as a number here, so +1 and 1.
        // both parse.
        int start = at[0];
        while (at[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(at[0])) >= 0) at[0]++;
        try { return Double.valueOf(s.substring(start, at[0])); } catch (NumberFormatException e) {
            throw new IllegalArgumentException("valor invalido na posicao " + start);
        }
    }

    private static String string(String s, int[] at) {
        StringBuilder sb = new StringBuilder();
        at[0]++;
        while (at[0] < s.length()) {
            char c = s.charAt(at[0]++);
            if (c == '"') return sb.toString();
            if (c != '\\') { sb.append(c); continue; }
            char e = s.charAt(at[0]++);
            // Unlike strict JSON, which rejects any escape outside its fixed set, an unknown
            // escape such as \x gives the letter itself, and raw control characters inside a
            // string are kept rather than refused.
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16)); at[0] += 4; break;
                default: sb.append(e);
            }
        }
        throw new IllegalArgumentException("texto sem fim no JSON");
    }

    // ---------------------------------------------------------------- report

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) { return o instanceof Map ? (Map<String, Object>) o : Collections.emptyMap(); }

    private static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < 1e15) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    private static String money(Map<String, Object> m, String k) { return num(m, k, 2); }

    private static String num(Map<String, Object> m, String k, int places) {
        Object v = m.get(k);
        double d = v instanceof Double ? (Double) v : 0;
        if (v instanceof String) try { d = Double.parseDouble((String) v); } catch (NumberFormatException ignored) { }
        return String.format(new Locale("pt", "BR"), "%,." + places + "f", d);
    }

    /** Builds the PDF of the order JSON; throws IllegalArgumentException when the text is not an order JSON object. */
    static byte[] build(String json) {
        Object parsed = parseJson(json.trim());
        if (!(parsed instanceof Map)) throw new IllegalArgumentException("esperado um objeto JSON");
        Map<String, Object> r = obj(parsed);
        if (r.containsKey("erro")) throw new IllegalArgumentException(str(r, "erro"));
        Map<String, Object> cab = obj(r.get("cabecalho")), cli = obj(r.get("cliente"));
        Page pg = new Page();
        pg.line("F2", 14, 40, str(cab, "empresa"));
        pg.line("F1", 9, 40, str(cab, "endereco") + "   Tel.: " + str(cab, "telefone"));
        pg.gap(8);
        pg.line("F2", 12, 40, "PEDIDO " + str(cab, "codigoPedido") + "   " + str(cab, "dataHora"));
        pg.gap(6);
        pg.line("F2", 10, 40, "Cliente: " + str(cli, "nome"));
        pg.line("F1", 9, 40, "CPF/CNPJ: " + str(cli, "cpfCnpj") + "   Fone: " + str(cli, "fone"));
        pg.line("F1", 9, 40, str(cli, "endereco") + " - " + str(cli, "bairro") + " - " + str(cli, "cidade") + " - CEP " + str(cli, "cep"));
        pg.line("F1", 9, 40, "Prazo: " + str(cli, "prazo"));
        pg.gap(8);
        pg.row("F2", "Codigo", "Produto", "Un.", "Qtd.", "Unitario", "Total");
        Object ps = r.get("produtos");
        List<?> items = ps instanceof List ? (List<?>) ps : Collections.emptyList();
        for (int i = 0; i < items.size(); i++) {
            if (pg.y < 110) { pg.line("F1", 9, 40, "... mais " + (items.size() - i) + " item(ns)"); break; }
            Map<String, Object> p = obj(items.get(i));
            String name = str(p, "nome");
            pg.row("F1", str(p, "codigo"), name.length() > 38 ? name.substring(0, 38) : name, str(p, "unidade"),
                    num(p, "quantidade", 3), money(p, "valorUnitario"), money(p, "valorTotal"));
        }
        pg.gap(8);
        pg.line("F2", 10, 40, "Itens: " + str(r, "itens") + "   Quantidade: " + num(r, "quantidade", 3) + "   Total: R$ " + money(r, "total"));
        if (!str(r, "observacao").isEmpty()) pg.line("F1", 9, 40, "Obs.: " + str(r, "observacao"));
        pg.line("F1", 9, 40, "Consultor: " + str(r, "consultor"));
        return pg.pdf();
    }

    /** One A4 page of text lines, top to bottom. */
    private static final class Page {
        final StringBuilder content = new StringBuilder();
        int y = 800;

        void gap(int h) { y -= h; }

        void text(String font, int size, int x, String s) {
            content.append("BT /").append(font).append(' ').append(size).append(" Tf ").append(x).append(' ').append(y)
                    .append(" Td (").append(pdfString(s)).append(") Tj ET\n");
        }

        void line(String font, int size, int x, String s) {
            if (y < 40) return;
            text(font, size, x, s);
            y -= size + 5;
        }

        void row(String font, String... cols) {
            int[] xs = {40, 90, 330, 370, 440, 510};
            for (int i = 0; i < cols.length; i++) text(font, 9, xs[i], cols[i]);
            y -= 14;
        }

        private static String pdfString(String s) {
            StringBuilder sb = new StringBuilder();
            for (char c : s.toCharArray()) {
                if (c == '(' || c == ')' || c == '\\') sb.append('\\').append(c);
                else if (c < 32) sb.append(' ');
                else sb.append(c < 256 ? c : '?');
            }
            return sb.toString();
        }

        byte[] pdf() {
            byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);
            String[] objs = {
                    "<< /Type /Catalog /Pages 2 0 R >>",
                    "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                    "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R /F2 5 0 R >> >> /Contents 6 0 R >>",
                    "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                    "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>",
                    null};
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int[] offsets = new int[objs.length];
            write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
            for (int i = 0; i < objs.length; i++) {
                offsets[i] = out.size();
                if (objs[i] != null) write(out, (i + 1) + " 0 obj\n" + objs[i] + "\nendobj\n");
                else {
                    write(out, (i + 1) + " 0 obj\n<< /Length " + stream.length + " >>\nstream\n");
                    out.write(stream, 0, stream.length);
                    write(out, "\nendstream\nendobj\n");
                }
            }
            int xref = out.size();
            StringBuilder sb = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
            for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
            sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            write(out, sb.toString());
            return out.toByteArray();
        }

        private static void write(ByteArrayOutputStream out, String s) {
            byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
            out.write(b, 0, b.length);
        }
    }
}
