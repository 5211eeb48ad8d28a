/*
 * Drives the settings screen through Robolectric: each test builds Main, opens ActConfiguracao
 * from Main's options menu and checks the screen's fields against the two settings files. Before
 * each test, branch settings whose port points at the StandIn rule's server are written, so both
 * tabs open already filled. One test edits both tabs, saves through the confirmation dialog, reads
 * the two XML files back, then hands RESULT_OK to Main to check that it reloads them. The other
 * test gives a wrong password and checks that the fields lock while the screen stays open.
 */
package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.answer;
import static tortador.ismobile.TestSupport.app;
import static tortador.ismobile.TestSupport.clickDialogButton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.repository.AppRepository;
import app.sales.Config;
import tortador.ismobile.TestSupport.StandIn;

/** Job 2 of issue 10: the settings screen (ActConfiguracao), reached from Main's options menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The rule supplies the local server; its port is what the branch settings and the expected
     * port field both use.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void saveBranchSettings() throws Exception {
        // Saving with false writes the branch settings, which the screen shows on its second tab
        // (seller 2); the sync tests save with true for the main settings.
        Config filial = new Config();
        filial.localUrl = "http://127.0.0.1";
        // The port is kept with its leading colon, the same form the port field shows and the test
        // compares.
        filial.port = ":" + standIn.server.port();
        filial.seller.code = 2;
        filial.seller.name = "MARIA VENDEDORA";
        AppRepository.configStore(app()).save(filial, false);
    }

    /**
     * Main starts the screen for a result, so the test takes the recorded intent and builds the
     * activity itself; setup() runs create, start and resume so the fields are loaded from the
     * files.
     */
    private static ActConfiguracao openFrom(Main main) {
        shadowOf(main).clickMenuItem(R.id.act_config);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ActConfiguracao.class, intent).setup().get();
    }

    /**
     * Parses a settings file from the app's private files directory as UTF-8 XML into a fresh
     * Config, which checks what the save wrote without going through the repository.
     */
    private static Config readFile(String name) throws Exception {
        Config config = new Config();
        config.parseXml(new String(Files.readAllBytes(app().getFileStreamPath(name).toPath()), StandardCharsets.UTF_8));
        return config;
    }

    @Test
    public void bothTabsLoadSaveToTheirFilesAndMainReloadsThem() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ActConfiguracao screen = openFrom(main);

        // Robolectric's TabHost is a stand-in that only records the tabs (ShadowTabHost).
        assertNotNull(shadowOf(screen.getTabHost()).getSpecByTag("tab1"));
        assertNotNull(shadowOf(screen.getTabHost()).getSpecByTag("tab2"));
        // The first tab shows the main settings (seller 1), while the branch fields below show
        // what the @Before step saved.
        assertEquals("1", screen.edtCodVendedor.getText().toString());
        assertEquals("JOAO VENDEDOR", screen.edtNomeVendedor.getText().toString());
        assertEquals(":" + standIn.server.port(), screen.edtPorta.getText().toString());
        assertEquals("2", screen.edtCodVendedorFilial.getText().toString());
        assertEquals("MARIA VENDEDORA", screen.edtNomeVendedorFilial.getText().toString());
        // With no database name stored yet, the local URL is still editable; the reopened screen
        // at the end checks the opposite.
        assertTrue(screen.edtUrlLocal.isEnabled());

        screen.chkBloqVersao.setChecked(true);
        screen.edtBancoDados.setText("ismobile_demo");
        // The branch fields are edited after switching to the second tab, as a user would.
        screen.getTabHost().setCurrentTab(1);
        screen.edtNomeVendedorFilial.setText("MARIA SILVA");
        screen.chkUsarEquipeVendaFilial.setChecked(true);

        // Saving first asks for confirmation; only the positive button writes the files, after
        // which the screen finishes with RESULT_OK.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.act_gravar_alteracoes));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Config matrizFile = readFile("configuracao.xml");
        // The main file keeps seller 1 and takes only the first tab's edits, which shows that each
        // tab writes to its own file.
        assertEquals(1, matrizFile.seller.code);
        assertTrue(matrizFile.blockVersion);
        assertEquals("ismobile_demo", matrizFile.database);
        Config filialFile = readFile("configuracao2.xml");
        assertEquals(2, filialFile.seller.code);
        assertEquals("MARIA SILVA", filialFile.seller.name);
        assertTrue(filialFile.useSalesTeam);

        // Robolectric does not route the result back by itself, so it is delivered by hand; Main
        // must then reload both files.
        shadowOf(main).receiveResult(new Intent(main, ActConfiguracao.class), Activity.RESULT_OK, null);
        assertTrue(main.configMatriz.blockVersion);
        assertEquals("MARIA SILVA", main.configFilial.seller.name);
        assertTrue(main.configFilial.useSalesTeam);

        // A database name is set now: the reopened screen shows the saved values, locked.
        ActConfiguracao again = openFrom(main);
        assertEquals("MARIA SILVA", again.edtNomeVendedorFilial.getText().toString());
        assertFalse(again.edtUrlLocal.isEnabled());
    }

    @Test
    public void wrongPasswordIsRefusedAndLocksTheFields() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ActConfiguracao screen = openFrom(main);
        assertTrue(screen.edtBancoDados.isEnabled());

        assertTrue(shadowOf(screen).clickMenuItem(R.id.act_alterar_conf));
        // Types 1234 into the password prompt and confirms it; the screen refuses that value.
        answer("1234");

        assertEquals(screen.getString(R.string.senha_invalida), ShadowToast.getTextOfLatestToast());
        // After the refusal, both the database and URL fields are disabled.
        assertFalse(screen.edtBancoDados.isEnabled());
        assertFalse(screen.edtUrlLocal.isEnabled());
        assertFalse(screen.isFinishing());
    }
}
