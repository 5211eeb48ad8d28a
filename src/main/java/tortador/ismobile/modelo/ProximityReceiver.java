/*
 * Receives the proximity alert broadcast set up by GpsMonitoramento and only logs its arrival,
 * tagged with the alert's action string.
 */
package tortador.ismobile.modelo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class ProximityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(GpsMonitoramento.proximityAction, "Proximity Intent received from Service");
    }
}
