/*
 * Builds the order as a list of text lines in exportOrderPdf, then writePdf pages those lines and
 * writes a small PDF by hand into memory before copying it to the file. While writing, writePdf
 * records each object's byte offset, because the closing xref table lists those offsets in
 * object-number order. The layout constants fix page size, margin and leading for every page, and
 * openFile passes the finished path to an outside viewer.
 */
package export;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import app.sales.AppUtils;
import app.sales.Bet;
import app.sales.Config;
import app.sales.Order;

/**
 * Local PDF export of an order (ActControlePedido, "gerar PDF"): the order's customer, its items
 * with quantity, price and total, and the order totals, as text lines on A4 pages of a PDF file.
 */
public final class FileExporter {
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 40;
    private static final int LINE_HEIGHT = 14;
    /**
     * Integer division: (842 - 2 * 40) / 14 = 762 / 14 = 54 lines a page.
     */
    private static final int LINES_PER_PAGE = (PAGE_HEIGHT - 2 * MARGIN) / LINE_HEIGHT;

    /**
     * Writes pedido_<number>.pdf in the report folder of AppUtils.getPdfPath and returns its path.
     */
    public static String exportOrderPdf(Activity activity, Order order, Config config) throws Exception {
        ArrayList<String> lines = new ArrayList<>();
        // The date and its separator are left out when orderDate is null.
        lines.add("PEDIDO " + order.orderNumber + (order.orderDate != null ? "  -  " + AppUtils.formatDateTime(order.orderDate) : ""));
        lines.add("");
        lines.add("Cliente: " + order.customer);
        if (config != null && config.seller != null) {
            lines.add("Vendedor: " + config.seller);
        }
        if (order.paymentCondition != null) {
            lines.add("Cond. pagto: " + order.paymentCondition);
        }
        lines.add("");
        lines.add("PRODUTO");
        lines.add("     QUANTIDADE  X  VALOR  =  TOTAL");
        // Each item takes two lines: its state text, then quantity with 3 decimals times price
        // with 2 decimals, equal to computeTotal.
        for (Bet item : order.items) {
            lines.add(String.valueOf(item.state));
            lines.add("     " + AppUtils.formatCurrency(item.base, 3) + "  X  " + AppUtils.formatCurrency(item.perDay, 2)
                    + "  =  " + AppUtils.formatCurrency(item.computeTotal(), 2));
        }
        lines.add("");
        lines.add("ITEM(NS): " + order.items.size());
        lines.add("QUANTIDADE: " + AppUtils.formatCurrency(order.totalQuantity(), 3));
        lines.add("TOTAL: " + AppUtils.formatCurrency(order.totalValue(), 2));
        if (order.note != null && !order.note.isEmpty()) {
            lines.add("");
            lines.add(order.note);
        }

        String path = AppUtils.getPdfPath(activity, "pedido_" + order.orderNumber + ".pdf", true);
        File file = new File(path);
        // Creates the report folder if it is missing; the result is not checked, so a folder that
        // cannot be made shows up as an exception from FileOutputStream in writePdf.
        file.getParentFile().mkdirs();
        writePdf(lines, file);
        Log.i("EXPORTAR_PDF", path);
        return path;
    }

    /**
     * Writes the lines as a PDF 1.4 file: A4 pages, Courier 10 pt (WinAnsi), LINES_PER_PAGE lines a
     * page. The PDF is written by hand because android.graphics.pdf.PdfDocument has no renderer
     * outside a device (the app's test host).
     */
    private static void writePdf(ArrayList<String> lines, File file) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        ArrayList<Integer> offsets = new ArrayList<>();
        // Ceiling division with a floor of one page; for example, 60 lines give (60 + 53) / 54 = 2
        // pages.
        int pages = Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
        // Each offsets entry is pdf.size() taken just before an object is written, so entry k
        // holds object k + 1; objects must be written in number order for the xref table to line
        // up.
        write(pdf, "%PDF-1.4\n");
        // Objects: 1 catalog, 2 page tree, 3 font, then a page and its content stream per page.
        offsets.add(pdf.size());
        write(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        StringBuilder kids = new StringBuilder();
        // Page i is object 4 + 2i and its content stream is 5 + 2i, so page 0 uses 4 and 5 and
        // page 1 uses 6 and 7.
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        offsets.add(pdf.size());
        write(pdf, "2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>\nendobj\n");
        offsets.add(pdf.size());
        write(pdf, "3 0 obj\n<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>\nendobj\n");
        for (int i = 0; i < pages; i++) {
            StringBuilder text = new StringBuilder();
            // Sets font F1 at 10 pt with a leading of 14 and starts at (40, 802); T* moves down
            // one leading before every line, so the first baseline is at 788.
            text.append("BT /F1 10 Tf ").append(LINE_HEIGHT).append(" TL ").append(MARGIN).append(' ')
                    .append(PAGE_HEIGHT - MARGIN).append(" Td\n");
            for (int j = i * LINES_PER_PAGE; j < Math.min(lines.size(), (i + 1) * LINES_PER_PAGE); j++) {
                // Backslashes are escaped first so the ones added before parentheses are not
                // doubled; CR is dropped and LF becomes a space so each entry draws as one line.
                String line = lines.get(j).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                        .replace("\r", "").replace("\n", " ");
                text.append("T* (").append(line).append(") Tj\n");
            }
            text.append("ET\n");
            // /Length is taken from these encoded bytes, not from the string length, so it matches
            // the bytes placed in the stream; windows-1252 matches the font's WinAnsiEncoding.
            byte[] content = text.toString().getBytes("windows-1252");
            offsets.add(pdf.size());
            write(pdf, (4 + 2 * i) + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>\nendobj\n");
            offsets.add(pdf.size());
            write(pdf, (5 + 2 * i) + " 0 obj\n<< /Length " + content.length + " >>\nstream\n");
            pdf.write(content);
            write(pdf, "endstream\nendobj\n");
        }
        // The offset where the xref table starts, given after startxref.
        int xref = pdf.size();
        // The count is one more than the objects because entry 0 is the free entry; one page gives
        // 5 objects and /Size 6.
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        // Locale.US keeps the ten-digit offsets in ASCII digits.
        for (int offset : offsets) table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(pdf, table.toString());
        FileOutputStream out = new FileOutputStream(file);
        try {
            pdf.writeTo(out);
        } finally {
            out.close();
        }
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("windows-1252"));
    }

    /**
     * Opens the file with ACTION_VIEW through the app's FileProvider. False when no app can show
     * it or the file is outside the provider's paths.
     */
    public static boolean openFile(Activity activity, String path) {
        try {
            Uri uri = FileProvider.getUriForFile(activity, "tortador.ismobile.provider", new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // Lets the viewer app read the content URI without its own storage access.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e("EXPORTAR_PDF", e.toString());
            return false;
        }
    }
}
