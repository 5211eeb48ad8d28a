/*
 * Checks that Config's XML form round-trips: a Config is filled in, written with toXml, and a
 * fresh Config reads it back with parseXml. Reflection sets every public instance boolean to one
 * value, so a flag added to Config is covered without editing the test. The UNTAGGED names are
 * skipped when reading back. Text containing XML markup and settings files without the remote host
 * fields are also parsed.
 */
package app.sales;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 5: what Config.toXml writes (the settings files), parseXml reads back, flag for flag. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Set by no source: neither the settings screen nor the server's configuration list
     * (getListaConfiguracao) has a tag for them, so they are never written or read.
     */
    private static final List<String> UNTAGGED = Arrays.asList("blockOrderEdit", "limitarQuantidade");

    /**
     * Builds a Config with its host fields set and every non-static public boolean set to value,
     * then returns what parseXml makes of its toXml output. Static fields are left alone because
     * they belong to the class rather than to this config.
     */
    private static Config roundTrip(boolean value) throws Exception {
        Config config = new Config();
        config.serverHost = "loja";
        config.serverHostId = 1;
        config.remoteUrl = "loja.ddns.net";
        for (Field f : Config.class.getFields()) {
            if (f.getType() == boolean.class && !Modifier.isStatic(f.getModifiers())) {
                f.setBoolean(config, value);
            }
        }
        // Reading into a new Config makes every checked value come from the XML, not from the
        // object that wrote it.
        Config read = new Config();
        read.parseXml(config.toXml());
        return read;
    }

    @Test
    public void toXmlThenParseXmlKeepsEveryFlag() throws Exception {
        // Both true and false are tried, so a flag that always reads back as one fixed default
        // fails in one of the two passes.
        for (boolean value : new boolean[] {true, false}) {
            Config read = roundTrip(value);
            for (Field f : Config.class.getFields()) {
                if (f.getType() == boolean.class && !UNTAGGED.contains(f.getName())) {
                    assertEquals(f.getName(), value, f.getBoolean(read));
                }
            }
            assertEquals("loja.ddns.net", read.remoteUrl);
            assertEquals(1, read.serverHostId);
        }
    }

    @Test
    public void textWithXmlMarksRoundTrips() {
        Config config = new Config();
        config.remoteUrl = "loja.ddns.net";
        // The ampersand and angle brackets must be escaped by toXml and restored by parseXml for
        // this text to come back unchanged.
        config.company = "PAES & DOCES <MATRIZ>";
        config.blockFlex = true;
        Config read = new Config();
        read.parseXml(config.toXml());
        assertEquals("PAES & DOCES <MATRIZ>", read.company);
        assertEquals(true, read.blockFlex);
    }

    @Test
    public void settingsWithoutADynamicHostLoad() {
        Config noRemote = new Config();
        // Settings holding only the seller's name must still load into seller.name.
        noRemote.parseXml("<Configuracao><nome>JOAO</nome></Configuracao>");
        assertEquals("JOAO", noRemote.seller.name);
        Config plainRemote = new Config();
        plainRemote.parseXml("<Configuracao><urlRemoto>http://10.0.0.5</urlRemoto></Configuracao>");
        assertEquals(-1, plainRemote.serverHostId);
    }
}
