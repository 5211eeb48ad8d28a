package api;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.sales.AppConfig;

/**
 * Client of the company's report service. The service lives at the company's base_url
 * (AppConfig.serviceUrl, column empresa.base_url) and turns an order's JSON into a PDF.
 *
 * Both calls POST the text as the request body (Content-Type application/json, UTF-8) to
 * base_url itself, with the company's login, password and token in the request headers of the
 * same names, and return the response body, which is the PDF. A reply other than 2xx throws an
 * IOException; the callers log it.
 */
public final class ApiClient {
    public final AppConfig company;

    public ApiClient(AppConfig company) {
        this.company = company;
    }

    /**
     * Sends the report JSON built from a local order (ActControlePedido) and returns the PDF.
     */
    public final byte[] sendReport(Activity activity, String json) throws IOException {
        return post(json);
    }

    /**
     * Sends the order text that the web service returned for an order number (ActRelatorioPedido)
     * and returns the PDF.
     */
    public final byte[] fetchPdf(Activity activity, String json) throws IOException {
        return post(json);
    }

    private byte[] post(String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(company.serviceUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/pdf");
            if (company.login != null) connection.setRequestProperty("login", company.login);
            if (company.password != null) connection.setRequestProperty("password", company.password);
            if (company.token != null) connection.setRequestProperty("token", company.token);

            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();

            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                pdf.write(buffer, 0, read);
            }
            in.close();
            Log.i("API", "PDF recebido: " + pdf.size() + " bytes");
            return pdf.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
