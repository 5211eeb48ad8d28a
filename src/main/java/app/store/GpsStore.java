package app.store;

import android.database.sqlite.SQLiteDatabase;

import tortador.ismobile.modelo.GpsMonitoramento;

import java.util.ArrayList;

import app.data.AppRepository;

/**
 * Holds only the repository database, which construction opens through the superclass.
 */
public final class GpsStore extends AppRepository {

	public final SQLiteDatabase database;

	public GpsStore(GpsMonitoramento gpsMonitoramento) {
		super(gpsMonitoramento);
		this.database = getDatabase();
		new ArrayList();
	}

}
