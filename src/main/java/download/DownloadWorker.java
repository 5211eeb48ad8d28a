package download;

import android.content.Context;
import android.util.Log;

import app.sales.AppUtils;
import app.sales.FtpUpdater;

import tortador.ismobile.controller.CatalogoController;

/**
 * BaixarArquivoService's worker: while running, repeats the FTP config update that
 * BaixarArquivoIntentService does once (UpdateConfigAndroid.xml into the cache directory, the local
 * configuracao.xml up to the server), then waits INTERVAL. It has no Context of its own and uses
 * the Application's static instance.
 */
public final class DownloadWorker implements Runnable {
    /** Time between two updates: one hour. */
    public static final long INTERVAL = 60L * 60L * 1000L;

    /** Cleared by BaixarArquivoService.onDestroy; the loop ends after its current wait. */
    public volatile boolean running = true;

    /** True while a thread runs the loop. */
    private boolean active = false;

    /**
     * Every start command hands this worker to a new thread; a thread that finds the loop already
     * running leaves at once.
     */
    @Override
    public final void run() {
        synchronized (this) {
            if (active) return;
            active = true;
        }
        try {
            while (running) {
                Context context = CatalogoController.instance;
                if (context != null && AppUtils.isNetworkAvailable(context)) {
                    FtpUpdater updater = new FtpUpdater();
                    updater.updateConfig(context);
                    Log.i("DownloadWorker", "Arquivo de atualizacao verificado");
                }
                try {
                    Thread.sleep(INTERVAL);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } finally {
            synchronized (this) {
                active = false;
            }
        }
    }
}
