/*
 * Keeps one of four lookup tables (cidade, conta, motivo_nao_atendimento or rota) in step with an
 * in-memory list, with the table chosen once by the kind given to the constructor. save empties
 * the table and inserts the given rows when its count check passes, and load refills the shared
 * items list from the table in a fixed order. Both use the database handle opened at construction.
 * getItems, getLabels and getReasons all return that same list, so callers holding it see a later
 * load.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;

import app.sales.CodeDescription;
import app.sales.CodeLabel2;
import app.sales.Item;
import app.sales.ItemRef;
import app.repository.AppRepository;

public final class LookupTableHelper extends AppRepository {

	public final SQLiteDatabase database;
	/**
	 * Raw list whose element type follows kind; load clears and refills this same object rather
	 * than replacing it.
	 */
	public ArrayList items;
	
	
	/**
	 * Kind 3 and any other unlisted value fall to the default branches of save and load, so they
	 * use the rota table.
	 */
	public final int kind;//0 city, 1 account, 2 non-attendance reason, any other route
	/**
	 * Holds the row being cast during save and is left pointing at the last element afterwards.
	 */
	public Serializable current;
	
	
	
	public LookupTableHelper(Context context, final int kind){
		super(context);
		this.kind = kind;
		database = this.openDatabase();
		// The list starts empty, so getItems returns nothing from the table until load runs.
		switch(kind){
		case 1:
			this.setItems(new ArrayList<CodeLabel2>());
			break;
		case 2:
			this.setItems(new ArrayList<CodeDescription>());
			break;
		case 3:
			this.setItems(new ArrayList<ItemRef>());
			break;
		default:
			this.setItems(new ArrayList<Item>());
			break;
		}
		
		
	}
	
	
	/**
	 * Replaces all rows of this kind's table with the given list, when the list is not empty
	 * and its size matches the expected count (or no count is expected).
	 */
	public void save(final int qtdeItensAtualizar, final ArrayList rows){

		
		
		switch(kind){
		default:
			// && binds tighter than ||, so rows are written when a positive count equals the list
			// size or when the count is zero. For example, a count of 3 with 3 rows saves, while a
			// count of 3 with 2 rows, a negative count or an empty list leaves the table
			// untouched.
			if(qtdeItensAtualizar > 0 && rows.size() > 0 && rows.size() == qtdeItensAtualizar || qtdeItensAtualizar == 0 && rows.size() > 0){
				if(rows.size() > 0){
					database.delete("rota", null, null);
				}
				
				// One ContentValues is reused, and each pass overwrites every key before insert,
				// so no value carries over between rows.
				ContentValues                     row; row = new ContentValues();
	            for(int i = 0; i < rows.size(); i++){
	            	// Each element must be an ItemRef; any other class throws ClassCastException
	            	// partway through the loop, after the delete.
	            	current = (ItemRef) rows.get(i);
	            	row.put("numero", ((ItemRef)current).index);
	                row.put("nome", ((ItemRef)current).name);
	                
	                database.insert("rota", null, row);
	    		}
			}
			break;
		case 0:
			if(qtdeItensAtualizar > 0 && rows.size() > 0 && rows.size() == qtdeItensAtualizar || qtdeItensAtualizar == 0 && rows.size() > 0){
				if(rows.size() > 0){
					database.delete("cidade", null, null);
				}
				
				ContentValues                     row; row = new ContentValues();
	            for(int i = 0; i < rows.size(); i++){
	            	current = (Item) rows.get(i);
	            	row.put("codigo", ((Item)current).id);
	                row.put("nome", ((Item)current).name);
	                row.put("sigla_estado", (String) ((Item)current).unit.payload);
	                row.put("cep", ((Item)current).observation);
	                
	                database.insert("cidade", null, row);
	    		}
			}
			break;
		case 1:
			if(qtdeItensAtualizar > 0 && rows.size() > 0 && rows.size() == qtdeItensAtualizar || qtdeItensAtualizar == 0 && rows.size() > 0){
				
				if(rows.size() > 0){
					database.delete("conta", null, null);
				}
				
				ContentValues                     row; row = new ContentValues();
	            for(int i = 0; i < rows.size(); i++){
	            	current = (CodeLabel2) rows.get(i);
	            	row.put("id", ((CodeLabel2)current).code);
	                row.put("nome", ((CodeLabel2)current).description);
	                row.put("saldo", ((CodeLabel2)current).amount);
	                database.insert("conta", null, row);
	    		}
			}
			break;
		case 2:
			if(qtdeItensAtualizar > 0 && rows.size() > 0 && rows.size() == qtdeItensAtualizar || qtdeItensAtualizar == 0 && rows.size() > 0){
				
				if(rows.size() > 0){
					database.delete("motivo_nao_atendimento", null, null);
				}
				
				ContentValues                     row; row = new ContentValues();
	            for(int i = 0; i < rows.size(); i++){
	            	current = (CodeDescription) rows.get(i);
	            	row.put("codigo", ((CodeDescription)current).code);
	                row.put("nome", ((CodeDescription)current).description);
	                database.insert("motivo_nao_atendimento", null, row);
	    		}
			}
			break;
		}
		
		
	}
	
	
	
	public void load(){
		
		switch(kind){
		default:
			this.items.clear();
			ItemRef itemRef;
			// The projection is one comma-joined string, so column 0 is numero and column 1 is
			// nome; rows come back sorted by nome.
			final Cursor c = database.query("rota", new String[]{"numero, nome"}, null, null, null, null, "nome");
			try{
				while(c.moveToNext()){
					itemRef = new ItemRef();
					itemRef.index = c.getInt(0);
					itemRef.name = c.getString(1);
					items.add(itemRef);
				}
			}finally{
				// Closing in finally releases the cursor even if reading a row throws.
				c.close();
			}
			break;
		case 1:
			this.items.clear();
			// Accounts are ordered by id, and saldo is read as a double into amount.
			Cursor accountCursor = database.query("conta", new String[]{"id, nome, saldo"}, null, null, null, null, "id");
			try{
				while(accountCursor.moveToNext()){
					CodeLabel2 codigo = new CodeLabel2();
					codigo.code = accountCursor.getInt(0);
					codigo.description = accountCursor.getString(1);
					codigo.amount = accountCursor.getDouble(2);
					items.add(codigo);
				}
			}finally{
				accountCursor.close();
			}
			break;
		case 2:
			this.items.clear();
			Cursor reasonCursor = database.query("motivo_nao_atendimento", new String[]{"codigo, nome"}, null, null, null, null, "codigo");
			try{
				while(reasonCursor.moveToNext()){
					CodeDescription codigo = new CodeDescription();
					codigo.code = reasonCursor.getInt(0);
					codigo.description = reasonCursor.getString(1);
					items.add(codigo);
				}
			}finally{
				reasonCursor.close();
			}
			break;
		case 0:
			this.items.clear();
			Cursor cityCursor = database.query("cidade", new String[]{"codigo, nome, sigla_estado, cep"}, null, null, null, null, "nome");
			try{
				while(cityCursor.moveToNext()){
					Item city = new Item();
					city.id = cityCursor.getInt(0);
					city.name = cityCursor.getString(1);
					// sigla_estado goes into unit.payload, the same field that save casts back to
					// String.
					city.unit.payload = cityCursor.getString(2);
					city.observation = cityCursor.getString(3);
					items.add(city);
				}
			}finally{
				cityCursor.close();
			}
			break;
		}
		
		
	}
	
	
	/**
	 * Every branch returns the same field, so the result does not depend on kind.
	 */
	public ArrayList getItems(){
		
		switch(kind){
		case 0:
			return this.items;
		case 1:
			return items;
		case 2:
			return items;
		}
		
		return this.items;
		
	}

	/**
	 * The names the callers of kind 1 (conta) and kind 2 (motivo_nao_atendimento) use.
	 */
	public ArrayList getLabels(){
		return getItems();
	}

	/**
	 * Only delegates to load, which refills the list for whichever kind was set.
	 */
	public void loadLabels(){
		load();
	}

	public ArrayList getReasons(){
		return getItems();
	}

	/**
	 * Every branch assigns the list as given, whatever the kind.
	 */
	public void setItems(final ArrayList items){
		
		switch(kind){
		case 0:
			this.items = items;
			break;
		case 1:
			this.items = items;
			break;
		case 2:
			this.items = items;
			break;
		default:
			this.items = items;
			break;
		} 
		
		
		
	}
	
}
