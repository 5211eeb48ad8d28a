package tortador.ismobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Starts an external scanner through the SCAN intent action and shows an error toast for
 * unacceptable results.
 */
public class ActLerCodigoBarra extends Activity {
	private final static int REQUEST_CODE = 49374;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ler_codigo_barra);

        SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview_view);
        TextView status = (TextView) findViewById(R.id.capture_status_view);
       
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        startActivityForResult(intent, 0);


    }

	/**
	 * The suppression covers the toast duration 5, which is neither Toast.LENGTH_SHORT nor
	 * Toast.LENGTH_LONG.
	 */
	@SuppressLint("WrongConstant")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       
        if (requestCode == REQUEST_CODE) {
 
        	int integratorRequestCode = d4.a_2.a;
        	d4.b_2 scanResult = null;
        	// read the scanner's result extras
        	if (requestCode == REQUEST_CODE) {
        		if (resultCode == RESULT_OK) {
        			String contents = data.getStringExtra("SCAN_RESULT");
        			String formatName = data.getStringExtra("SCAN_RESULT_FORMAT");
        			byte[] rawBytes = data.getByteArrayExtra("SCAN_RESULT_BYTES");
        			int orientationExtra = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
        			// Integer.MIN_VALUE is the default when the extra is absent, so here it means
        			// "no orientation" and becomes null.
        			Integer orientation = orientationExtra == Integer.MIN_VALUE ? null : Integer.valueOf(orientationExtra);
        			String errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
        			String imagePath = data.getStringExtra("SCAN_RESULT_IMAGE_PATH");
        			scanResult = new d4.b_2(contents, formatName, rawBytes, orientation, errorCorrectionLevel, imagePath, data);
        		} else {
        			// A cancelled or failed scan still produces a result object, with every field
        			// null except the intent.
        			scanResult = new d4.b_2(null, null, null, null, null, null, data);
        		}
        	}
        
           // The toast appears unless a is non-null and the text of b is exactly "EAN_13".
           if (scanResult.a == null || !scanResult.b.toString().contentEquals("EAN_13")) {
             Toast.makeText(getBaseContext(), "C\u00c3\u00b3digo inv\u00c3\u00a1lido ou inexistente.", 5).show();
           }
        }
       }
}
