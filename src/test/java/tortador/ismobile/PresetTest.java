/*
 * Drives the preset screen reached from Main's help link and checks that a wrong key is refused
 * when a company is picked. The key prompt appears, an invalid-key toast follows, and confirming
 * then only reports that no company was selected. Afterwards the settings' database field is still
 * empty and configuracao.xml is unchanged. The file's bytes are read before any interaction, so
 * the final comparison covers everything the screen did.
 */
package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.answer;
import static tortador.ismobile.TestSupport.clickDialogButton;
import static tortador.ismobile.TestSupport.idle;
import static tortador.ismobile.TestSupport.startedScreen;

import android.app.AlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import tortador.ismobile.TestSupport.StandIn;

/**
 * Job 3 of issue 10: the company preset screen (ActAjuda), from Main's help link. The release key
 * is unknown and the preset is written only behind it, so only the refusal can be driven.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void wrongReleaseKeyIsRefusedAndNoPresetIsWritten() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.textViewAjuda).performClick();
        ActAjuda screen = startedScreen(main, ActAjuda.class);
        // Snapshot of the settings file taken before anything is touched, compared as UTF-8 text
        // at the end to show that the refusal wrote nothing.
        byte[] before = Files.readAllBytes(screen.getFileStreamPath("configuracao.xml").toPath());

        // No database in the settings yet: the company list and the button are open.
        assertTrue(screen.companySpinner.isEnabled());
        assertTrue(screen.confirmButton.isEnabled());
        // The company list holds a fixed number of entries, so a change to that list must update
        // this figure.
        assertEquals(37, screen.companySpinner.getCount());

        // Selecting position 1 brings up the key prompt, which exists only after idle() runs the
        // pending main-thread work.
        screen.companySpinner.setSelection(1);
        idle();
        AlertDialog keyDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.infome_chave), shadowOf(keyDialog).getMessage().toString());
        // A key that does not match is given to the open prompt; the refusal shows as a toast and
        // confirmed stays false.
        answer("chave-errada");

        assertEquals(screen.getString(R.string.chave_invalida), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.confirmed);

        // The click disables the button at once, before the confirmation dialog is answered.
        screen.confirmButton.performClick();
        assertFalse(screen.confirmButton.isEnabled());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        // With no company accepted, the positive answer only reports that none was selected, and
        // database stays the empty string.
        assertEquals(screen.getString(R.string.empresa_nao_selecionada), ShadowToast.getTextOfLatestToast());
        assertEquals("", screen.config.database);
        assertEquals(new String(before, StandardCharsets.UTF_8),
                new String(Files.readAllBytes(screen.getFileStreamPath("configuracao.xml").toPath()), StandardCharsets.UTF_8));
    }
}
