package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import tortador.ismobile.modelo.GpsMonitoramento;

import java.util.ArrayList;

import app.repository.AppRepository;

/**
 * Holds only the repository database, which construction opens through the superclass.
 */
public final class Cart extends AppRepository {

	public final SQLiteDatabase database;

	public Cart(Context gpsMonitoramento) {
		super(gpsMonitoramento);
		this.database = getDatabase();
		new ArrayList();
	}

}
