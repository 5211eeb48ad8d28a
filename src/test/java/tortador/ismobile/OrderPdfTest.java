/*
 * Tests that an order's PDF is written to device storage, opened through a content URI and shared
 * from the PDF screen, and that the report service's PDF reaches that screen without blocking the
 * order list. Each test works on one order saved just before it and drives ActControlePedido
 * through chooseOnRow: choosing 104 on a row writes the PDF locally, and choosing 105 asks the
 * service for it. The PDF bytes are read back as text so that product names and the total can be
 * searched for in them. Each test also covers one failure: no mounted storage, or a refused
 * password.
 */
package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.FOR_ORDER_LIST;
import static tortador.ismobile.TestSupport.chooseOnRow;
import static tortador.ismobile.TestSupport.openOrderList;
import static tortador.ismobile.TestSupport.saveOrder;
import static tortador.ismobile.TestSupport.waitUntil;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.repository.AppRepository;
import app.sales.AppConfig;
import app.sales.Order;
import tortador.ismobile.TestSupport.StandIn;

/** Job 7: the order PDF, local export and share, and the report service's PDF shown in ActPdfView (asked off the UI thread, issue 18). */
@RunWith(RobolectricTestRunner.class)
public class OrderPdfTest {

    /**
     * JUnit rule built for the order-list screens; its config is passed to every screen opened
     * below, and its server field records what the report service received.
     */
    @Rule
    public final StandIn standIn = new StandIn(FOR_ORDER_LIST);

    private Order order;

    @Before
    public void setUp() {
        // Saves a fresh order for customer 10 before each test, with products 100 and 200 in
        // quantities 3 and 10. At the table prices of 8,90 and 3,40 this gives 26,70 + 34,00 =
        // 60,70, the total checked in the PDF.
        order = saveOrder(10, 2, new Date(), new int[]{100, 200}, new double[]{3, 10});
    }

    private static String text(File file) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so binary PDF content decodes without
        // loss or replacement characters, and startsWith and contains see the raw bytes.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void localExportWritesThePdfOpensItAndShares() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its storage
        ActControlePedido activity = openOrderList(standIn.config);

        // Choosing 104 on the order's row writes the PDF and starts a VIEW intent for it.
        chooseOnRow(activity, 104, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The data URI comes from the app's FileProvider authority rather than being a file path,
        // so the viewer reads the file through a content URI.
        assertEquals("tortador.ismobile.provider", view.getData().getAuthority());
        // Rebuilds the path the export used from the same name pattern, pedido_<order number>.pdf,
        // so the file on disk can be inspected.
        File pdf = new File(app.sales.AppUtils.getPdfPath(activity, "pedido_" + order.orderNumber + ".pdf", true));
        String content = text(pdf);
        assertTrue(content.startsWith("%PDF"));
        assertTrue(content.contains("REFRIGERANTE COLA 2L"));
        assertTrue(content.contains("MACARRAO ESPAGUETE 500G"));
        // 60,70 is 3 x 8,90 + 10 x 3,40, printed with a decimal comma.
        assertTrue(content.contains("TOTAL: 60,70"));

        // Share from the PDF screen: a chooser for the same file through the FileProvider.
        Intent show = new Intent(activity, ActPdfView.class).putExtra("parametros", pdf.getPath());
        // Opens the PDF screen with the path in the parametros extra, the way the app passes a
        // saved file.
        ActPdfView pdfView = Robolectric.buildActivity(ActPdfView.class, show).setup().get();
        assertEquals("package:tortador.ismobile", shadowOf(pdfView).getNextStartedActivity().getDataString()); // all-files access
        shadowOf(pdfView).clickMenuItem(R.id.act_compartilhar);
        // getNextStartedActivity consumes one queued intent per call, so the loop discards
        // everything started before the chooser.
        Intent chooser = shadowOf(pdfView).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(pdfView).getNextStartedActivity(); // the storage-access requests come first
        }
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = target.getData();
        // The shared item is the same content URI the VIEW intent carried, so viewing and sharing
        // point to one file.
        assertEquals(view.getData(), uri);
        // Shared from bytes alone: the saved copy goes as the stream, readable by the receiver.
        show = new Intent(activity, ActPdfView.class).putExtra("bytes", Files.readAllBytes(pdf.toPath()));
        // A screen given only the PDF bytes has no path to share; it must save a copy first and
        // share that copy.
        pdfView = Robolectric.buildActivity(ActPdfView.class, show).setup().get();
        shadowOf(pdfView).clickMenuItem(R.id.act_compartilhar);
        Intent send = shadowOf(pdfView).getNextStartedActivity();
        while (send != null && !Intent.ACTION_SEND.equals(send.getAction())) {
            send = shadowOf(pdfView).getNextStartedActivity();
        }
        assertEquals(send.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without this grant flag the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Mistake: no storage mounted: nothing is written and the screen says so.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Deleting the file first, and asserting that the deletion worked, is what lets the check
        // below prove that the failed export wrote nothing.
        assertTrue(pdf.delete());
        chooseOnRow(activity, 104, 1);
        // The toast carries the storage-not-available string instead of a VIEW intent being
        // started.
        assertEquals(activity.getString(R.string.erro_sd_nao_disponivel), ShadowToast.getTextOfLatestToast());
        assertTrue(!pdf.exists());
    }

    @Test
    public void reportServicePdfReachesThePdfScreen() throws Exception {
        ActControlePedido activity = openOrderList(standIn.config);
        // The company's service URL points at the test server, so the report request made below
        // reaches it.
        assertEquals(standIn.server.baseUrl() + "/isview/", activity.empresa.serviceUrl);

        // The service answers only once this test lets go of its lock: the screen must not wait for it.
        synchronized (standIn.server) {
            // chooseOnRow returning while this lock is still held shows that the choice does not
            // wait on the service.
            chooseOnRow(activity, 105, 1);
        }
        ShadowActivity.IntentForResult[] next = {null};
        // The one-element array lets the lambda store the intent it found, because a lambda can
        // only capture an effectively final local.
        assertTrue(waitUntil(() -> (next[0] = nextPdfView(activity)) != null));
        ShadowActivity.IntentForResult started = next[0];
        // reports() holds the JSON bodies the service received, in order; the first one must name
        // the order's product and carry the order number as codigoPedido.
        String json = standIn.server.reports().get(0);
        assertTrue(json, json.contains("REFRIGERANTE COLA 2L") && json.contains("\"codigoPedido\":" + order.orderNumber));
        File pdf = new File(started.intent.getStringExtra("parametros"));
        String content = text(pdf);
        assertTrue(content.startsWith("%PDF"));
        assertTrue(content.contains("MACARRAO ESPAGUETE 500G"));
        ActPdfView pdfView = Robolectric.buildActivity(ActPdfView.class, started.intent).setup().get();
        // The PDF screen keeps the path it was started with in params.
        assertEquals(pdf.getPath(), pdfView.params);

        // Mistake: the company row holds a wrong password: the service refuses it, no PDF screen.
        AppConfig empresa = activity.empresa;
        empresa.password = "senha-errada";
        ArrayList<Object> rows = new ArrayList<>();
        rows.add(empresa);
        // Saves the edited company row back, so the order list opened next reads the wrong
        // password.
        AppRepository.getCompanyDao(activity).save(1, rows);
        ActControlePedido again = openOrderList(standIn.config);
        chooseOnRow(again, 105, 1);
        // The refusal is seen only through a log line under the API tag containing 401, so the
        // test polls the log until it appears.
        assertTrue(waitUntil(() -> ShadowLog.getLogsForTag("API").stream().anyMatch(log -> log.msg.contains("401"))));
        assertNull(nextPdfView(again));
        // The refused request adds no report body, so the count stays at the single one from the
        // first request.
        assertEquals(1, standIn.server.reports().size());
    }

    /**
     * Drains the activity's queue of started-for-result intents and returns the first one aimed at
     * ActPdfView, or null once the queue is empty. Every intent it skips is consumed, so a second
     * call will not see it.
     */
    private static ShadowActivity.IntentForResult nextPdfView(android.app.Activity activity) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && ActPdfView.class.getName().equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
