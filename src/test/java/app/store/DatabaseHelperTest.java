/*
 * Checks DatabaseHelper's schema in two cases. A newly created database holds every table the app
 * queries. A database marked as version 89 is upgraded to 93 with the new tables added and its
 * existing rows kept. Each test uses its own database file, so neither sees the other's tables.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Returns the names of all tables in db, read from sqlite_master.
     */
    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void freshDatabaseHasEveryTableTheCodeUses() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "schema").getWritableDatabase();
        Set<String> names = tables(db);
        // The list is split on single spaces, so each entry must be one table name separated from
        // the next by exactly one space.
        for (String t : ("analise_cliente_produto baixa_parcela cidade cliente cliente_pda cobranca condicao_pagamento "
                + "conta desempenho empresa fabricante gps grupo item_pedido mensagem meta meta_pedido modelo "
                + "motivo_nao_atendimento nao_positivacao_cliente pedido preco_produto prod_val_atac_var produto "
                + "produto_analise relatorio rota subgrupo tabela_preco tabela_preco_desc_perde_ganha").split(" ")) {
            assertTrue(t, names.contains(t));
        }
        ContentValues v = new ContentValues();
        v.put("codigo_cliente", 7);
        // Two inserts with the same values get consecutive row numbers, so pedido assigns each
        // order's number itself.
        long first = db.insert("pedido", null, v);
        assertEquals(first + 1, db.insert("pedido", null, v));
        db.close();
    }

    @Test
    public void upgradeFromVersion89AddsTablesAndKeepsRows() {
        // Builds the older schema by hand so that DatabaseHelper finds an existing file instead of
        // creating one.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("old", 0, null);
        old.execSQL("CREATE TABLE produto (codigo INTEGER PRIMARY KEY, descricao TEXT)");
        old.execSQL("CREATE TABLE pedido (numero INTEGER PRIMARY KEY AUTOINCREMENT, codigo_cliente INTEGER)");
        old.execSQL("CREATE TABLE item_pedido (numero_pedido INTEGER, codigo_produto INTEGER)");
        old.execSQL("INSERT INTO produto (codigo, descricao) VALUES (1, 'CAFE')");
        // SQLiteOpenHelper compares this stored version with its own, so 89 makes it run the
        // upgrade path instead of onCreate, which runs only for version 0.
        old.setVersion(89);
        // The file is closed so the helper opens it afresh.
        old.close();
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "old").getWritableDatabase();
        assertEquals(93, db.getVersion());
        assertTrue(tables(db).contains("prod_val_atac_var"));
        assertTrue(tables(db).contains("empresa"));
        assertTrue(tables(db).contains("produto_analise"));
        // The row inserted before the upgrade must survive it.
        try (Cursor c = db.rawQuery("SELECT descricao FROM produto WHERE codigo = 1", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("CAFE", c.getString(0));
        }
        db.close();
    }
}
