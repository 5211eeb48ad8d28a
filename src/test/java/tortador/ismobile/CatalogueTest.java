package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        assertTrue(CatalogoController.instance.requestHelper.isCached(standIn.server.baseUrl() + "/imagens/201.png",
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
