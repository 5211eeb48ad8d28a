/*
 * Starts an external ZXing scan activity as soon as it is created and checks the result when it
 * comes back. Only an answer to its own request code is parsed, and only an empty or non-EAN-13
 * scan produces visible feedback; a valid scan is accepted silently.
 */
package tortador.ismobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ActLerCodigoBarra extends Activity {
	/**
	 * IntentIntegrator.parseActivityResult recognises only this request code, so the launch must
	 * use the same value.
	 */
	private final static int REQUEST_CODE = IntentIntegrator.REQUEST_CODE;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ler_codigo_barra);

        SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview_view);
        TextView status = (TextView) findViewById(R.id.capture_status_view);
       
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        startActivityForResult(intent, REQUEST_CODE);


    }

	@SuppressLint("WrongConstant")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       
        if (requestCode == REQUEST_CODE) {
 
        	IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        
           // The toast appears unless the contents are non-null and the format is exactly "EAN_13".
           if (scanResult.getContents() == null || !scanResult.getFormatName().toString().contentEquals("EAN_13")) {
             // Duration 5 is not one of Toast's named LENGTH constants, which is why WrongConstant
             // is suppressed on this method.
             Toast.makeText(getBaseContext(), "C\u00f3digo inv\u00e1lido ou inexistente.", 5).show();
           }
        }
       }
}
