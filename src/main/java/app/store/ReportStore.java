/*
 * Persists lists for several SQLite tables and reads them back into one shared items list. For
 * kind 1, save and load use the mensagem table of Account records; for any other kind they use
 * subgrupo with RecordItem records. savePerformance writes Performance records to desempenho
 * whatever the kind, and loadSubgroups fills items with the subgroups used by one group's
 * products. Each read clears items first, so callers see only the latest load.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;

import app.repository.AppRepository;
import app.sales.Account;
import app.sales.AppUtils;
import app.sales.Item2;
import app.sales.Performance;
import app.sales.RecordItem;

public final class ReportStore extends AppRepository {

	public final SQLiteDatabase database;

	// 1 selects the message table, any other value the subgroup table
	public final int kind;

	public ArrayList items;

	/**
	 * Last record written by save or savePerformance; its static type lets it hold Account,
	 * RecordItem and Performance alike.
	 */
	public Serializable current;

	public ReportStore(Context context, int kind) {
		super(context);
		this.database = getDatabase();
		this.kind = kind;
		// Starts with an empty list so that load and loadSubgroups can clear it without a null
		// check.
		setItems(new ArrayList());
	}

	public final ArrayList getItems() {
		// Every kind gets the same list.
		switch(kind) {
			case 0: return items;
			case 1: return items;
			default: return items;
		}
	}

	/**
	 * The names the callers of kind 1 (mensagem) and of the desempenho list use.
	 */
	public final ArrayList getMessages() {
		return getItems();
	}

	public final ArrayList getPerformances() {
		return getItems();
	}

	public final void setItems(ArrayList items) {
		switch(kind){
			case 0: this.items = items; break;
			case 1: this.items = items; break;
			default: this.items = items; break;
		}
	}

	public final void save(int count, ArrayList items) {
		switch(kind){
			case 1:
				SQLiteDatabase database = this.database;
				// Same rule as savePerformance: the list must be non-empty and sized as count
				// unless count is 0; count 3 with 2 messages writes nothing and keeps the table.
				if (count > 0 && items.size() > 0 && items.size() == count || count == 0 && items.size() > 0) {
					if (items.size() > 0) {
						// The old rows are deleted before the inserts, which replaces the table's
						// content.
						database.delete("mensagem", null, null);
					}
					ContentValues contentValues = new ContentValues();
					for (int i = 0; i < items.size(); i++) {
						current = (Account) items.get(i);
						contentValues.put("de", ((Account) current).id);
						// The opened date is stored as text from AppUtils.formatDateTime, and load
						// reads it back with AppUtils.parseDateTime.
						contentValues.put("data", AppUtils.formatDateTime(((Account) current).opened));
						contentValues.put("assunto", ((Account) current).title);
						contentValues.put("corpo", ((Account) current).owner);
						database.insert("mensagem", null, contentValues);
					}
				}
				break;

			default:
				SQLiteDatabase database2 = this.database;
				if (count > 0 && items.size() > 0 && items.size() == count || count == 0 && items.size() > 0) {
					if (items.size() > 0) {
						database2.delete("subgrupo", null, null);
					}
					ContentValues contentValues2 = new ContentValues();
					for (int i = 0; i < items.size(); i++) {
						current = (RecordItem) items.get(i);
						// RecordItem.count goes to codigo, size to itens and weight to desconto,
						// matching the columns load reads back.
						contentValues2.put("codigo", ((RecordItem) current).count);
						contentValues2.put("nome", ((RecordItem) current).title);
						contentValues2.put("itens", ((RecordItem) current).size);
						contentValues2.put("desconto", ((RecordItem) current).weight);
						database2.insert("subgrupo", null, contentValues2);
					}
				}
				break;
		}
	}

	/**
	 * Unlike save, deleting is optional here: with clearTable false the rows are added to
	 * desempenho, so several batches can accumulate; the same size check against expected still
	 * applies.
	 */
	public final void savePerformance(ArrayList items, boolean clearTable, int expected) {
		SQLiteDatabase database = this.database;
		if (expected > 0 && items.size() > 0 && items.size() == expected || expected == 0 && items.size() > 0) {
			if (clearTable) {
				database.delete("desempenho", null, null);
			}
			ContentValues contentValues = new ContentValues();
			for (int i = 0; i < items.size(); i++) {
				current = (Performance) items.get(i);
				// The nested productType, manufacturer and seller objects are flattened into id
				// and name column pairs; if any of them is null, a NullPointerException is thrown.
				contentValues.put("tipo_produto_id", ((Performance) current).productType.id);
				contentValues.put("tipo_produto_nome", ((Performance) current).productType.label);
				contentValues.put("fabricante_id", ((Performance) current).manufacturer.index);
				contentValues.put("fabricante_nome", ((Performance) current).manufacturer.label);
				contentValues.put("vendedor_id", ((Performance) current).seller.code);
				contentValues.put("vendedor_nome", ((Performance) current).seller.name);
				contentValues.put("acrescimo", ((Performance) current).surcharge);
				contentValues.put("meta_pos_cliente", ((Performance) current).clientPositivationGoal);
				contentValues.put("meta_pos_produto", ((Performance) current).productPositivationGoal);
				contentValues.put("pos_cliente", ((Performance) current).clientPositivations);
				contentValues.put("pos_produto", ((Performance) current).productPositivations);
				contentValues.put("qtd_pedido", ((Performance) current).orderCount);
				contentValues.put("qtd_total", ((Performance) current).totalQuantity);
				contentValues.put("tonelagem", ((Performance) current).tonnage);
				contentValues.put("total_venda", ((Performance) current).totalSales);
				contentValues.put("tipo_meta", ((Performance) current).goalType);
				contentValues.put("meta_venda", ((Performance) current).salesGoal);
				contentValues.put("media_itens_venda", ((Performance) current).averageItems);
				contentValues.put("status", ((Performance) current).status);
				database.insert("desempenho", null, contentValues);
			}
		}
	}

	public final void load() {
		Cursor cursor;
		switch (kind) {
			case 1:
				this.items.clear();
				// Rows come back ordered by the stored date text, so the order follows the string
				// form that formatDateTime produces.
				cursor = this.database.query("mensagem", new String[]{"de, data, assunto, corpo"}, null, null, null, null, "data");
				try {
					while (cursor.moveToNext()) {
						Account account = new Account();
						account.id = cursor.getString(0);
						account.opened = AppUtils.parseDateTime(cursor.getString(1));
						account.title = cursor.getString(2);
						account.owner = cursor.getString(3);
						this.items.add(account);
					}
				} finally {
					cursor.close();
				}
				break;

			default:
				this.items.clear();
				// Subgroups are ordered by nome, and the getter indices follow the single
				// comma-joined column string.
				cursor = this.database.query("subgrupo", new String[]{"codigo, nome, itens, desconto"}, null, null, null, null, "nome");
				try {
					while (cursor.moveToNext()) {
						RecordItem recordItem = new RecordItem();
						recordItem.count = cursor.getInt(0);
						recordItem.title = cursor.getString(1);
						recordItem.size = cursor.getInt(2);
						recordItem.weight = cursor.getDouble(3);
						this.items.add(recordItem);
					}
				} finally {
					cursor.close();
				}
				break;
		}
	}

	public final void loadSubgroups(Item2 group) {
		// A null group leaves items as they were.
		if (group != null) {
			this.items.clear();
			// Keeps only subgroups whose codigo appears as the codigo_subgrupo of some produto row
			// whose codigo_grupo equals the group's id.
			String sql = "SELECT codigo, nome, itens, desconto FROM  subgrupo WHERE  codigo IN (SELECT DISTINCT codigo_subgrupo FROM produto WHERE codigo_grupo = " + group.id + ") ORDER BY nome";
			Cursor rawQuery = this.database.rawQuery(sql, null);
			try {
				while (rawQuery.moveToNext()) {
					RecordItem recordItem = new RecordItem();
					recordItem.count = rawQuery.getInt(0);
					recordItem.title = rawQuery.getString(1);
					recordItem.size = rawQuery.getInt(2);
					recordItem.weight = rawQuery.getDouble(3);
					this.items.add(recordItem);
				}
			} finally {
				rawQuery.close();
			}
		}
	}
}
