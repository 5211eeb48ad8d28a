/*
 * Geocodes on a worker thread in either direction and posts the outcome on the EventBus as a
 * MessageEvent built with 3. With type 2 or no address extra it turns the location extra into a
 * comma-joined address; otherwise it turns the address text into latitude and longitude on two
 * lines. An I/O or argument failure leaves an error message as the response, and an empty string
 * is posted when no match is found.
 */
package tortador.ismobile.service.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.greenrobot.eventbus.EventBus;

import event.MessageEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationIntentService extends IntentService {

    public LocationIntentService() {
        super("worker_thread");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        Location location = intent.getParcelableExtra("location");
        // type defaults to 1 when absent; any value other than 2 means a forward lookup whenever
        // an address is given.
        int type = intent.getIntExtra("type", 1);
        String address = intent.getStringExtra("address");
        String response = "";
        List<Address> results = new ArrayList<>();
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        try {
            // A maxResults of 1 limits each lookup to at most one match, which is why only index 0
            // is read below.
            results = (type == 2 || address == null) ?
                    geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1) :
                    geocoder.getFromLocationName(address, 1);
        } catch (IOException e) {
            e.printStackTrace();
            response = "Problema de rede";
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
            response = "Argumentos ilegais";
        }

        // After an exception results is still the empty list, so the error message set in the
        // catch is what gets posted.
        if(results != null && results.size() > 0) {
            Address a = results.get(0);

            if(type == 2 || address == null) {
                int maxIdx = a.getMaxAddressLineIndex();

                String structure = "";

                // getMaxAddressLineIndex devolve o último índice, não a quantidade de linhas
                for(int i = 0; i <= maxIdx; i++) {
                    // The separator is skipped after the last line, so maxIdx 1 with lines L0 and
                    // L1 gives "L0, L1"; with maxIdx -1 the loop never runs and the response is
                    // empty.
                    structure += a.getAddressLine(i) + ((i < maxIdx) ? ", " : "");
                }
                response = structure;
            } else {
                // Forward results send latitude and longitude as text separated by a newline.
                response = a.getLatitude() + "\n" + a.getLongitude();
            }
        }

        MessageEvent source = new MessageEvent(3);
        source.value = response;

        EventBus.getDefault().post(source);
    }
}
