/*
 * Opens a writable SQLite database through DatabaseHelper when constructed: ismobile2 when the
 * Session singleton is in demo mode, ismobile otherwise; helper and db stay public for callers.
 */
package app.sales;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.store.DatabaseHelper;

import java.io.Serializable;

public class DatabaseManager implements Serializable {
    public DatabaseHelper helper;
    public SQLiteDatabase db;

    public DatabaseManager(Context context) {
        Log.i("DATA_BASE", String.valueOf(Session.getInstance().demo));
        if (this.helper == null) {
            this.helper = Session.getInstance().demo ? new DatabaseHelper(context, "ismobile2") : new DatabaseHelper(context, "ismobile");
            this.db = this.helper.getWritableDatabase();
            Log.i("DATA_BASE", "CONSTRUCTOR db " + this.db.toString());
        }
    }
}
