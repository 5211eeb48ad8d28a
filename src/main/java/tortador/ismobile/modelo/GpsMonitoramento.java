/*
 * Background service that records device positions into the gps table and sets proximity alerts on
 * request. onCreate asks the LocationManager for updates from the best fine-accuracy provider and
 * from GPS, both feeding one GpsLocationListener, and starts a timer that runs TickTask every 50
 * seconds; onDestroy cancels the timer and removes the listener. Each fix is written through the
 * shared AppRepository.gpsStore. onStartCommand reads a target point from the intent extras,
 * replaces any earlier alert with a new one and registers a ProximityReceiver for the alert's
 * broadcast action.
 */
package tortador.ismobile.modelo;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import app.repository.AppRepository;

import java.util.Timer;

import app.listener.ConfigFactory;

import app.sales.TickTask;

import app.store.GpsStore;

public class GpsMonitoramento extends Service {
    /**
     * Used both for the alert's PendingIntent and for the receiver's IntentFilter, so the
     * broadcast and the filter always match; it is built by ConfigFactory.build from this class's
     * name and a suffix.
     */
    public static final String proximityAction = ConfigFactory.build(GpsMonitoramento.class.getName(), ".PROXIMITY_INTENT");

    /**
     * Returned from onBind; LocalBinder declares no members, so a bound client gets only the
     * binder itself.
     */
    public final LocalBinder binder = new LocalBinder();
    public final Timer timer = new Timer();
    public LocationManager locationManager;
    public Criteria criteria;
    public GpsLocationListener locationListener;
    public String bestProvider;
    /**
     * Kept so the next onStartCommand can remove the previous alert before adding a new one; null
     * until the first alert is set.
     */
    public PendingIntent proximityIntent = null;

    public final class LocalBinder extends Binder {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.d("tortador.ismobile.modelo.GpsMonitoramento", "The LocalizationService is starting...");
        this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        this.criteria = new Criteria();
        this.criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // The second argument true limits the choice to providers that are currently enabled.
        this.bestProvider = this.locationManager.getBestProvider(this.criteria, true);
        Log.d("tortador.ismobile.modelo.GpsMonitoramento", "Best current localization provider : " + this.bestProvider);

        locationListener = new GpsLocationListener();
        // A minimum time and distance of zero ask for every update the provider delivers.
        this.locationManager.requestLocationUpdates(this.bestProvider, 0, 0, this.locationListener);

        this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this.locationListener);

        // TickTask runs first with no delay and then every 50,000 ms on the Timer's own background
        // thread.
        this.timer.scheduleAtFixedRate(new TickTask(), 0, 50000L);
        Log.d(this.getClass().getSimpleName(), "Timer started.");

        Log.d("tortador.ismobile.modelo.GpsMonitoramento", "The LocalizationService has been started");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling stops further TickTask runs; removeUpdates unregisters the listener from
        // every provider it was requested on in onCreate.
        timer.cancel();
        this.locationManager.removeUpdates(this.locationListener);
        Log.d("tortador.ismobile.modelo.GpsMonitoramento", "The LocalizationService has be destroyed");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system gets a null intent.
        Bundle paramsExtra = intent == null ? null : intent.getExtras();

        // realiza checagem a fim de verificar se o extra é nulo
        if(paramsExtra != null) {
            // Both keys must be present; otherwise the request is only logged and the current
            // alert stays as it is.
            if (paramsExtra.containsKey("point_latitude") && paramsExtra.containsKey("point_longitude")) {
                double latitude = paramsExtra.getDouble("point_latitude");
                double longitude = paramsExtra.getDouble("point_longitude");

                // Removing the earlier alert first means only one point is watched at a time.
                if (proximityIntent != null) {
                    locationManager.removeProximityAlert(proximityIntent);
                }

                Intent intentToFire = new Intent(proximityAction);
                // Only this app's receiver gets it; a mutable PendingIntent (which the location
                // service needs, to add KEY_PROXIMITY_ENTERING) must name its package from API 34.
                intentToFire.setPackage(getPackageName());
                // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for
                // the same broadcast before this one is created.
                proximityIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intentToFire, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                // Radius is 100 metres and expiration is 1000 * 60 * 10 = 600,000 ms, so the alert
                // lapses after ten minutes.
                locationManager.addProximityAlert(latitude, longitude, 100, (1000 * 60 * 10), proximityIntent);
                Log.d("setProximityAlert", "An alert has been set for :" + latitude + "," + longitude);
                // A new ProximityReceiver is registered on each call that carries both
                // coordinates.
                BroadcastReceiver receiverProximity = new ProximityReceiver();
                // From Android 13 a runtime receiver must say whether other apps may reach it; the
                // alert comes through this app's own PendingIntent.
                if (Build.VERSION.SDK_INT >= 33)
                    registerReceiver(receiverProximity, new IntentFilter(proximityAction), Context.RECEIVER_NOT_EXPORTED);
                else
                    registerReceiver(receiverProximity, new IntentFilter(proximityAction));
            } else {
                Log.d("tortador.ismobile.modelo.GpsMonitoramento", "Missing Arguments");
            }
        }

        // The restart mode comes from the default Service implementation.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Shared by both registrations in onCreate; because those requests are made on the main thread
     * without a Looper, the callbacks arrive on the main thread.
     */
    public final class GpsLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            Log.d("tortador.ismobile.modelo.GpsMonitoramento", "New location : " + location);
            if (location != null) {
                Context context = GpsMonitoramento.this;

                String position = "(" + location.getLatitude() + ", " + location.getLongitude() + ")";
                Log.d("tortador.ismobile.modelo.GpsMonitoramento", "New user position : " + position);

                // The GpsStore is created on the first fix if none exists yet.
                if(AppRepository.gpsStore == null) {
                    AppRepository.gpsStore = new GpsStore(context);
                }

                GpsStore gpsStore = AppRepository.gpsStore;

                // grava a posição na tabela gps; falhas apenas são registradas no log
                try {
                    ContentValues values = new ContentValues();
                    // Coordinates are stored as the text from String.valueOf, so a latitude of
                    // -23.5 is saved as "-23.5".
                    values.put("latitude", String.valueOf(location.getLatitude()));
                    values.put("longitude", String.valueOf(location.getLongitude()));
                    gpsStore.database.insert("gps", null, values);
                } catch (Exception e) {
                    Log.e("Inserindo posicao GPS", e.toString());
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("tortador.ismobile.modelo.GpsMonitoramento", "The GPS provider has been disabled");

            // Each provider change recomputes bestProvider, but the updates requested in onCreate
            // stay on the providers chosen there.
            bestProvider = locationManager.getBestProvider(criteria, true);
            Log.d("tortador.ismobile.modelo.GpsMonitoramento", "Best current localization provider : " + bestProvider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("tortador.ismobile.modelo.GpsMonitoramento", "The GPS provider has been enabled");

            // Same recomputation as on disable, run when any provider is switched on.
            bestProvider = locationManager.getBestProvider(criteria, true);
            Log.d("tortador.ismobile.modelo.GpsMonitoramento", "Best current localization provider : " + bestProvider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d("tortador.ismobile.modelo.GpsMonitoramento", "The GPS provider status has changed to " + status);

            // The status code is logged only; the provider choice is refreshed as in the other
            // callbacks.
            bestProvider = locationManager.getBestProvider(criteria, true);
            Log.d("tortador.ismobile.modelo.GpsMonitoramento", "Best current localization provider : " + bestProvider);
        }
    }
}
