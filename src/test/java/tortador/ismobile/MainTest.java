/*
 * Starts the launcher Main under Robolectric with native graphics, so that its drawn window can be
 * saved as a PNG. It checks Main's visible controls, its options menu and the screens its buttons
 * start. The StandIn rule supplies the settings Main reads, and both tests expect seller code 1
 * from them. The branch test depends on Session being a single instance whose loggedIn flag
 * survives the restart of Main within the same test.
 */
package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.idle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Switch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.sales.Config;
import app.sales.Session;
import tortador.ismobile.TestSupport.StandIn;

/**
 * Job 1 of issue 10, and the README's start command: runs the launcher Main with its settings
 * pointing at the stand-in sales server, and saves a picture of its screen to target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

    /**
     * Built with no data set, unlike the other test classes, which pass one to StandIn.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void startShowsButtonsHelpSwitchAndMenuAndSavesPicture() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Lets work posted during setup finish before the views are checked.
        idle();

        for (int id : new int[] {R.id.btn_pedido, R.id.btn_cobranca, R.id.btn_sinc, R.id.textViewAjuda, R.id.switch_ativar_filial}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertTrue(main.filialSwitch.isEnabled());
        assertEquals(1, main.configMatriz.seller.code);
        // The path is relative to the working directory of the test run.
        savePicture(main, new File("target/main.png"));

        ShadowActivity shadow = shadowOf(main);
        assertNotNull(shadow.getOptionsMenu().findItem(R.id.act_cliente));
        assertNotNull(shadow.getOptionsMenu().findItem(R.id.act_catalogo));
        // clickMenuItem returns true only when Main handled the item. Settings are opened for a
        // result with request code 456.
        assertTrue(shadow.clickMenuItem(R.id.act_config));
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(ActConfiguracao.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(456, settings.requestCode);

        main.findViewById(R.id.textViewAjuda).performClick();
        Intent help = shadow.getNextStartedActivity();
        assertEquals(ActAjuda.class.getName(), help.getComponent().getClassName());
        // The help screen and the order list both receive the seller's Config under the
        // "configuracao" extra.
        assertEquals(1, ((Config) help.getSerializableExtra("configuracao")).seller.code);

        main.findViewById(R.id.btn_pedido).performClick();
        Intent orders = shadow.getNextStartedActivity();
        assertEquals(ActControlePedido.class.getName(), orders.getComponent().getClassName());
        assertEquals(1, ((Config) orders.getSerializableExtra("configuracao")).seller.code);
    }

    /** The branch switch restarts Main in branch mode, and only once per run. */
    @Test
    public void branchSwitchWorksOncePerRun() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Checking the switch logs the session in, finishes this Main and starts a new one.
        main.filialSwitch.setChecked(true);
        assertTrue(Session.getInstance().loggedIn);
        assertTrue(main.isFinishing());
        assertEquals(Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The second Main finds the switch checked and disabled, so branch mode cannot be left or
        // entered again during the same run.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        Switch sw = (Switch) again.findViewById(R.id.switch_ativar_filial);
        assertTrue(sw.isChecked());
        assertFalse(sw.isEnabled());
        again.findViewById(R.id.btn_sinc).performClick();
        Intent sync = shadowOf(again).getNextStartedActivity();
        assertEquals(ActSincronizacao.class.getName(), sync.getComponent().getClassName());
        assertTrue(sync.hasExtra("configuracao"));
    }

    /** Draws the window into a bitmap and writes it as PNG (the README's picture of the app). */
    static void savePicture(android.app.Activity activity, File file) throws Exception {
        // A window that was never laid out has width 0, and Bitmap.createBitmap rejects a zero
        // size. So the decor view is measured and laid out at exactly 480 by 800 first.
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target when it is missing. The result of mkdirs is ignored, and FileOutputStream
        // throws if the folder still does not exist.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
