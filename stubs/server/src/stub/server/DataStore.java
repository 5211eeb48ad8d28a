// Stand-in for the company's sales web service: its data (files under stubs/server/data) and every SOAP method's answer.
package stub.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the list files, answers the list methods filtered by their parameters, and applies what the
 * app uploads (orders, new customers, visits, seller config, payments, authorization requests) so
 * later answers show it. Uploads are appended to a journal file (when one is given) and replayed on
 * the next start.
 */
final class DataStore {
    /** A SOAP Fault: the method does not exist on that service or the request is unusable. */
    static final class Fault extends Exception {
        Fault(String msg) { super(msg); }
    }

    /** method, data file (stubs/server/data/NAME.xml), and what its codigo parameter names (vend = seller, cli = customer). */
    private static final String[][] LISTS = {
            {"getListaCidade", "cidades", "vend"},
            {"getListaCliente", "clientes", "vend"},
            {"getListaGrupo", "grupos", "vend"}, {"getListaGrupoParam", "grupos", "vend"},
            {"getListaSubGrupo", "subgrupos", "vend"}, {"getListaSubGrupoParam", "subgrupos", "vend"},
            {"getListaFabricante", "fabricantes", "vend"},
            {"getListaProduto", "produtos", "vend"}, {"getListaProdutoParam", "produtos", "vend"},
            {"getListaCondicaoPagamento", "condicoes_pagamento", "vend"}, {"getListaCondicaoPagamentoParam", "condicoes_pagamento", "vend"},
            {"getListaTabelaPreco", "tabelas_preco", "vend"},
            {"getListaTabelaPrecoPerdeGanha", "tabelas_preco_perde_ganha", "vend"},
            {"getListaPrecoProduto", "precos_produto", "vend"}, {"getListaPrecoProdutoParam", "precos_produto", "vend"},
            {"getListaCobranca", "cobrancas", "vend"},
            {"getListaMensagem", "mensagens", "vend"},
            {"getListaRelatorioVendedor", "relatorio_vendedor", "vend"},
            {"getListaMotivoNaoAtendimento", "motivos_nao_atendimento", "vend"},
            {"getListaMetas", "metas", "vend"},
            {"getListaMetaPedido", "metas_pedido", "vend"},
            {"getListaRota", "rotas", "vend"},
            {"getListaConfiguracao", "configuracao_vendedor", "vend"},
            {"getListaConta", "contas", "vend"},
            {"getListaAnaliseClienteProduto", "analise_cliente_produto", "vend"},
            {"getListaAnaliseClienteProdutoIndividual", "analise_cliente_produto", "cli"},
            {"getListaModelo", "modelos", "vend"}, {"getListaModeloParam", "modelos", "vend"},
            {"getListaDesempenhoEquipe", "desempenho_equipe", "vend"},
            {"getListaDesempenhoEquipeVendedor", "desempenho_equipe_vendedor", "vend"},
            {"getListaAtacadoVarejo", "atacado_varejo", "vend"},
            {"getListaEmpresa", "empresa", "vend"},
            {"getListaProdutoAnalise", "produto_analise", "vend"},
            {"getListaExtratoRemessa", "extrato_remessa", "vend"},
            {"getListaExtratoCliente", "extrato_cliente", "cli"},
            {"getListaAutorizacao", "autorizacoes", "vend"},
    };
    /** Record fields that scope a record when it has no scoping attribute (vend="..", cli="..", nfe=".."). */
    private static final Map<String, String[]> SCOPE_FIELDS = Map.of(
            "vend", new String[]{"cv", "vendcod"}, "cli", new String[]{"idcli", "ccli"}, "nfe", new String[]{"dfe"});
    static final Set<String> ORDER_SERVICE = Set.of("getConfiguracao", "setClienteParam", "inserir",
            "inserirNaoPositivacao", "enviarConfiguracaoVendedor", "enviarBaixaContaReceber");
    private static final Set<String> UPDATE_SERVICE = new HashSet<>(Arrays.asList("getConfiguracao", "enviarPedidoAutorizacao",
            "VerificarUltimoPedidoVendedor", "getListaPedidos", "getListaPedidosHistorico", "getListaRecuperarPedidoCliente",
            "getListaResumoVendas", "getEncontrarPedido"));
    static { for (String[] l : LISTS) UPDATE_SERVICE.add(l[0]); }
    private static final Set<String> RECORDED = Set.of("getConfiguracao", "setClienteParam", "inserir", "inserirNaoPositivacao",
            "enviarConfiguracaoVendedor", "enviarBaixaContaReceber", "enviarPedidoAutorizacao");

    private final Map<String, String[]> lists = new HashMap<>();
    private final Map<String, List<Node>> data = new HashMap<>();
    private final List<Node> orders;
    private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();
    private Path journalPath;
    private int currentSeller;

    DataStore(Path dataDir, int port, Path journal) throws IOException {
        for (String[] l : LISTS) {
            lists.put(l[0], l);
            if (!data.containsKey(l[1])) data.put(l[1], load(dataDir, l[1], port));
        }
        orders = load(dataDir, "pedidos", port);
        if (journal != null && Files.exists(journal)) {
            for (String line : Files.readAllLines(journal, StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                Map<String, String> p = new LinkedHashMap<>();
                for (int i = 2; i < f.length; i++) {
                    int eq = f[i].indexOf('=');
                    p.put(f[i].substring(0, eq), URLDecoder.decode(f[i].substring(eq + 1), StandardCharsets.UTF_8));
                }
                try { call(f[0], f[1], p); } catch (Exception ignored) { }
            }
        }
        if (journal != null) Files.createDirectories(journal.toAbsolutePath().getParent());
        this.journalPath = journal;
    }

    private static List<Node> load(Path dir, String name, int port) throws IOException {
        Path f = dir.resolve(name + ".xml");
        if (!Files.exists(f)) return new ArrayList<>();
        String xml = new String(Files.readAllBytes(f), StandardCharsets.UTF_8).replace("{port}", String.valueOf(port));
        // {today}, {today-3}, {today+30}: dates relative to the day the stand-in starts (yyyy-MM-dd).
        Matcher m = Pattern.compile("\\{today([+-]\\d+)?\\}").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""))).toString());
        Node doc = Node.parse(m.appendTail(sb).toString());
        List<Node> records = new ArrayList<>();
        if (!doc.kids.isEmpty()) for (Node r : doc.kids.get(0).kids) if (!r.name.equalsIgnoreCase("size")) records.add(r);
        return records;
    }

    /** What the app sent to that method, oldest first (parameters by name). */
    synchronized List<Map<String, String>> received(String method) {
        return new ArrayList<>(received.getOrDefault(method, Collections.emptyList()));
    }

    /** Answers one SOAP call. service is "upd" or "ord". */
    synchronized String call(String service, String method, Map<String, String> p) throws Fault, IOException {
        boolean known = service.equals("ord") ? ORDER_SERVICE.contains(method) : UPDATE_SERVICE.contains(method);
        if (!known) throw new Fault("Cannot find dispatch method for " + method + " in " + (service.equals("ord") ? "EnviarPedidoWSService" : "AtualizarDadosWSService"));
        if (method.equals("inserir")) p.putIfAbsent("recebido", new SimpleDateFormat("HH:mm").format(new Date()));
        if (RECORDED.contains(method)) {
            received.computeIfAbsent(method, k -> new ArrayList<>()).add(new LinkedHashMap<>(p));
            if (journalPath != null) {
                StringBuilder line = new StringBuilder(service).append('\t').append(method);
                for (Map.Entry<String, String> e : p.entrySet())
                    line.append('\t').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
                Files.write(journalPath, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        }
        String[] list = lists.get(method);
        if (list != null) return list(data.get(list[1]), list[2], p);
        int codigo = intParam(p, "codigo"), idpedido = intParam(p, "idpedido");
        switch (method) {
            case "getConfiguracao": return configuration(p.get("xml"));
            case "inserir": return insertOrders(p.get("xml"), p.get("recebido"));
            case "setClienteParam": return insertCustomers(codigo, p.get("xml"));
            case "inserirNaoPositivacao": return upload(p.get("xml"), "l", "np", "cc");
            case "enviarConfiguracaoVendedor": return upload(p.get("xml"), "Configuracao", null, null);
            case "enviarBaixaContaReceber": return payments(p.get("xml"));
            case "enviarPedidoAutorizacao": return authorization(p);
            case "VerificarUltimoPedidoVendedor": {
                int max = 0;
                for (Node o : orders) if (codigo == 0 || o.getInt("vc", 0) == codigo) max = Math.max(max, o.getInt("pda", 0));
                return String.valueOf(max);
            }
            case "getListaPedidos": case "getListaPedidosHistorico": {
                List<Node> sel = new ArrayList<>();
                for (Node o : orders)
                    if ((codigo == 0 || o.getInt("vc", 0) == codigo) && (idpedido == 0 || o.getInt("id", 0) == idpedido || o.getInt("pda", 0) == idpedido)) sel.add(o);
                return orderList(sel, false, true);
            }
            case "getListaRecuperarPedidoCliente": case "getListaResumoVendas": {
                boolean invoiced = "true".equalsIgnoreCase(p.get("faturado")) || "1".equals(p.get("faturado"));
                List<Node> sel = new ArrayList<>();
                for (Node o : orders)
                    if ((codigo == 0 || o.getInt("cl", 0) == codigo) && (!invoiced || o.getInt("nfe", 0) > 0)) sel.add(o);
                return orderList(sel, true, method.equals("getListaRecuperarPedidoCliente"));
            }
            case "getEncontrarPedido":
                for (Node o : orders)
                    if ((codigo == 0 || o.getInt("vc", 0) == codigo) && (o.getInt("pda", 0) == idpedido || o.getInt("id", 0) == idpedido)) return orderJson(o);
                return "{\"erro\":\"Pedido " + idpedido + " nao encontrado\"}";
            default: throw new Fault("Metodo nao implementado: " + method);
        }
    }

    private static int intParam(Map<String, String> p, String n) {
        try { return p.containsKey(n) ? Integer.parseInt(p.get(n).trim()) : 0; } catch (NumberFormatException e) { return 0; }
    }

    // ---------------------------------------------------------------- lists

    private String list(List<Node> records, String codigoScope, Map<String, String> p) {
        StringBuilder body = new StringBuilder();
        int n = 0;
        for (Node r : records) {
            if (p.containsKey("codigo") && !matches(r, codigoScope, p.get("codigo").trim())) continue;
            if (p.containsKey("numeronfe") && !matches(r, "nfe", p.get("numeronfe").trim())) continue;
            r.write(body);
            n++;
        }
        return "<l><size>" + n + "</size>" + body + "</l>";
    }

    private static boolean matches(Node r, String scope, String value) {
        String a = r.attrs.get(scope);
        if (a != null) return a.trim().equals(value);
        for (String f : SCOPE_FIELDS.get(scope)) if (r.get(f) != null) return r.get(f).equals(value);
        return true;
    }

    private String lookup(String file, String key, String value, String field, String def) {
        for (Node r : data.get(file)) if (value != null && value.equals(r.get(key))) return r.get(field, def);
        return def;
    }

    String sellerName(int code) {
        return lookup("configuracao_vendedor", "codigo", String.valueOf(code), "nome", "VENDEDOR " + code);
    }

    // ---------------------------------------------------------------- orders

    private String orderList(List<Node> sel, boolean full, boolean items) {
        StringBuilder sb = new StringBuilder("<l><size>").append(sel.size()).append("</size>");
        for (Node o : sel) {
            Node p = new Node("p");
            String vc = o.get("vc", "0"), cp = o.get("cp", "0"), cl = o.get("cl", "0");
            p.set("id", o.get("id")).set("pda", o.get("pda")).set("vc", vc).set("vn", sellerName(Integer.parseInt(vc)))
                    .set("cp", cp).set("cpn", lookup("condicoes_pagamento", "c", cp, "n", "")).set("cl", cl)
                    .set("cln", lookup("clientes", "c", cl, "n", "")).set("dt", o.get("dt"));
            double qty = 0, total = 0;
            for (Node i : o.all("ip")) { qty += i.getDouble("q", 0); total += i.getDouble("q", 0) * i.getDouble("v", 0); }
            if (full) p.set("st", o.get("st", "RECEBIDO")).set("it", o.get("it", "1")).set("qtd", round(qty, 3)).set("total", round(total, 2))
                    .set("dvg", o.get("dvg", "0")).set("dvgx", o.get("dvgx", "")).set("nfe", o.get("nfe", "0"))
                    .set("itpda", o.all("ip").size()).set("flex", o.get("flex", "0.0"));
            if (items) for (Node i : o.all("ip"))
                p.add(new Node("ip").set("c", i.get("c")).set("d", lookup("produtos", "c", i.get("c"), "d", "")).set("q", i.get("q")).set("v", i.get("v")));
            p.write(sb);
        }
        return sb.append("</l>").toString();
    }

    static double round(double v, int places) {
        double f = Math.pow(10, places);
        return Math.round(v * f) / f;
    }

    /** The seller of an upload: the one named by the last getConfiguracao, else the one whose name matches. */
    private int seller(String name) {
        if (currentSeller > 0) return currentSeller;
        for (Node c : data.get("configuracao_vendedor")) if (c.get("nome", "").equalsIgnoreCase(name == null ? "" : name.trim())) return c.getInt("codigo", 0);
        return 0;
    }

    private String configuration(String xml) {
        Node c = Node.parse(xml).child("Configuracao");
        if (c == null) return "Erro: configuracao invalida";
        try { currentSeller = c.getInt("codigoVendedor", currentSeller); } catch (IllegalArgumentException e) { return "Erro: " + e.getMessage(); }
        return "Ok";
    }

    private String insertOrders(String xml, String time) {
        Node root = Node.parse(xml).child("l");
        if (root == null) return "Erro: XML de pedidos invalido (esperado <l>...</l>)";
        int seller = seller(root.get("vendedor"));
        List<Node> parsed = new ArrayList<>();
        try {
            for (Node p : root.all("p")) {
                int n = p.getInt("n", -1), cli = p.getInt("cli", -1), cpg = p.getInt("cpg", -1);
                if (n < 0 || cli < 0 || cpg < 0) return "Erro: pedido sem <n>, <cli> ou <cpg>";
                Matcher d = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})").matcher(p.get("d", ""));
                String date = d.find() ? String.format("%s-%02d-%02d", d.group(3), Integer.parseInt(d.group(2)), Integer.parseInt(d.group(1)))
                        : new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                Node o = new Node("p").set("id", 0).set("pda", n).set("vc", seller).set("cp", cpg).set("cl", cli).set("dt", date + " " + time)
                        .set("st", "RECEBIDO").set("it", 1).set("nfe", 0).set("dvg", 0).set("dvgx", "").set("flex", "0.0").set("obs", p.get("obs", ""));
                Node items = p.child("l");
                for (Node i : items == null ? new ArrayList<Node>() : items.all("i"))
                    o.add(new Node("ip").set("c", i.getInt("cp", 0)).set("q", i.getDouble("q", 0)).set("v", i.getDouble("v", 0)));
                parsed.add(o);
            }
        } catch (IllegalArgumentException e) {
            return "Erro ao processar pedidos: " + e.getMessage();
        }
        for (Node o : parsed) {
            int at = -1, nextId = 1;
            for (int i = 0; i < orders.size(); i++) {
                nextId = Math.max(nextId, orders.get(i).getInt("id", 0) + 1);
                if (orders.get(i).get("vc").equals(o.get("vc")) && orders.get(i).get("pda").equals(o.get("pda"))) at = i;
            }
            if (at >= 0) { o.set("id", orders.get(at).get("id")); orders.set(at, o); } else { o.set("id", nextId); orders.add(o); }
        }
        return "Ok";
    }

    private String insertCustomers(int codigo, String xml) {
        Node root = Node.parse(xml).child("clientes");
        if (root == null || root.all("cliente").isEmpty()) return "Erro: nenhum cliente no XML recebido";
        List<Node> customers = data.get("clientes");
        int next = 1;
        for (Node c : customers) next = Math.max(next, c.getInt("c", 0) + 1);
        List<Node> added = new ArrayList<>();
        try {
            for (Node k : root.all("cliente")) {
                String doc = k.get("cpfcnpj", "").replaceAll("\\D", "");
                Node tel = k.child("telefone");
                Node cl = new Node("cl").set("c", next + added.size()).set("n", k.get("nome", "")).set("email", k.get("email", ""))
                        .set("lo", k.get("endereco", "")).set("nu", k.get("numero", "")).set("comp", k.get("complemento", ""))
                        .set("b", k.get("bairro", "")).set("cep", k.get("cep", "")).set("pr", k.get("pontoref", ""))
                        .set("codc", k.getInt("codcidade", 0));
                if (doc.length() == 11) cl.set("cpf", doc).set("rg", k.get("rg", "")); else cl.set("cnpj", doc).set("ie", k.get("inscest", ""));
                cl.set("nf", k.get("fantasia", "")).set("cr", k.getDouble("credito", 0)).set("cpp", k.getInt("plano", 0))
                        .set("tel", tel == null ? "" : tel.get("telnumero", "")).set("tel2", "").set("tel3", "").set("posit", 0).set("dia", 0)
                        .set("catCodigo", k.getInt("categoria", 0)).set("catNome", "").set("resp", k.get("pro", ""))
                        .set("ctp", k.getInt("tabela", 0)).set("rota", k.getInt("rota", 0)).set("tpnf", 0).set("negat", 0).set("emp", "")
                        .set("ref", k.get("referencia", "")).set("lat", "").set("lon", "").set("vmv", "0.0").set("obs", k.get("observacao", ""));
                cl.attrs.put("vend", String.valueOf(codigo != 0 ? codigo : currentSeller));
                added.add(cl);
            }
        } catch (IllegalArgumentException e) {
            return "Erro no cadastro do cliente: " + e.getMessage();
        }
        customers.addAll(added);
        return added.get(added.size() - 1).get("c");
    }

    /** Keeps a visit list or a seller configuration after checking its shape and numbers. */
    private String upload(String xml, String rootName, String record, String intField) {
        Node root = Node.parse(xml).child(rootName);
        if (root == null) return "Erro: XML invalido (esperado <" + rootName + ">)";
        try {
            if (record != null) for (Node r : root.all(record)) { r.getInt(intField, 0); r.getInt("cm", 0); r.getInt("cv", 0); }
        } catch (IllegalArgumentException e) {
            return "Erro: " + e.getMessage();
        }
        return "Ok";
    }

    /** Each payment (bx) adds its value to the installment's partial payment; a paid-up installment leaves the open list. */
    private String payments(String xml) {
        Node root = Node.parse(xml).child("l");
        if (root == null) return "Erro: XML de baixas invalido (esperado <l>...</l>)";
        List<double[]> pays = new ArrayList<>();
        try {
            for (Node bx : root.all("bx")) pays.add(new double[]{bx.getInt("n", 0), bx.getInt("p", 0), bx.getDouble("vl", 0)});
        } catch (IllegalArgumentException e) {
            return "Erro: " + e.getMessage();
        }
        List<Node> open = data.get("cobrancas");
        for (double[] pay : pays) {
            for (int i = 0; i < open.size(); i++) {
                Node co = open.get(i);
                if (co.getInt("ncr", 0) != (int) pay[0] || co.getInt("npcr", 0) != (int) pay[1]) continue;
                double paid = round(co.getDouble("valppcr", 0) + pay[2], 2);
                if (paid >= co.getDouble("valcr", 0) - 0.005) open.remove(i); else co.set("valppcr", paid);
                break;
            }
        }
        return "Ok";
    }

    /** A new request shows in getListaAutorizacao as PENDENTE; the operator's status in autorizacoes.xml wins. */
    private String authorization(Map<String, String> p) {
        String cli = p.getOrDefault("cliente", "").trim(), tp = p.getOrDefault("tipo", "").trim(), vend = p.getOrDefault("vendedor", "").trim();
        if (!cli.matches("\\d+") || tp.isEmpty()) return "Erro: parametros cliente e tipo obrigatorios";
        List<Node> auts = data.get("autorizacoes");
        for (Node a : auts) if (cli.equals(a.get("idcli")) && tp.equalsIgnoreCase(a.get("tp", "")) && matches(a, "vend", vend)) return "Ok";
        Node a = new Node("aut").set("idcli", cli).set("tp", tp).set("status", "PENDENTE");
        a.attrs.put("vend", vend);
        auts.add(a);
        return "Ok";
    }

    // ---------------------------------------------------------------- report JSON

    Node company() {
        List<Node> e = data.get("empresa");
        return e.isEmpty() ? new Node("emp") : e.get(0);
    }

    /** The order in the JSON shape that the app posts to the report service (getEncontrarPedido). */
    private String orderJson(Node o) {
        Node emp = company();
        String cl = o.get("cl"), cp = o.get("cp");
        Node cust = null;
        for (Node c : data.get("clientes")) if (c.get("c", "").equals(cl)) cust = c;
        if (cust == null) cust = new Node("cl");
        String city = lookup("cidades", "c", cust.get("codc"), "n", "") + " - " + lookup("cidades", "c", cust.get("codc"), "s", "");
        StringBuilder prods = new StringBuilder();
        double total = 0, qty = 0;
        for (Node i : o.all("ip")) {
            String c = i.get("c");
            double q = i.getDouble("q", 0), v = i.getDouble("v", 0);
            total += round(q * v, 2);
            qty += q;
            if (prods.length() > 0) prods.append(',');
            prods.append("{\"codigo\":").append(c).append(",\"nome\":").append(js(lookup("produtos", "c", c, "d", "")))
                    .append(",\"codigoBarras\":").append(js(lookup("produtos", "c", c, "cb", ""))).append(",\"unidade\":")
                    .append(js(lookup("produtos", "c", c, "u", ""))).append(",\"quantidade\":").append(q).append(",\"valorUnitario\":")
                    .append(v).append(",\"valorTotal\":").append(round(q * v, 2)).append('}');
        }
        return "{\"cabecalho\":{\"empresa\":" + js(emp.get("n", "")) + ",\"logo\":" + js(emp.get("logo", "")) + ",\"endereco\":"
                + js(emp.get("lo", "") + ", " + emp.get("nu", "") + " - " + emp.get("b", "")) + ",\"telefone\":" + js(emp.get("tel", ""))
                + ",\"codigoPedido\":" + o.get("pda") + ",\"dataHora\":" + js(o.get("dt", "")) + "},\"cliente\":{\"nome\":" + js(cust.get("n", ""))
                + ",\"cpfCnpj\":" + js(cust.get("cnpj", cust.get("cpf", ""))) + ",\"endereco\":" + js(cust.get("lo", "") + "," + cust.get("nu", ""))
                + ",\"bairro\":" + js(cust.get("b", "")) + ",\"cidade\":" + js(city) + ",\"cep\":" + js(cust.get("cep", ""))
                + ",\"fone\":" + js(cust.get("tel", "")) + ",\"prazo\":" + js(lookup("condicoes_pagamento", "c", cp, "n", ""))
                + "},\"produtos\":[" + prods + "],\"total\":" + round(total, 2) + ",\"itens\":" + o.all("ip").size()
                + ",\"quantidade\":" + round(qty, 3) + ",\"observacao\":" + js(o.get("obs", "")) + ",\"consultor\":" + js(sellerName(o.getInt("vc", 0))) + "}";
    }

    private static String js(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
