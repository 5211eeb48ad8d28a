// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE (ksoap2 is not served), as
// WebServiceClient.invokeService uses it: one SOAP 1.1 call over HttpURLConnection. It writes the
// envelope's request as ksoap2 does (see notes/server-db.md A.3), posts it with the SOAPAction
// header, and reads the response body into the envelope (A.4): the first element in the Body, or
// a SOAP Fault.
package org.ksoap2.transport;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final int TIMEOUT_MS = 20000;

    public final String url;

    /** When set, the request and response bodies are written to the log. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /** Posts envelope.bodyOut under soapAction and sets envelope.bodyIn from the reply. */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = writeEnvelope((SoapObject) envelope.bodyOut).getBytes(StandardCharsets.UTF_8);
        if (debug) Log.d("SOAP", "request " + url + ": " + new String(request, StandardCharsets.UTF_8));

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("Connection", "close");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            // A server reports a SOAP Fault with status 500; its body is read like any other.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if ((status != 200 && status != 202 && status != 500) || in == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            byte[] response = readAll(in);
            if (debug) Log.d("SOAP", "response " + status + ": " + new String(response, StandardCharsets.UTF_8));
            envelope.bodyIn = parseBody(response);
        } finally {
            connection.disconnect();
        }
    }

    /** The envelope as ksoap2 writes it for SOAP 1.1 (no XML declaration, no whitespace). */
    private static String writeEnvelope(SoapObject request) {
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
          .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
          .append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\"")
          .append(" xmlns:v=\"").append(ENV).append("\">")
          .append("<v:Header /><v:Body>");
        sb.append("<n0:").append(request.name).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
          .append(escape(request.namespace)).append("\">");
        for (int i = 0; i < request.values.size(); i++) {
            String name = ((PropertyInfo) request.properties.elementAt(i)).name;
            Object value = request.values.elementAt(i);
            sb.append('<').append(name);
            if (value == null) {
                sb.append(" i:null=\"true\" />");
                continue;
            }
            sb.append(" i:type=\"").append(xsdType(value)).append("\">")
              .append(escape(value.toString()))
              .append("</").append(name).append('>');
        }
        sb.append("</n0:").append(request.name).append('>');
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    /** The XML Schema types ksoap2 writes without extra marshalling; others it cannot serialize. */
    private static String xsdType(Object value) {
        if (value instanceof String) return "d:string";
        if (value instanceof Integer) return "d:int";
        if (value instanceof Long) return "d:long";
        if (value instanceof Boolean) return "d:boolean";
        throw new IllegalArgumentException("Cannot serialize: " + value);
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Envelope, optional Header, Body, then its first element: a Fault becomes a {@link SoapFault},
     * any other element a {@link SoapObject} named after it whose values are its children. An empty Body
     * gives null.
     */
    private static Object parseBody(byte[] response) throws XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(response), null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
            parser.nextTag();
            if (parser.getName().equals("Header")) {
                skip(parser);
                parser.nextTag();
            }
            parser.require(XmlPullParser.START_TAG, ENV, "Body");
            parser.nextTag();
            if (parser.getEventType() == XmlPullParser.END_TAG) return null;
            if (ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault")) {
                return readFault(parser);
            }
            return readElement(parser, parser.getName());
        } catch (IOException e) {
            XmlPullParserException wrapped = new XmlPullParserException(e.toString());
            wrapped.initCause(e);
            throw wrapped;
        }
    }

    /**
     * Reads the element the parser is on, up to its end tag: its text if it holds only text, else
     * an object of its child elements (named typeName, as ksoap2 names an untyped one anyType).
     */
    private static Object readElement(XmlPullParser parser, String typeName)
            throws XmlPullParserException, IOException {
        String namespace = parser.getNamespace();
        StringBuilder text = null;
        parser.next();
        while (parser.getEventType() == XmlPullParser.TEXT) {
            if (text == null) text = new StringBuilder();
            text.append(parser.getText());
            parser.next();
        }
        if (parser.getEventType() == XmlPullParser.END_TAG) {
            return text != null ? text.toString() : new SoapObject(namespace, typeName);
        }
        SoapObject object = new SoapObject(namespace, typeName);
        while (parser.getEventType() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                PropertyInfo info = new PropertyInfo();
                info.name = parser.getName();
                Object value = readElement(parser, "anyType");
                info.type = value.getClass();
                object.properties.addElement(info);
                object.values.addElement(value);
            }
            parser.next();
        }
        return object;
    }

    private static SoapFault readFault(XmlPullParser parser) throws XmlPullParserException, IOException {
        String code = null;
        String message = null;
        parser.nextTag();
        while (parser.getEventType() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("faultcode")) code = parser.nextText();
            else if (name.equals("faultstring")) message = parser.nextText();
            else skip(parser);
            parser.nextTag();
        }
        return new SoapFault(code, message);
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
        in.close();
        return buffer.toByteArray();
    }
}
