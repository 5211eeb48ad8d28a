/*
 * Checks in a seller at a customer's address by comparing the device's position with the geocoded
 * customer position. onCreate reads the address and order extras, fills the address field and
 * starts background geocoding. Tapping the check-in button runs getLocationListener, which
 * geocodes the address, starts GPS monitoring, reads the seller's fix through showMyLocation and
 * sets checkedIn from checkDistance. The seller's latitude and longitude are kept in the order's
 * totalDiscount and totalCommission fields, and each successful exit returns them as a Point2D
 * under "localizacao". checkedIn, shared with CheckinClickListener, decides whether leaving
 * returns that point or asks for confirmation or a password.
 */
package tortador.ismobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.io.IOException;
import java.util.List;

import app.sales.Address2;
import app.sales.AppUtils;
import app.sales.Order;
import app.sales.Point2D;

import app.repository.AppRepository;
import location.LocationHelper;
import tortador.ismobile.modelo.GpsMonitoramento;
import tortador.ismobile.service.location.LocationIntentService;

public class ActCheckin extends Activity {
    public EditText addressField;
    public TextView clientLocationView;
    public TextView myLocationView;
    public ImageButton finishButton;

    /**
     * Filled by lookupClientLocation; they stay 0.0 until a geocoding result with a nonzero
     * latitude is found, and checkDistance treats 0,0 as unknown.
     */
    public double clientLatitude, clientLongitude;
    /**
     * Filled by showMyLocation from LocationHelper; 0,0 here also means no fix, and checkDistance
     * then refuses the check-in.
     */
    public double myLatitude, myLongitude;

    public Intent intent;
    public Address2 address = null;
    public Order order = null;
    /**
     * Set only from checkDistance in getLocationListener; the finish button, the exit menu item
     * and CheckinClickListener read it to choose between returning the position and asking first.
     */
    public boolean checkedIn = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin);

        intent = getIntent();
        this.checkedIn=false;
        address=(Address2)intent.getSerializableExtra("endereco");
        order=(Order)intent.getSerializableExtra("pedido");
        // The no-sale visit screen sends no order; the position is still kept and returned.
        if (order == null) order = new Order();
        this.addressField = (EditText) findViewById(R.id.et_address);
        this.clientLocationView = (TextView) findViewById(R.id.tv_address_location);
        Button findButton = (Button) findViewById(R.id.btn_checkin);
        this.myLocationView = (TextView) findViewById(R.id.tv_minha_localizacao);
        this.finishButton = (ImageButton) findViewById(R.id.btn_finalizar);
        if(address!=null) {
            final String street = address.street;
            // number, neighborhood and zipCode must be non-null, since isEmpty is called on them;
            // empty parts are dropped with their separator, so street "Rua A", number "12", empty
            // neighborhood, city "Campinas", state "SP" and empty zip give "Rua A, 12, Campinas -
            // SP".
            final String number = address.number.isEmpty() ? "" : ", " + address.number;
            final String neighborhood = address.neighborhood.isEmpty() ? "" : ", " + address.neighborhood.trim();
            final String city = address.city.name;
            final String state = (String)address.city.unit.payload;
            final String zip_code = address.zipCode.isEmpty() ? "" : ", CEP " + address.zipCode;
            addressField.setText(street + number + neighborhood + ", " + city + " - " + state + zip_code);
            // Geocodes the customer's address in the background; the service posts "lat\nlon"
            // as MessageEvent 3 on the event bus.
            startService(new Intent(this, LocationIntentService.class).putExtra("address", addressField.getText().toString()));
        }
        new Geocoder(this);

        finishButton.setOnClickListener(new CheckinClickListener(this));
    }


    /**
     * Geocodes synchronously, asking for up to 3 matches, and takes the first whose latitude is
     * not 0.0. On IOException, an empty list or no usable match, the previous client coordinates
     * are kept and shown unchanged, which is 0,0 on the first try.
     */
    public final void lookupClientLocation(String locationAddress) {
        Geocoder geocoder = new Geocoder(this);
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocationName(locationAddress, 3); // get 3 results
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addressList != null) {
            for (int index = 0; index < addressList.size(); ++index) {
                Address result = addressList.get(index);

                if (result.getLatitude() != 0.0) {
                    clientLatitude = result.getLatitude();
                    clientLongitude = result.getLongitude();
                    break;
                }
            }
        }
        clientLocationView.setText("Localização do cliente: Lat.: " + clientLatitude + " - Lon.: " + clientLongitude);
    }
    /**
     * Takes LocationHelper's current fix and, if either coordinate is exactly 0, calls refresh
     * once and reads again; a second zero is kept as is and later makes checkDistance fail.
     */
    public final void showMyLocation()
    {
        LocationHelper aux=new LocationHelper(this);
        myLatitude  =aux.latitude;
        myLongitude=aux.longitude;
        if(myLatitude==0 || myLongitude==0)
        {
            aux.refresh();
            myLatitude =aux.latitude;
            myLongitude=aux.longitude;
        }
        // The order object only carries the position here; these two fields are what every exit
        // path copies into the returned Point2D.
        order.totalDiscount=myLatitude;
        order.totalCommission=myLongitude;

        myLocationView.setText("Minha localização: Lat.: " + myLatitude + " - Lon.: " + myLongitude);
    }

    /**
     * Returns false when the seller is at 0,0 or the customer is at 0,0, because each check uses
     * OR and fails only when both coordinates are zero. Otherwise it compares the straight-line
     * distance in meters with the configured check-in distance, or 500 when the configuration
     * can't be read.
     */
    public final boolean checkDistance() {
        Location mLoc=new Location("ponto A");
        mLoc.setLatitude(myLatitude);
        mLoc.setLongitude(myLongitude);
        if((myLatitude!=0) || (myLongitude!=0)) {
            Location cLoc=new Location("ponto B");
            cLoc.setLatitude(clientLatitude);
            cLoc.setLongitude(clientLongitude);
            if((clientLatitude!=0) || (clientLongitude!=0)) {
                int maxDistance=500;
                try {
                    AppRepository repository = AppRepository.getInstance(this);
                    maxDistance=repository.getConfig().checkinDistance;
                } catch (IOException e) {
                    // keeps the default distance
                }

                float distance=mLoc.distanceTo(cLoc);
                // When the geocoded point is too far, the address's own stored coordinates replace
                // it; each string is used only if it is longer than one character, so one of them
                // can be replaced while the other keeps the geocoded value.
                if(distance>maxDistance){
                    // the address may carry its own coordinates
                    String lat=address.latitude;
                    String lon=address.longitude;
                    if(lat!=null && lon!=null) {
                        if(!lat.isEmpty() && lat.length()>1) {cLoc.setLatitude(Double.parseDouble(address.latitude));}
                        if(!lon.isEmpty() && lon.length()>1) {cLoc.setLongitude(Double.parseDouble(address.longitude));}
                        distance = mLoc.distanceTo(cLoc);
                    }
                }
                String prf="m";
                float shownDistance=distance;
                // Only the logged text is scaled: 1500 m logs "1.500km", while 320 m logs
                // "320.000m".
                if(distance>1000){ shownDistance=distance/1000; prf="km"; }
                String lg=String.format("%4.3f%s",shownDistance,prf);
                Log.i("LOG","A Distancia é = "+ lg+"(Refencia de 500 ou a configurada)");
                // The decision uses the raw distance in meters, not the scaled value that is
                // logged.
                return distance<=maxDistance;
            }else
                return false;
        }
        else {
            return false;
        }
    }
    /**
     * Handles clicks from the layout and reacts only to btn_checkin. The permission request does
     * not wait for an answer, so this same pass keeps going, and the GPS service starts only if
     * permission was already granted. The order matters: the customer is geocoded before the GPS
     * service gets its target, and the seller's fix is read before checkDistance uses both. Any
     * exception ends the pass with a toast showing it.
     */
    public void getLocationListener(View v)
    {
        try {
            final String checkkinAddress = addressField.getText().toString();
            if (v.getId() == R.id.btn_checkin) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);

                final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                lookupClientLocation(addressField.getText().toString());
                // GpsMonitoramento records the seller's fixes in the gps table and, with the
                // customer's position, sets the 100 m proximity alert that ProximityReceiver gets.
                Intent gps = new Intent(this, GpsMonitoramento.class);
                // The target extras are sent only when geocoding found a point, so the service is
                // never given 0,0 as the customer position.
                if (clientLatitude != 0 || clientLongitude != 0)
                    gps.putExtra("point_latitude", clientLatitude).putExtra("point_longitude", clientLongitude);
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    startService(gps);
                showMyLocation();
                checkedIn=checkDistance();
                // On success the result is set to RESULT_OK with the position, but the activity
                // stays open until the finish button or the exit menu item closes it.
                if (checkedIn) {
                    finishButton.setBackgroundResource(R.drawable.icon_sucesso_500);
                    AppUtils.showLongToast(this, "Checkin realizado com sucesso!");
                    Intent returnIntent = new Intent();
                    Point2D location = new Point2D();
                    location.valueX = order.totalDiscount;
                    location.valueY = order.totalCommission;
                    returnIntent.putExtra("localizacao", location);
                    setResult(RESULT_OK, returnIntent);
                }
                else
                {
                    finishButton.setBackgroundResource(R.drawable.icon_falhou_500);
                    // The configuration is read again only to show the limit; if it can't be read,
                    // the message falls back to the same 500 used by checkDistance.
                    try {
                        AppRepository repository = AppRepository.getInstance(this);
                        AppUtils.showLongToast(this, "Usuário muito distante do ponto de enteresse! (Max " + repository.getConfig().checkinDistance + ")");
                    } catch (IOException e) {
                        AppUtils.showLongToast(this, "Usuário muito distante do ponto de enteresse! (Max 500mt)");

                    }
                    setResult(RESULT_CANCELED);
                }
            }
        }catch(Exception ex)
        {
            AppUtils.showLongToast(this,ex.toString());
        }

    }

    @Override
    public final void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.atencao));
        builder.setMessage(getString(R.string.msg_cancelar_checkin)).setCancelable(false).setPositiveButton(getString(R.string.sim),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            setResult(RESULT_CANCELED);
                            ActCheckin.this.finish();
                        }
                    }).setNegativeButton(getString(R.string.nao), new BackCancelListener());
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_sair, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.act_sair:
                // Before check-in the exit item asks for confirmation like Back; after check-in it
                // returns the stored position with RESULT_OK without asking.
                if(!checkedIn) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.atencao));
                    builder.setMessage(getString(R.string.msg_cancelar_checkin)).setCancelable(false).setPositiveButton(getString(R.string.sim),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        setResult(RESULT_CANCELED);
                                        ActCheckin.this.finish();
                                    }
                                }).setNegativeButton(getString(R.string.nao),new OptionsCancelListener());
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else{
                    Intent returnIntent = new Intent();
                    Point2D location=new Point2D();
                    location.valueX = order.totalDiscount;
                    location.valueY = order.totalCommission;
                    returnIntent.putExtra("localizacao",location);
                    setResult(RESULT_OK, returnIntent);
                    ActCheckin.this.finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
