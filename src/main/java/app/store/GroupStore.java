/*
 * Mirrors the grupo table. save replaces its rows from a list of Item2, load reads all rows into
 * groups ordered by nome, and refresh reads only rows with a non-zero meta or valor into
 * activeGroups. Both lists are reused and are cleared at the start of each read.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.repository.AppRepository;
import app.sales.Item2;

public final class GroupStore extends AppRepository {

	public final SQLiteDatabase database;

	public ArrayList<Object> groups;

	public ArrayList<Object> activeGroups;

	/**
	 * Last Item2 written by save; it keeps pointing at that item afterwards.
	 */
	public Item2 current;

	public GroupStore(Context context) {
		super(context);
		this.database = getDatabase();
		this.groups = new ArrayList<>();
		this.activeGroups = new ArrayList<>();
	}

	public final void save(int expected, ArrayList items) {
		// Writes only a non-empty list whose size matches expected, or any non-empty list when
		// expected is 0; for example, expected 5 with 4 items changes nothing.
		if (expected > 0 && items.size() > 0 && items.size() == expected || expected == 0 && items.size() > 0) {
			SQLiteDatabase database = this.database;
			if (items.size() > 0) {
				// Existing rows are removed before the inserts, so the table is replaced rather
				// than merged.
				database.delete("grupo", null, null);
			}
			// One ContentValues object is reused, and each put overwrites the same seven keys for
			// every row.
			ContentValues contentValues = new ContentValues();
			for (int i = 0; i < items.size(); i++) {
				current = (Item2) items.get(i);
				contentValues.put("codigo", current.id);
				contentValues.put("nome", current.label);
				contentValues.put("codigo_grupo_tabela", current.rows);
				contentValues.put("meta", current.scaleX);
				contentValues.put("valor", current.scaleY);
				contentValues.put("meta_pos_cliente", current.flags);
				contentValues.put("pos_cliente", current.depth);
				database.insert("grupo", null, contentValues);
			}
		}
	}

	public final void load() {
		this.groups.clear();
		// The single comma-joined string serves as the whole column list, and the getter indices
		// follow its order.
		Cursor query = this.database.query("grupo", new String[]{"codigo, nome, codigo_grupo_tabela, meta, valor, meta_pos_cliente, pos_cliente"}, null, null, null, null, "nome");
		try {
			while (query.moveToNext()) {
				Item2 item2 = new Item2();
				item2.id = query.getInt(0);
				item2.label = query.getString(1);
				item2.rows = query.getInt(2);
				item2.scaleX = query.getDouble(3);
				item2.scaleY = query.getDouble(4);
				item2.flags = query.getInt(5);
				item2.depth = query.getInt(6);
				this.groups.add(item2);
			}
		} finally {
			query.close();
		}
	}

	public final void refresh() {
		this.activeGroups.clear();
		Cursor query = this.database.query("grupo", new String[]{"codigo, nome, codigo_grupo_tabela, meta, valor, meta_pos_cliente, pos_cliente"}, "meta <> 0 OR valor <> 0", null, null, null, "nome");
		try {
			while (query.moveToNext()) {
				Item2 item2 = new Item2();
				item2.id = query.getInt(0);
				item2.label = query.getString(1);
				item2.rows = query.getInt(2);
				item2.scaleX = query.getDouble(3);
				item2.scaleY = query.getDouble(4);
				item2.flags = query.getInt(5);
				item2.depth = query.getInt(6);
				this.activeGroups.add(item2);
			}
			// Appends a blank Item2 after the matches, so activeGroups is never empty after
			// refresh.
			this.activeGroups.add(new Item2());
		} finally {
			query.close();
		}
	}

}
