/*
 * Shows a PDF in a PDFView, taken either from a file path in the "parametros" extra or from raw
 * bytes in the "bytes" extra. A non-empty path always wins over the bytes. Before loading, it asks
 * for file access and storage permissions through AppUtils. The options menu has show, share and
 * exit items. Show and share behave the same: with a path they call AppUtils.sharePdf, otherwise
 * they hand the bytes to AppUtils.savePdfToAppDir.
 */
package tortador.ismobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import app.sales.AppUtils;

public class ActPdfView extends Activity {

    public PDFView pdfView;
    public Intent intent;

    /**
     * Starts as an empty string rather than null, so an absent extra leaves it empty and the byte
     * branch is taken.
     */
    public String params = "";
    public byte[] pdfBytes = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf_view);

        intent = getIntent();
        String extraParams = (String)intent.getSerializableExtra("parametros");
        // The extra is appended only when present, because concatenating a null String would store
        // the text "null" as the path.
        if (extraParams != null)
            params += extraParams;
        pdfBytes = (byte[])intent.getSerializableExtra("bytes");
        pdfView = findViewById(R.id.pdf_view);

        AppUtils.requestAllFilesAccess(this);
        AppUtils.requestStoragePermissions(this);

        if ((params != null) && !params.isEmpty()) {

            File pdfFile = new File(params);

            // A path that names no existing file leaves the view blank; the bytes extra is not
            // tried as a fallback.
            if (!pdfFile.exists()) {
                return;
            }

            PDFView.Configurator configurator = pdfView.fromFile(pdfFile);
            configurator.enableSwipe(true);
            configurator.swipeHorizontal(true);
            configurator.enableDoubletap(true);
            configurator.defaultPage(0);
            configurator.enableAnnotationRendering(true);
            configurator.password(null);
            configurator.load();


        } else {
            // Neither a path nor bytes was supplied, so nothing is loaded and the screen stays
            // empty.
            if (pdfBytes == null) {
                return;
            }

            PDFView.Configurator configurator = pdfView.fromBytes(pdfBytes);
            configurator.enableSwipe(true);
            configurator.swipeHorizontal(true);
            configurator.enableDoubletap(true);
            configurator.defaultPage(0);
            configurator.enableAnnotationRendering(true);
            configurator.password(null);
            configurator.load();


        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_compartilhar, menu);
        getMenuInflater().inflate(R.menu.action_exibir, menu);
        getMenuInflater().inflate(R.menu.action_sair, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Show and share run identical code, choosing between path and bytes the same way
            // onCreate does.
            case R.id.act_exibir:
                if ((params != null) && !params.isEmpty())
                    AppUtils.sharePdf(this, params);
                else
                    AppUtils.savePdfToAppDir(this, pdfBytes);
                return true;
            case R.id.act_compartilhar:
                if ((params != null) && !params.isEmpty())
                    AppUtils.sharePdf(this, params);
                else
                    AppUtils.savePdfToAppDir(this, pdfBytes);
                return true;
            case R.id.act_sair:
                // Exit is handled by the check below, after the switch, so it finishes the
                // activity instead of reaching super.
                break;
            default:
                break;
        }

        if (item.getItemId() == R.id.act_sair) {
            finish();
            return true;
        }

        // Items not handled above go to the default Activity handling.
        return super.onOptionsItemSelected(item);
    }
}
