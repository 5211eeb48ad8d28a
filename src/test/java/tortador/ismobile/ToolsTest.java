/*
 * Tests the small tool screens under Robolectric with native graphics, so views really draw and
 * bitmaps hold real pixels. Each test builds its activity with setup(), drives it by clicking
 * views or passing menu items straight to its handlers, and then checks the text shown, the
 * intents started or whether the screen is finishing. The product picture test runs the local
 * sales server for the image download and polls with waitUntil. The share test routes media store
 * writes into in-memory streams so the saved image bytes can be decoded again.
 */
package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.app;
import static tortador.ismobile.TestSupport.startServer;
import static tortador.ismobile.TestSupport.text;
import static tortador.ismobile.TestSupport.visibleText;
import static tortador.ismobile.TestSupport.waitUntil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import app.repository.AppRepository;
import app.sales.Product;
import app.sales.RouteReport;
import com.github.mikephil.charting.charts.PieChart;
import stub.server.SalesServer;

/** Job 15: the small tool screens that the order screen opens (calculator, markup, legend, product image with chart,
 * share image, confirmation list, route report). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {

    /**
     * Clicks the views in the given order, one per id, so a sequence reads like key presses; an id
     * missing from the layout makes findViewById return null and the click throw.
     */
    private static void press(android.app.Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void calculatorWorksOutTheOperationsAndTakesOneDecimalPointOnly() {
        // setup() runs create, start and resume, so the display already shows its initial "0".
        ActCalculadora calc = Robolectric.buildActivity(ActCalculadora.class).setup().get();
        assertEquals("0", text(calc, R.id.textView));

        // 1 then 2 builds the operand 12, and minus, 5, equals gives 12 - 5 = 7; results are shown
        // as doubles, hence "7.0".
        press(calc, R.id.button1, R.id.button2, R.id.buttonMinus, R.id.button5, R.id.buttonEquals);
        assertEquals("7.0", text(calc, R.id.textView));

        // a second decimal point in the same operand is ignored
        press(calc, R.id.buttonClear, R.id.button1, R.id.buttonDecimal, R.id.buttonDecimal, R.id.button5);
        assertEquals("1.5", text(calc, R.id.textView));
        // The multiplication starts from the shown 1.5: 1.5 × 4 = 6.0.
        press(calc, R.id.buttonTimes, R.id.button4, R.id.buttonEquals);
        assertEquals("6.0", text(calc, R.id.textView));

        // 9 ÷ 2 gives 4.5 rather than 4, so division is done in floating point.
        press(calc, R.id.buttonClear, R.id.button9, R.id.buttonDivide, R.id.button2, R.id.buttonEquals);
        assertEquals("4.5", text(calc, R.id.textView));
        // Pressing 0 and then 2 after plus builds the operand 2, so 8 + 2 = 10.0.
        press(calc, R.id.buttonClear, R.id.button8, R.id.buttonPlus, R.id.button0, R.id.button2, R.id.buttonEquals);
        assertEquals("10.0", text(calc, R.id.textView));

        // operations chain before equals; a digit after a result starts a new number
        press(calc, R.id.buttonClear, R.id.button2, R.id.buttonPlus, R.id.button3, R.id.buttonPlus, R.id.button4, R.id.buttonEquals);
        // The second plus works out 2 + 3 = 5 first, and then 5 + 4 = 9.0.
        assertEquals("9.0", text(calc, R.id.textView));
        // The 7 replaces the result 9 instead of being appended to make 97, so 7 + 1 = 8.0.
        press(calc, R.id.button7, R.id.buttonPlus, R.id.button1, R.id.buttonEquals);
        assertEquals("8.0", text(calc, R.id.textView));
    }

    @Test
    public void markupGivesFactorOrMarginAndNeedsBothValues() {
        ActMarkup markup = Robolectric.buildActivity(ActMarkup.class).setup().get();
        TextView purchase = markup.findViewById(R.id.edtValorCompra);
        TextView sale = markup.findViewById(R.id.edtValorVenda);

        // With the box checked the factor is sale ÷ purchase, 100 ÷ 80 = 1.25, which is shown with
        // three decimals.
        purchase.setText("80");
        sale.setText("100");
        press(markup, R.id.btnCalcular);
        assertEquals("1.250", text(markup, R.id.edtMarkup));

        ((CheckBox) markup.findViewById(R.id.chkMarkup)).setChecked(false);
        press(markup, R.id.btnCalcular);
        // Unchecked, the screen gives the margin (100 - 80) ÷ 100 × 100 = 20, again with three
        // decimals.
        assertEquals("20.000", text(markup, R.id.edtMarkup));

        // an empty sale value: nothing is worked out, the last result stays
        sale.setText("");
        press(markup, R.id.btnCalcular);
        assertEquals("20.000", text(markup, R.id.edtMarkup));

        // clickMenuItem returns whether the screen handled the item, so this first assert also
        // checks that the exit item is wired up.
        assertTrue(shadowOf(markup).clickMenuItem(R.id.act_sair));
        assertTrue(markup.isFinishing());
    }

    @Test
    public void legendShowsTheOrderStatesAndCloses() {
        ActLegenda legend = Robolectric.buildActivity(ActLegenda.class).setup().get();
        // Walking the whole decor view catches text held in any nested TextView, whatever the
        // layout's structure.
        String shown = visibleText(legend.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Pedido liberado"));
        assertTrue(shown, shown.contains("Pedido bloqueado"));
        assertTrue(shown, shown.contains("Pedido sem check-in"));

        // Calling the handler directly with a RoboMenuItem tests the exit without inflating the
        // options menu.
        legend.onOptionsItemSelected(new RoboMenuItem(R.id.act_sair));
        assertTrue(legend.isFinishing());
    }

    @Test
    public void productImageShowsTheFieldsThePictureAndTheTwoSlices() throws Exception {
        // The server listens on a free port; the finally block stops it even when an assertion
        // fails.
        SalesServer server = startServer();
        try {
            Product product = new Product();
            product.description = "CAFE TORRADO 500G";
            product.units.label = "CAFEEIRA BOA";
            product.units.index = 7;
            product.rules.label = "BEBIDAS";
            product.rules.id = 2;
            product.tax.title = "CAFES";
            product.tax.count = 21;
            product.measureUnit.code = "PCT";
            product.packCount = 10;
            product.taxCode = "Torra media";
            product.packSize = 3;
            product.requiresRounding = 1;
            // The picture's address is carried in the barcode field; ActImagem downloads the
            // picture from that address.
            product.barcode = server.baseUrl() + "/imagens/cafe.png";

            ActImagem screen = Robolectric.buildActivity(ActImagem.class, new Intent().putExtra("produto", product)).setup().get();
            assertEquals("Desc.: CAFE TORRADO 500G", text(screen, R.id.edtProdutoDescricao));
            // The manufacturer's label and index are joined by a hyphen: "CAFEEIRA BOA" and 7 give
            // "CAFEEIRA BOA-7".
            assertEquals("Fabr.: CAFEEIRA BOA-7", text(screen, R.id.edtFabricante));
            // The group field holds several lines joined by CRLF; only its first two lines and its
            // last line are checked, so anything in between is free to change.
            assertTrue(text(screen, R.id.edtGrupo), text(screen, R.id.edtGrupo).startsWith("Grup.: BEBIDAS-2\r\nSgru.: CAFES-21\r\n"));
            assertTrue(text(screen, R.id.edtGrupo), text(screen, R.id.edtGrupo).endsWith("Qtd.Emb.: 10 - UND: PCT"));
            assertEquals("Info.: Torra media", text(screen, R.id.edtProdutoInformacao));

            // the picture comes from the product's URL on a background task
            assertTrue("picture not loaded", waitUntil(() -> screen.imageView.getDrawable() != null));
            assertEquals(64, ((BitmapDrawable) screen.imageView.getDrawable()).getBitmap().getWidth());

            // the chart: slice "Meta" (3, grey) takes three times the room of "Meta Atingida" (1, blue)
            PieChart chart = screen.chartView;
            // The chart must already be laid out with a size, or the bitmap below could not be
            // created.
            assertTrue(chart.getWidth() > 0 && chart.getHeight() > 0);
            // ARGB_8888 keeps exact colour values, so getPixel can match Color.GRAY and Color.BLUE
            // exactly.
            Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
            chart.draw(new Canvas(bitmap));
            int grey = 0, blue = 0;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int pixel = bitmap.getPixel(x, y);
                    // Only exact matches are counted, so anti-aliased edges and label pixels fall
                    // into neither count; that is why the ratio may lie anywhere between 2.6 and
                    // 3.4 around the ideal 3.
                    if (pixel == Color.GRAY) grey++;
                    else if (pixel == Color.BLUE) blue++;
                }
            }
            // Requiring more than 500 blue pixels keeps the ratio from resting on a handful of
            // pixels or on a division by zero.
            assertTrue("no slices drawn: grey " + grey + ", blue " + blue, blue > 500);
            double ratio = (double) grey / blue;
            assertTrue("grey/blue " + ratio, ratio > 2.6 && ratio < 3.4);

            // a product with no picture address: nothing is fetched, the picture stays empty
            product.barcode = "";
            ActImagem empty = Robolectric.buildActivity(ActImagem.class, new Intent().putExtra("produto", product)).setup().get();
            // The wait's result is not asserted; the next line checks that the drawable set holds
            // no bitmap.
            waitUntil(() -> empty.imageView.getDrawable() != null);
            assertNull(((BitmapDrawable) empty.imageView.getDrawable()).getBitmap());
        } finally {
            server.stop();
        }
    }

    @Test
    public void shareImageShowsThePictureAndOffersItToOtherApps() {
        // A 40×30 all-red picture is compressed to PNG bytes, and the screen receives those bytes
        // in the "parametros" extra.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);

        // stand-in for the device's media store files: the first two images inserted are written here
        ByteArrayOutputStream[] stored = {new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        for (int i = 0; i < stored.length; i++) {
            // Each URI is the media store's base plus "/1" or "/2", matching the rows that the
            // first and second inserts create.
            shadowOf(app().getContentResolver()).registerOutputStream(
                    Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + (i + 1)), stored[i]);
        }

        ActCompartilharImagem screen = Robolectric.buildActivity(ActCompartilharImagem.class,
                new Intent().putExtra("parametros", png.toByteArray())).setup().get();
        Bitmap shown = ((BitmapDrawable) screen.imageView.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // The centre pixel (20, 15) being red shows the bytes were decoded into the same picture.
        assertEquals(Color.RED, shown.getPixel(20, 15));

        // the share chooser opens at once, and again from the menu
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", sharedImage(screen).toString());
        // The bytes written to the first stream decode to the original 40×30 size.
        Bitmap sent = BitmapFactory.decodeByteArray(stored[0].toByteArray(), 0, stored[0].size());
        assertEquals(40, sent.getWidth());
        assertEquals(30, sent.getHeight());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.act_compartilhar));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", sharedImage(screen).toString());
        assertTrue(stored[1].size() > 0);

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.act_sair));
        assertTrue(screen.isFinishing());

        // without storage access the media store keeps no picture: the screen opens and offers none
        Robolectric.buildContentProvider(SampleScreensTest.AudioStore.class).create(MediaStore.AUTHORITY);
        ActCompartilharImagem refused = Robolectric.buildActivity(ActCompartilharImagem.class,
                new Intent().putExtra("parametros", png.toByteArray())).setup().get();
        // Every started intent is drained, and none may be a chooser; if nothing was started, the
        // check passes too.
        for (Intent started; (started = shadowOf(refused).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
        }
    }

    /** The image of the next share chooser that the screen started (other activities before it are skipped). */
    private static Uri sharedImage(android.app.Activity activity) {
        Intent started;
        // getNextStartedActivity removes each intent it returns, so any non-chooser intents read
        // here are dropped for later callers.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                // The chooser wraps the real SEND intent in EXTRA_INTENT, and that intent's
                // EXTRA_STREAM is the shared image's URI.
                Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, send.getAction());
                assertEquals("image/jpeg", send.getType());
                return send.getParcelableExtra(Intent.EXTRA_STREAM);
            }
        }
        throw new AssertionError("no share chooser started");
    }

    @Test
    public void confirmationListsTheGroupsNotSold() {
        ArrayList<String> groups = new ArrayList<>(Arrays.asList("BEBIDAS", "LATICINIOS", "LIMPEZA"));
        ActivityController<ActConfirmacao> controller = Robolectric.buildActivity(ActConfirmacao.class,
                new Intent().putExtra("mensagem", groups)).setup();
        ActConfirmacao screen = controller.get();
        ListView list = screen.findViewById(R.id.lstMensagem);
        // There is one row per group passed in, and they keep their order, so position 1 is the
        // second group.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("LATICINIOS", list.getAdapter().getItem(1));
        // The title is fixed text and is not built from the list.
        assertEquals("Grupo(s) não positivado(s):", screen.getTitle().toString());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.act_sair));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void routeReportShowsTheSavedTotals() {
        // no report rows yet: the labels stay without figures
        ActRelatorio before = Robolectric.buildActivity(ActRelatorio.class).setup().get();
        // Without a saved row, each label is shown with nothing after its colon.
        assertEquals("Qtd. pedidos...: ", text(before, R.id.textQtdPedido));

        RouteReport report = new RouteReport();
        report.route.code = 1;
        report.route.name = "JOAO VENDEDOR";
        report.orderCount = 12;
        report.packagingQty = 340;
        report.packagingUnits = 56;
        report.productPosition = 23;
        report.customerPosition = 9;
        report.totalValue = 4567.8;
        report.flex = 123.45;
        report.flexBalance = 67.89;
        report.otherRevenue = 10.5;
        ArrayList<RouteReport> rows = new ArrayList<>();
        rows.add(report);
        // The screen reads its report row when it is created, so a new activity is built after
        // saving.
        AppRepository.getReportDao(app()).save(0, rows);

        ActRelatorio screen = Robolectric.buildActivity(ActRelatorio.class).setup().get();
        assertEquals("Qtd. pedidos...: 12", text(screen, R.id.textQtdPedido));
        assertEquals("Qtd. itens.....: 340", text(screen, R.id.textQtdItem));
        assertEquals("Qtd. embalagem.: 56", text(screen, R.id.textQtdEmbalagem));
        assertEquals("Posit. produto.: 23", text(screen, R.id.textPositProduto));
        assertEquals("Posit. cliente.: 9", text(screen, R.id.textPositCliente));
        // The figures use a comma for decimals and a dot for thousands, with two decimals: 4567.8
        // is shown as "4.567,80".
        assertEquals("Valor Total....: 4.567,80", text(screen, R.id.textValorTotal));
        // On this screen flex (123.45) fills the Comissão line, flexBalance (67.89) fills the Flex
        // line, and otherRevenue (10.5) fills Saldo flex.
        assertEquals("Comissão.......: 123,45", text(screen, R.id.textComissao));
        assertEquals("Flex...........: 67,89", text(screen, R.id.textFlex));
        assertEquals("Saldo flex.....: 10,50", text(screen, R.id.textSaldoFlex));

        // On this screen the item with id 1 is the one that closes it.
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(screen.isFinishing());
    }
}
