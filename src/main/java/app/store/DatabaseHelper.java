/*
 * Builds and upgrades the app's SQLite database from SQL statements kept in string-array
 * resources, passing version 93 to SQLiteOpenHelper. The helper calls onCreate when no database
 * file exists and onUpgrade when the stored version is lower. Both run their arrays one entry at a
 * time through execSQL, so each entry must hold a single statement.
 */
package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tortador.ismobile.R;

final public class DatabaseHelper extends SQLiteOpenHelper {

    public final Context mContext;

    public DatabaseHelper(Context context, String name) {
        // Raising 93 makes SQLiteOpenHelper call onUpgrade the next time a database stored with a
        // lower version is opened.
        super(context, name, null, 93);
        mContext = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {

        final String[] schema = mContext.getResources().getStringArray(R.array.db_create);

        for (String instruction : schema) {
            db.execSQL(instruction);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String[] schema;
        int count;

        // Every update script is applied regardless of the versions; failures are ignored.
        try {
            // Inside each try, a statement that throws skips the rest of that array, while the
            // next array still runs.
            schema = mContext.getResources().getStringArray(R.array.db_update_90);

            for (String instruction : schema) {
                db.execSQL(instruction);
            }
        } catch (Exception exception) {
        }

        try {
            schema = mContext.getResources().getStringArray(R.array.db_update_91);

            for (String instruction : schema) {
                db.execSQL(instruction);
            }
        } catch (Exception exception) {
        }

        try {
            schema = mContext.getResources().getStringArray(R.array.db_update_92);
            for (count = 0; count < schema.length; count++) {
                db.execSQL(schema[count]);
            }
        } catch (Exception exception) {
        }


    }
}
