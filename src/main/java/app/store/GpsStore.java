/*
 * Keeps the SQLiteDatabase handle returned by the inherited getDatabase for this repository.
 */
package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.repository.AppRepository;

public final class GpsStore extends AppRepository {

	public final SQLiteDatabase database;

	public GpsStore(Context gpsMonitoramento) {
		super(gpsMonitoramento);
		this.database = getDatabase();
	}

}
