/*
 * Runs one configuration update per started intent on the IntentService worker thread, and does
 * nothing when AppUtils reports no network.
 */
package tortador.ismobile.service;

import android.app.IntentService;
import android.content.Intent;

import app.sales.AppUtils;
import app.sales.FtpUpdater;

public class BaixarArquivoIntentService extends IntentService {

    public BaixarArquivoIntentService() {
        // The name given here labels the worker thread.
        super("BaixarArquivo");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        if (AppUtils.isNetworkAvailable(this.getApplicationContext())) {
            FtpUpdater updater = new FtpUpdater();
            updater.updateConfig(this.getApplicationContext());
        }
    }
}
