/*
 * Tests three ways of filling an order from outside the order screen: the customer A-Z list that a
 * long press on the customer field opens, the in-app camera scanner with its permission step, and
 * the external scanner screen. Each result is handed back to ActPedido with receiveResult, the way
 * the system would deliver it, and the main looper is idled before the order's state is checked.
 * The camera and the external scanner app cannot run here, so their outputs are fed in directly as
 * a decoded barcode or a result intent. Each test ends with a failure: no pick, an unknown
 * barcode, or a refused barcode format.
 */
package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.FOR_ORDER_SCREEN;
import static tortador.ismobile.TestSupport.app;
import static tortador.ismobile.TestSupport.enterProducts;
import static tortador.ismobile.TestSupport.idle;
import static tortador.ismobile.TestSupport.newOrder;
import static tortador.ismobile.TestSupport.string;
import static tortador.ismobile.TestSupport.text;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.sales.Product;
import tortador.ismobile.TestSupport.StandIn;

/**
 * Job 6 of issue 10: the order screen's customer A-Z list (ActProcurarCliente) and barcode scanner
 * (ScanBarcodeActivity), each opened from a new order as ActPedido opens it, and the external-scanner
 * screen ActLerCodigoBarra; against the in-process stand-in sales service.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderScanAndPickTest {

    /**
     * JUnit rule set up for the order screen; newOrder opens ActPedido with its config.
     */
    @Rule
    public final StandIn standIn = new StandIn(FOR_ORDER_SCREEN);

    @Test
    public void customerPickedInTheAToZListGoesOnTheOrder() {
        ActPedido screen = newOrder(standIn.config);

        // Mistake: leaving the list without a pick leaves the order without a customer.
        screen.findViewById(R.id.txt_cliente).performLongClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActProcurarCliente.class.getName(), started.intent.getComponent().getClassName());
        ActProcurarCliente picker = Robolectric.buildActivity(ActProcurarCliente.class, started.intent).setup().get();
        // Back leaves the picker without setting a result, so the order screen receives the
        // default result code and a null intent.
        picker.onBackPressed();
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // An id of -1 together with an empty label is the order's no-customer state.
        assertEquals(-1, screen.pedido.customer.id);
        assertEquals("", text(screen, R.id.txt_cliente));

        screen.findViewById(R.id.txt_cliente).performLongClick();
        started = shadowOf(screen).getNextStartedActivityForResult();
        picker = Robolectric.buildActivity(ActProcurarCliente.class, started.intent).setup().get();
        // Seller 1's customers by name, each under a row of its initial.
        ArrayList<String> rows = new ArrayList<>();
        // Copies every adapter row, letter rows included, so that positions can be found by their
        // text.
        for (int i = 0; i < picker.adapter.getCount(); i++) {
            rows.add(picker.adapter.getItem(i));
        }
        assertEquals("J", rows.get(0));
        // Each customer row is "NAME - code" followed by a CRLF and then the city line.
        assertTrue(rows.get(1), rows.get(1).startsWith("JOSE DA SILVA - 12\r\nCID.: "));
        int padaria = rows.indexOf("P") + 1;
        // The row just above PADARIA is the letter row P, and letter rows report view type 1.
        assertEquals(1, picker.adapter.getItemViewType(padaria - 1));
        assertTrue(rows.get(padaria), rows.get(padaria).startsWith("PADARIA SAO JORGE - 11"));

        // each row gets its own customer's colour: blue for the one with posit 1, under a grey letter row
        int mercado = rows.indexOf("M") + 1;
        // Color checks on the rows around MERCADO: its own row is blue, while the letter row above
        // it and the customer row below it are grey.
        assertEquals(Color.GRAY, color(picker, mercado - 1));
        assertEquals(Color.BLUE, color(picker, mercado));
        assertEquals(Color.GRAY, color(picker, mercado + 1));

        // Clicking the row sets the result and finishes the picker, which is why the picker is
        // already finishing right after.
        shadowOf(picker.getListView()).performItemClick(padaria);
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // The picked id, 11, is the code shown after the dash in the row text.
        assertEquals(11, screen.pedido.customer.id);
        assertTrue(text(screen, R.id.txt_cliente).startsWith("PADARIA SAO JORGE - 11\r\nCID.: "));
    }

    /**
     * Builds the row's view without a recycled view and reads the text color from the ViewHolder
     * the adapter stored as the view's tag.
     */
    private static int color(ActProcurarCliente picker, int row) {
        View view = picker.adapter.getView(row, null, picker.getListView());
        return ((ActProcurarCliente.ViewHolder) view.getTag()).label.getCurrentTextColor();
    }

    @Test
    public void scannedBarcodeOpensItsProductAndIsAdded() {
        ActPedido screen = newOrder(standIn.config);

        // The scan button starts ScanBarcodeActivity for a result, not a plain start.
        screen.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ScanBarcodeActivity.class.getName(), started.intent.getComponent().getClassName());
        // First use: the scanner asks for the camera, and starts once it is allowed.
        ActivityController<ScanBarcodeActivity> opening = Robolectric.buildActivity(ScanBarcodeActivity.class, started.intent).setup();
        // Before the camera is allowed the scanner view is not set up, and the screen has started
        // a permission request recorded with request code 100.
        assertNull(opening.get().barcodeScanner);
        assertEquals(100, shadowOf(opening.get()).getNextStartedActivityForResult().requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not call back after a permission grant, so the result is delivered by
        // hand with the same request code, permission and grant.
        opening.get().onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        ScanBarcodeActivity scanner = opening.get();
        assertNotNull(scanner.barcodeScanner);
        // assertSame shows the field holds the view from the layout itself, not a separate copy.
        assertSame(scanner.barcodeScanner, scanner.findViewById(R.id.barcode_scanner));

        // The camera can't deliver frames here: hand a decoded package barcode of the cola to the
        // callback the screen registered.
        BarcodeCallback callback = ReflectionHelpers.getField(scanner.barcodeScanner.getBarcodeView(), "callback");
        callback.barcodeResult(new BarcodeResult(new Result("17891000100100", null, null, BarcodeFormat.EAN_13), null));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner finishes with RESULT_OK and returns the decoded text unchanged in the
        // BARCODE_RESULT extra.
        assertEquals("17891000100100", shadowOf(scanner).getResultIntent().getStringExtra("BARCODE_RESULT"));
        shadowOf(screen).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();

        started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActAddProduto.class.getName(), started.intent.getComponent().getClassName());
        // For the scanned code the order screen finds exactly one product, code 100, and opens
        // ActAddProduto with it in the lista extra.
        ArrayList<?> found = (ArrayList<?>) started.intent.getSerializableExtra("lista");
        assertEquals(1, found.size());
        assertEquals(100, ((Product) found.get(0)).code);
        // Enters quantity 2 for product 100 and no price.
        enterProducts(screen, started, new int[]{100}, new String[]{"2"}, new String[]{null});
        assertEquals(1, screen.pedido.items.size());
        assertEquals(100, screen.pedido.items.get(0).state.code);
        // base holds the quantity entered, 2, compared with no tolerance.
        assertEquals(2, screen.pedido.items.get(0).base, 0);
        assertEquals(1, ((ListView) screen.findViewById(R.id.lst_itens)).getAdapter().getCount());

        // Mistake: a code that no product carries opens nothing and says so.
        screen.findViewById(R.id.btn_scan).performClick();
        started = shadowOf(screen).getNextStartedActivityForResult();
        // Skips the scanner and delivers an unknown code straight to the order screen as a scan
        // result.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("BARCODE_RESULT", "7890000000000"));
        idle();
        assertEquals(string(R.string.msg_informacao_nao_encontrada), ShadowToast.getTextOfLatestToast());
        // No ActAddProduto is started for the unknown code, and the item added earlier is still
        // the only one.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(1, screen.pedido.items.size());
    }

    @Test
    public void externalScannerAcceptsOnlyEan13() {
        // Nothing in the app starts this screen; it is started here as an activity of the manifest.
        ActLerCodigoBarra reader = Robolectric.buildActivity(ActLerCodigoBarra.class).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // On opening, the screen immediately starts the SCAN intent with IntentIntegrator's
        // request code, so the result must come back under that code.
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        shadowOf(reader).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "7891000100103").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        idle();
        // A valid EAN_13 result shows no toast at all.
        assertNull(ShadowToast.getLatestToast());

        // Mistake: a QR code is refused.
        shadowOf(reader).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "http://x").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        idle();
        assertEquals("C\u00f3digo inv\u00e1lido ou inexistente.", ShadowToast.getTextOfLatestToast());
        // After refusing a format the screen stays open, so a new scan can still be delivered.
        assertFalse(reader.isFinishing());
    }
}
