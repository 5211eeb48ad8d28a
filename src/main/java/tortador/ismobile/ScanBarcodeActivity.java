/*
 * Scans a barcode with the camera and returns its text to the caller as the "BARCODE_RESULT" extra
 * with RESULT_OK, then closes. Only QR, Code 128 and EAN-13 are decoded. Camera permission is
 * asked for first, and a grant recreates the activity so that onCreate sets up the scanner.
 * onResume and onPause start and stop the camera view only when the scanner exists.
 */
package tortador.ismobile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.ArrayList;
import java.util.List;

public class ScanBarcodeActivity extends AppCompatActivity {

    /**
     * Null while camera permission is missing, which is why the lifecycle methods check it.
     */
    public CompoundBarcodeView barcodeScanner;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Without camera permission this only requests it with code 100. No layout is set and
        // barcodeScanner stays null until onRequestPermissionsResult builds the screen again.
        super.onCreate(savedInstanceState);

        // check camera permission
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // request camera permission
            ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.CAMERA}, 100);
        } else {
            setContentView(R.layout.activity_scan_barcode);

            barcodeScanner = findViewById(R.id.barcode_scanner);

            // Limiting the decoder to these three formats means other symbologies are never
            // reported.
            ArrayList<BarcodeFormat> formats = new ArrayList<>();
            formats.add(BarcodeFormat.QR_CODE);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.EAN_13);

            // The decoder factory must be in place before decodeContinuous starts decoding.
            barcodeScanner.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));

            BarcodeCallback callback = new BarcodeCallback() {

                @Override
                public void barcodeResult(BarcodeResult result) {
                    // Decoding is continuous, but the first result ends the activity, so only one
                    // code is returned.
                    Intent intent = new Intent();
                    intent.putExtra("BARCODE_RESULT", result.getText());
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void possibleResultPoints(List<ResultPoint> resultPoints) {

                }
            };

            // start decoding with the callback wrapped by the decorated view
            barcodeScanner.decodeContinuous(callback);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If permission is denied, the activity stays without a layout or result. Backing out then
        // gives the caller the default RESULT_CANCELED.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the camera is allowed, the screen is built again, now with the scanner.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            recreate();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (barcodeScanner != null) {
            barcodeScanner.getBarcodeView().resume();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pausing stops the camera preview and decoding while the activity is not in the
        // foreground.
        if (barcodeScanner != null) {
            barcodeScanner.getBarcodeView().pause();
        }
    }
}
