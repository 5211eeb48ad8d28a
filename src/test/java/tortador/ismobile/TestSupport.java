package tortador.ismobile;

import android.app.Application;

import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;

import app.repository.AppRepository;
import app.sales.Config;
import stub.server.SalesServer;

/** Shared by the tests: the stand-in sales server in process, and settings that point at it. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in sales web service on a free port of 127.0.0.1 with the data in stubs/. */
    public static SalesServer startServer() throws Exception {
        return SalesServer.start(0, Paths.get("stubs/server/data"));
    }

    /** Writes the primary settings file (configuracao.xml) for seller 1, on the local connection to the server. */
    public static Config saveSettings(SalesServer server) throws Exception {
        Config config = new Config();
        config.connectionType = 0;
        config.localUrl = "http://127.0.0.1";
        config.port = server == null ? ":8080" : ":" + server.port();
        config.seller.code = 1;
        config.seller.name = "JOAO VENDEDOR";
        AppRepository.configStore(app()).save(config, true);
        AppRepository.getInstance(app()).setMatriz(true);
        return AppRepository.getInstance(app()).loadConfigMatriz();
    }
}
