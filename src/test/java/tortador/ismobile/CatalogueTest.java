package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.app;
import static tortador.ismobile.TestSupport.count;
import static tortador.ismobile.TestSupport.db;
import static tortador.ismobile.TestSupport.startedScreen;
import static tortador.ismobile.TestSupport.waitUntil;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.repository.AppRepository;
import app.sales.Customer;
import app.sales.Product;
import app.store.AppDataStore;
import tortador.ismobile.controller.CatalogoController;
import tortador.ismobile.TestSupport.StandIn;
import tortador.ismobile.TestSupport.Step;

/** Job 10 (issue 10, issue 6): the product catalogue from Main's menu, with the product pictures. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Rule
    public final StandIn standIn = new StandIn(Step.GROUPS, Step.PRODUCTS);

    @Test
    public void catalogueShowsProductsAndRequestsTheirPictures() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.act_catalogo);
        ActCatalogo catalogo = startedScreen(main, ActCatalogo.class);
        ListView list = catalogo.findViewById(R.id.list);
        idle(200);
        assertEquals(5, list.getAdapter().getCount());

        // The first row (ordered by description) is the rice; its picture is asked for at the URL of the product.
        View row = list.getChildAt(0);
        assertNotNull("the list lays out its rows", row);
        assertEquals("ARROZ TIPO 1 5KG", ((TextView) row.findViewById(R.id.titulo1)).getText().toString());
        assertEquals("Valor: 27,50", ((TextView) row.findViewById(R.id.titulo4)).getText().toString());
        NetworkImageView picture = row.findViewById(R.id.thumbnail);
        // Volley fetches it from the stand-in and puts the bitmap into the view.
        assertTrue("picture loaded", waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable));
        assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // The shared loader holds it under the product's URL (Volley 1.2.1 has no getImageUrl()).
        assertTrue(CatalogoController.instance.imageLoader.isCached(standIn.server.baseUrl() + "/imagens/201.png",
                picture.getWidth(), picture.getHeight(), picture.getScaleType()));

        // Search text: a text no product holds empties the list, clearing it brings all back.
        EditText search = catalogo.findViewById(R.id.edt_procurar);
        search.setText("suco");
        waitForCount(list, 1);
        assertEquals("SUCO DE LARANJA 1L", ((TextView) list.getChildAt(0).findViewById(R.id.titulo1)).getText().toString());
        search.setText("xyz");
        waitForCount(list, 0);
        search.setText("");
        waitForCount(list, 5);
    }

    @Test
    public void entryPeriodSuggestionsAndPicturesFollowTheStoredProducts() {
        AppDataStore dao = AppRepository.getProductDao(app());
        // Entered 2, 10, 40, 90 and 120 days ago: the last 3 days hold only the first.
        dao.loadRecentProducts(2);
        assertEquals(1, dao.getItems().size());
        assertEquals(100, ((Product) dao.getItems().get(0)).code);

        // Best sellers 100, 200 and 201: customer 10 has not bought 201 and has no order of 100 or 200.
        for (int[] row : new int[][]{{10, 100}, {10, 200}, {11, 101}, {20, 201}}) {
            db().execSQL("INSERT INTO analise_cliente_produto (id_cliente, id_produto) VALUES (?, ?)", new Object[]{row[0], row[1]});
        }
        Customer customer = new Customer();
        customer.id = 10;
        ArrayList suggested = dao.productsFor(customer);
        assertEquals(3, suggested.size());
        assertEquals(201, ((Product) suggested.get(0)).code);
        assertEquals(200, ((Product) suggested.get(1)).code);
        assertTrue(((Product) suggested.get(1)).featured);

        // A product without a picture after one with a picture is stored without one.
        ArrayList<Object> list = new ArrayList<>();
        for (int code = 1; code <= 2; code++) {
            Product product = new Product();
            product.code = code;
            product.barcode = code == 1 ? "http://127.0.0.1/imagens/1.png" : "";
            list.add(product);
        }
        dao.save(0, list);
        assertEquals(0, count("SELECT COUNT(*) FROM produto WHERE codigo = 2 AND foto_web IS NOT NULL"));
    }

    @Test
    public void searchWithNoProductsLeavesTheEmptyCatalogue() {
        TestSupport.db().delete("produto", null, null);
        ActCatalogo catalogo = Robolectric.buildActivity(ActCatalogo.class).setup().get();
        ((EditText) catalogo.findViewById(R.id.edt_procurar)).setText("suco");
        assertNull(catalogo.adapter);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The filter runs on its own thread and publishes on the main looper. */
    private static void waitForCount(ListView list, int count) throws InterruptedException {
        waitUntil(() -> list.getAdapter().getCount() == count);
        idle(50);
        assertEquals(count, list.getAdapter().getCount());
    }
}
