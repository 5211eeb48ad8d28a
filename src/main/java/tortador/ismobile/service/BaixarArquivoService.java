/*
 * Runs a DownloadWorker on a new thread for each start command and, on destroy, asks it to stop by
 * clearing its running flag.
 */
package tortador.ismobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import download.DownloadWorker;

public class BaixarArquivoService extends Service {

    public DownloadWorker worker;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        worker = new DownloadWorker();
        Log.i("App", "Iniciando a Thread");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        worker.running = false;
    }

    @Override
    public final int onStartCommand(Intent i, int flags, int idStart) {
        // Every thread started here runs the single worker created in onCreate.
        Thread thread = new Thread(worker);
        thread.start();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
