package tortador.ismobile.controller;

import android.app.Application;

import com.android.volley.toolbox.b_2;

import core.Repository;

public class CatalogoController extends Application {
    public Repository repository;
    public b_2 requestHelper;
    public static CatalogoController instance;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Stores the Application in a static field so it can be reached without a Context; it
        // stays null until onCreate runs.
        instance = this;
    }
}
