/*
 * Application subclass that stores itself in the static instance field at startup, so other code
 * can reach the single application object.
 */
package tortador.ismobile.controller;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class CatalogoController extends Application {
    public RequestQueue requestQueue;
    public ImageLoader imageLoader;
    public static CatalogoController instance;

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
    }
}
