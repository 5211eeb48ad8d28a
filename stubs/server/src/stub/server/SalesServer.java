// Stand-in for the company's sales web service (SOAP 1.1, both services) and its report service, on 127.0.0.1. JDK only.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Paths (query strings ignored):
 * POST /AtualizarDados/AtualizarDadosWSService  SOAP, namespace http://atualizarDados/
 * POST /EnviarPedido/EnviarPedidoWSService      SOAP, namespace http://enviarPedido/
 * POST /isview/ (the empresa row's url; any path under it)  order JSON in, application/pdf out
 * GET  /imagens/NAME.png                         a small PNG (product pictures, company logo)
 * See stubs/server/README.md for the wire formats.
 */
public final class SalesServer {
    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final HttpServer http;
    private final ExecutorService pool;
    private final DataStore store;
    private final List<String> reports = new ArrayList<>();
    private final boolean verbose;

    private SalesServer(int port, Path dataDir, Path journal, boolean verbose) throws IOException {
        this.verbose = verbose;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new DataStore(dataDir, http.getAddress().getPort(), journal);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-sales-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 picks a free one), data from dataDir, uploads kept in memory only. */
    public static SalesServer start(int port, Path dataDir) throws IOException {
        return new SalesServer(port, dataDir, null, false);
    }

    /** Same, and uploads are also appended to journal (and replayed from it on the next start). */
    public static SalesServer start(int port, Path dataDir, Path journal) throws IOException {
        return new SalesServer(port, dataDir, journal, false);
    }

    public int port() { return http.getAddress().getPort(); }

    /** e.g. http://127.0.0.1:8080 (the app's localUrl is "http://127.0.0.1" and its port ":8080"). */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** The parameters of every call of an upload method so far (inserir, setClienteParam, ...), oldest first. */
    public List<Map<String, String>> received(String method) { return store.received(method); }

    /** The JSON bodies the report service got, oldest first. */
    public synchronized List<String> reports() { return new ArrayList<>(reports); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        Path journal = Paths.get(args.length > 2 ? args[2] : "target/stub-server/journal.txt");
        SalesServer s = new SalesServer(port, data, journal, true);
        System.out.println("Sales web service stand-in on " + s.baseUrl() + " (data " + data + ", journal " + journal + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/AtualizarDados/AtualizarDadosWSService")) soap(ex, "upd");
            else if (path.equals("/EnviarPedido/EnviarPedidoWSService")) soap(ex, "ord");
            else if (path.startsWith("/isview/")) report(ex);
            else if (path.startsWith("/imagens/") && path.endsWith(".png")) send(ex, 200, "image/png", png(path));
            else send(ex, 404, "text/plain; charset=utf-8", ("Nao encontrado: " + path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", ("Erro interno: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // Each exchange's connection is closed after it (the app asks for that); saying so keeps a
        // client from reusing it for the next call and getting a reset.
        // Without it the JDK's HttpURLConnection (the test host's, not Android's) takes a reply with a
        // Content-Length as keep-alive even though its request said "Connection: close", and pools the
        // socket; the HttpServer's dispatcher closes it only after the client has the whole reply, so the
        // next call can take it from the pool just before the close, and the JDK never resends a
        // fixed-length POST (HttpTransportSE): "Connection reset" / "Unexpected end of file from server".
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(b);
        return b.toString(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- SOAP

    private void soap(HttpExchange ex, String service) throws IOException {
        String ns = service.equals("ord") ? "http://enviarPedido/" : "http://atualizarDados/";
        if (!ex.getRequestMethod().equals("POST")) {
            send(ex, 200, "text/plain; charset=utf-8", ("Stand-in " + (service.equals("ord") ? "EnviarPedidoWSService" : "AtualizarDadosWSService")
                    + " (" + ns + "): POST a SOAP 1.1 envelope here.").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String method = null, reply;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            Element call = parseCall(body(ex), params);
            method = call.getLocalName();
            String result = store.call(service, method, params);
            reply = "<ns2:" + method + "Response xmlns:ns2=\"" + ns + "\"><return>" + Node.escape(result) + "</return></ns2:" + method + "Response>";
            if (verbose) System.out.println(service + " " + method + " " + brief(params) + " -> " + brief(result));
        } catch (DataStore.Fault f) {
            reply = fault("S:Client", f.getMessage());
            if (verbose) System.out.println(service + " " + method + " FAULT " + f.getMessage());
        } catch (Exception e) {
            reply = fault("S:Server", e.toString());
            if (verbose) System.out.println(service + " " + method + " FAULT " + e);
        }
        // Faults too go out with 200: the app's SOAP client reads the body only on 200 (notes A.4).
        send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + SOAP_ENV
                + "\"><S:Body>" + reply + "</S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8));
    }

    private static String brief(Object o) {
        String s = String.valueOf(o).replaceAll("\\s+", " ");
        return s.length() > 160 ? s.substring(0, 160) + "... (" + s.length() + " chars)" : s;
    }

    private static String fault(String code, String msg) {
        return "<S:Fault><faultcode>" + code + "</faultcode><faultstring>" + Node.escape(String.valueOf(msg)) + "</faultstring></S:Fault>";
    }

    /** Envelope, Body, first element = the call; its child elements = parameters by local name (xsi:nil ones left out). */
    private static Element parseCall(String xml, Map<String, String> params) throws DataStore.Fault {
        Document d;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            d = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new DataStore.Fault("Envelope SOAP invalido: " + e.getMessage());
        }
        Element env = d.getDocumentElement();
        Element body = "Envelope".equals(env.getLocalName()) ? firstElement(env, "Body") : null;
        Element call = body == null ? null : firstElement(body, null);
        if (call == null) throw new DataStore.Fault("Envelope SOAP sem Body ou sem metodo");
        for (org.w3c.dom.Node k = call.getFirstChild(); k != null; k = k.getNextSibling()) {
            if (!(k instanceof Element)) continue;
            Element p = (Element) k;
            if ("true".equals(p.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))
                    || "true".equals(p.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "null"))) continue;
            params.put(p.getLocalName(), p.getTextContent());
        }
        return call;
    }

    private static Element firstElement(Element parent, String localName) {
        for (org.w3c.dom.Node k = parent.getFirstChild(); k != null; k = k.getNextSibling())
            if (k instanceof Element && (localName == null || localName.equals(k.getLocalName()))) return (Element) k;
        return null;
    }

    // ---------------------------------------------------------------- report service

    private void report(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            ex.getResponseHeaders().set("Allow", "POST");
            send(ex, 405, "text/plain; charset=utf-8", "Use POST com o JSON do pedido".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Node emp = store.company();
        String[][] creds = {{"login", emp.get("n", "")}, {"password", emp.get("email", "")}, {"token", emp.get("tel", "")}};
        for (String[] c : creds) {
            String given = ex.getRequestHeaders().getFirst(c[0]);
            if (given != null && !given.isEmpty() && !given.equals(c[1]) && !URLDecoder.decode(given, StandardCharsets.UTF_8).equals(c[1])) {
                send(ex, 401, "text/plain; charset=utf-8", ("Credenciais invalidas (" + c[0] + ")").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        String json = body(ex);
        synchronized (this) { reports.add(json); }
        try {
            byte[] pdf = ReportPdf.build(json);
            if (verbose) System.out.println("report " + ex.getRequestURI().getPath() + " " + brief(json) + " -> PDF " + pdf.length + " bytes");
            send(ex, 200, "application/pdf", pdf);
        } catch (RuntimeException e) {
            if (verbose) System.out.println("report " + brief(json) + " -> 400 " + e.getMessage());
            send(ex, 400, "text/plain; charset=utf-8", ("JSON do pedido invalido: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- images

    /** A 64x64 PNG in one colour that depends on the file name (written by hand: zlib + CRC32). */
    private static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() & 0xffffff | 0x404040, w = 64;
        byte[] raw = new byte[w * (1 + 3 * w)];
        for (int y = 0; y < w; y++)
            for (int x = 0; x < w; x++) {
                int o = y * (1 + 3 * w) + 1 + 3 * x;
                boolean frame = x < 4 || y < 4 || x >= w - 4 || y >= w - 4;
                raw[o] = (byte) (frame ? 0x30 : rgb >> 16);
                raw[o + 1] = (byte) (frame ? 0x30 : rgb >> 8);
                raw[o + 2] = (byte) (frame ? 0x30 : rgb);
            }
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
