/*
 * Shows an image passed in the intent as a byte array and opens the system share chooser for it
 * right away, and the menu can share it again or close the screen. shareImage reads the bitmap
 * back from the ImageView, inserts it into MediaStore images and sends the returned content URI
 * through an ACTION_SEND chooser. The image has to be set on the view before shareImage runs,
 * because the method reads the view's drawable as a BitmapDrawable.
 */
package tortador.ismobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import app.sales.AppUtils;

public class ActCompartilharImagem extends Activity {
    public ImageView imageView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_compartilhar_imagem);

        Intent intent = getIntent();
        // The extra "parametros" is expected to hold encoded image bytes that BitmapFactory can
        // decode.
        byte[] params = (byte[]) intent.getSerializableExtra("parametros");
        Log.i("VOLLEY",params.toString());

        imageView = findViewById(R.id.imagem);
        Bitmap bitmap = BitmapFactory.decodeByteArray(params, 0, params.length);
        imageView.setImageBitmap(bitmap);

        // Both permission requests run before the first shareImage call, because the MediaStore
        // insert there needs storage access.
        AppUtils.requestAllFilesAccess(this);
        AppUtils.requestStoragePermissions(this);

        shareImage();

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_compartilhar, menu);
        getMenuInflater().inflate(R.menu.action_sair, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.act_compartilhar:
                shareImage();
                return true;
            case R.id.act_sair:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void shareImage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        // The JPEG type matches the bitmap that MediaStore.Images.Media.insertImage stores.
        share.setType("image/jpeg");

        // Recupere o Bitmap da ImageView
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);


        // Salve o Bitmap no MediaStore
        String temp = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Relatório de pré-venda", null);
        // Without storage access nothing is stored, so there is nothing to share.
        if (temp == null) return;
        // insertImage returns the new image's content URI as a string, which becomes the
        // EXTRA_STREAM the receiving app reads.
        Uri screenshotUri = Uri.parse(temp);

        share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(share, "Compartilhar..."));
    }
}
