/*
 * Keeps a local SQLite copy of sales reference data and reads it back into model objects. The
 * constructor fixes kind, which sends both save and load to one table: save replaces that table
 * from a downloaded list, and load refills the shared items list from it, which getItems,
 * getRoutes and refresh hand out. loadRecentProducts and searchProducts build product queries with
 * one shared SELECT column order, and readProducts decodes that order into items. loadDetails and
 * loadMaxPrice fill in a given Product, and productsFor returns a new list. saveAnalysis and
 * saveProductAnalysis write their own tables and ignore kind.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;

import app.repository.AppRepository;
import app.listener.ConfigFactory;
import app.sales.AppUtils;
import app.sales.CartItem;
import app.sales.CodeLabel;
import app.sales.Customer;
import app.sales.ClientProduct;
import app.sales.ItemKey;
import app.sales.Node;
import app.sales.PaymentCondition;
import app.sales.PriceListEntry;
import app.sales.Product;
import app.sales.Item2;
import app.sales.RecordItem;
import app.sales.RouteEntry;
import app.sales.Sample;
import app.sales.Totals;
import app.text.TextBuilder;

/**
 * Each instance has its own state: one database handle, the kind chosen at construction, and the
 * items and current fields, which loads and saves overwrite without any locking.
 */
public final class AppDataStore extends AppRepository {
   // Selects which table this store reads and writes
   public final int kind;
   /**
    * Holds whatever the last load put in it: PaymentCondition, ItemKey or RouteEntry from load,
    * or Product from readProducts. Callers cast according to the load they made.
    */
   public ArrayList items;
   /**
    * Holds the last row save wrote, and stays set after the method returns.
    */
   public Serializable current;
   /**
    * Field initializers run after the super constructor returns, so openDatabase is called once
    * per instance, after AppRepository has been set up with the context.
    */
   public final SQLiteDatabase database = openDatabase();

   /**
    * Every branch ends with a new empty list in items, so items is never null after construction,
    * and load or readProducts can clear it straight away. Values above 4 and negative values are
    * accepted and take the default branch.
    */
   public AppDataStore(Context context, int id) {
      super(context);
      this.kind = id;
      switch(id) {
      case 0:
         this.setItems(new ArrayList());
         break;
      case 1:
         this.setItems(new ArrayList());
         break;
      case 2:
         this.setItems(new ArrayList());
         break;
      case 3:
         this.setItems(new ArrayList());
         break;
      case 4:
         this.items = new ArrayList();
         break;
      default:
         this.setItems(new ArrayList());
      }

   }

   /**
    * Replaces the table chosen by kind with the rows in list: 0 condicao_pagamento, 1
    * fabricante, 2 meta_pedido, 3 produto, any other tabela_preco_desc_perde_ganha. For example,
    * expectedCount 10 with 10 rows replaces the table, while 10 with 9 rows leaves it untouched.
    */
   public final void save(int expectedCount, ArrayList list) {
      SQLiteDatabase db = database;
      int index = 0;
      ContentValues values;
      // A table is replaced only when the list is non-empty and matches expectedCount (or expectedCount is 0)
      switch(kind) {
      case 0:
         // A negative expectedCount never replaces anything. For example, -1 with 10 rows leaves
         // condicao_pagamento as it was, while 0 with any non-empty list replaces it.
         if(expectedCount > 0 && list.size() > 0 && list.size() == expectedCount || expectedCount == 0 && list.size() > 0) {
            if(list.size() > 0) {
               // Old rows are deleted before the first insert. If an insert fails partway through
               // the loop, the table holds only the rows inserted before the failure.
               db.delete("condicao_pagamento", null, null);
            }

            values = new ContentValues();

            for(; index < list.size(); ++index) {
               current = (PaymentCondition)list.get(index);
               values.put("codigo", ((PaymentCondition)current).code);
               values.put("nome", ((PaymentCondition)current).description);
               values.put("desc_maximo", ((PaymentCondition)current).price);
               // detail.id goes into codigo_tabela_preco, and load reads it back into
               // condition.detail.id at cursor index 3.
               values.put("codigo_tabela_preco", ((PaymentCondition)current).detail.id);
               // Flags are stored under columns named differently from their fields. load reads
               // them back from the same columns and sets a flag true only when the stored value
               // is exactly 1.
               TextBuilder.putFlag(((PaymentCondition)current).installment, values, "negociacao");
               TextBuilder.putFlag(((PaymentCondition)current).promotional, values, "retirado");
               values.put("valor_minimo", ((PaymentCondition)current).minimumValue);
               TextBuilder.putFlag(((PaymentCondition)current).cashOnly, values, "bonificacao");
               TextBuilder.putFlag(((PaymentCondition)current).allowsDiscount, values, "avista");
               TextBuilder.putFlag(((PaymentCondition)current).blocksOrder, values, "eh_cartao");
               values.put("taxa_cartao", ((PaymentCondition)current).discountRate);
               TextBuilder.putFlag(((PaymentCondition)current).requiresApproval, values, "promocao");
               values.put("valor_ativacao", ((PaymentCondition)current).surcharge);
               db.insert("condicao_pagamento", null, values);
            }
         }
         break;
      case 1:
         if(expectedCount > 0 && list.size() > 0 && list.size() == expectedCount || expectedCount == 0 && list.size() > 0) {
            if(list.size() > 0) {
               db.delete("fabricante", null, null);
            }

            // One ContentValues is reused. Both columns are put again for each row, so each insert
            // carries only the current row's code and name.
            values = new ContentValues();

            for(; index < list.size(); ++index) {
               // current is declared Serializable, so each field access casts it back to the row
               // type of this kind.
               current = (ItemKey)list.get(index);
               values.put("codigo", ((ItemKey)current).index);
               values.put("nome", ((ItemKey)current).label);
               db.insert("fabricante", null, values);
            }
         }
         break;
      case 2:
         if(expectedCount > 0 && list.size() > 0 && list.size() == expectedCount || expectedCount == 0 && list.size() > 0) {
            if(list.size() > 0) {
               db.delete("meta_pedido", null, null);
            }

            values = new ContentValues();

            for(; index < list.size(); ++index) {
               current = (RouteEntry)list.get(index);
               values.put("codigo_vendedor", ((RouteEntry)current).route.code);
               values.put("nome_vendedor", ((RouteEntry)current).route.name);
               values.put("semana", ((RouteEntry)current).week);
               values.put("pos_pedido", ((RouteEntry)current).orderPosition);
               values.put("pos_cliente", ((RouteEntry)current).clientPosition);
               values.put("pontuacao", ((RouteEntry)current).score);
               db.insert("meta_pedido", null, values);
            }
         }
         break;
      case 3:
         if(expectedCount > 0 && list.size() > 0 && list.size() == expectedCount || expectedCount == 0 && list.size() > 0) {
            if(list.size() > 0) {
               db.delete("produto", null, null);
            }

            values = new ContentValues();

            for(; index < list.size(); ++index) {
               current = (Product)list.get(index);
               // This clear is required because foto_web is put only for some rows. Without it, a
               // row with no barcode would be inserted with the previous row's foto_web.
               values.clear();
               values.put("codigo", ((Product)current).code);
               values.put("descricao", ((Product)current).description);
               // Only the unit's code is stored. readProducts puts column 2 back into
               // measureUnit.code.
               values.put("unidade", ((Product)current).measureUnit.code);
               values.put("quantidade", ((Product)current).margin);
               values.put("valor", Double.valueOf(((Product)current).price));
               values.put("comissao", ((Product)current).discountPercent);
               values.put("codigo_grupo", ((Product)current).rules.id);
               values.put("codigo_subgrupo", ((Product)current).tax.count);
               values.put("codigo_fabricante", ((Product)current).units.index);
               values.put("codigo_setor", ((Product)current).minQuantity);
               values.put("qtd_embalagem", ((Product)current).packCount);
               values.put("valor_minimo", Double.valueOf(((Product)current).minimumPrice));
               values.put("positivado", ((Product)current).stock);
               values.put("referencia", ((Product)current).observation);
               values.put("piso_neg", ((Product)current).extraPercent);
               values.put("teto_neg", ((Product)current).maxDiscountPercent);
               values.put("status_alt_val", ((Product)current).supplier);
               // Dates are written with AppUtils.formatDateTime and read back in readProducts with
               // AppUtils.parseDateTime, so the two must agree on one text form for createdAt,
               // updatedAt and validUntil to come back intact.
               values.put("ult_venda", AppUtils.formatDateTime(((Product)current).createdAt));
               values.put("inf_adicional", ((Product)current).taxCode);
               values.put("validade", AppUtils.formatDateTime(((Product)current).updatedAt));
               values.put("st_vencimento", ((Product)current).notes);
               // A null or empty barcode leaves foto_web out of the row. Any other barcode is
               // stored with every double-quote character removed.
               if(((Product)current).barcode != null && !((Product)current).barcode.isEmpty()) {
                  values.put("foto_web", ((Product)current).barcode.replace("\"", ""));
               }

               values.put("bloq_acrescimo", ((Product)current).rulesApplied);
               values.put("valor_compra", ((Product)current).baseMargin);
               values.put("valor_custo", ((Product)current).discountLimit);
               values.put("margem_lucro", ((Product)current).maxValue);
               values.put("sugestao", ((Product)current).unit);
               values.put("peso_bruto", ((Product)current).baseCost);
               values.put("peso_liquido", ((Product)current).basePrice);
               values.put("mais_vendidos", ((Product)current).planId);
               values.put("data_entrada", AppUtils.formatDateTime(((Product)current).validUntil));
               values.put("id_modelo", ((Product)current).discount.id);
               values.put("meta", ((Product)current).packSize);
               values.put("meta_atingida", ((Product)current).requiresRounding);
               values.put("meta_valor", ((Product)current).listPrice);
               values.put("meta_valor_atingida", ((Product)current).costPrice);
               values.put("bloq_venda_meta", ((Product)current).sequence);
               values.put("qtd_maximo_venda", ((Product)current).freightPrice);
               values.put("valor_atacarejo", ((Product)current).wholesalePrice);
               values.put("qtd_atacarejo", ((Product)current).wholesaleThreshold);
               values.put("acr_pf_atacarejo", ((Product)current).tierSurcharge);
               values.put("escalonado", ((Product)current).bonus);
               values.put("est_minimo", ((Product)current).extraCost);
               values.put("qtd_minima_venda", ((Product)current).markup);
               values.put("qtd_tributavel", ((Product)current).factor);
               values.put("und_tributavel", ((Product)current).ean);
               values.put("valor_minimo_perc", ((Product)current).discountLevel);
               values.put("codigo_barra", ((Product)current).group);
               values.put("codigo_barra_emb", ((Product)current).brand);
               values.put("adicional_custo", ((Product)current).extra);
               values.put("valor_minimo_flex", ((Product)current).extraFee);
               db.insert("produto", null, values);
            }
         }
         break;
      // Any kind other than 0 to 3 writes to this table.
      default:
         // Kind 4 and every kind above 4 write Totals rows here. history.code links each row to a
         // payment condition code through codigo_condicao_pagamento.
         if(expectedCount > 0 && list.size() > 0 && list.size() == expectedCount || expectedCount == 0 && list.size() > 0) {
            if(list.size() > 0) {
               db.delete("tabela_preco_desc_perde_ganha", null, null);
            }

            values = new ContentValues();

            for(; index < list.size(); ++index) {
               current = (Totals)list.get(index);
               values.put("ordem", ((Totals)current).count);
               values.put("percentual", Double.valueOf(((Totals)current).average));
               values.put("codigo_condicao_pagamento", ((Totals)current).history.code);
               values.put("tipo", ((Totals)current).quantity);
               values.put("qtd_ativar", Double.valueOf(((Totals)current).sum));
               db.insert("tabela_preco_desc_perde_ganha", null, values);
            }
         }
      }

   }

   /**
    * Replaces analise_cliente_produto, the customer-to-product pairs that productsFor joins on.
    * This works the same whatever kind the store was built with.
    */
   public final void saveAnalysis(int expectedCount, ArrayList list) {
      // Same replace rule as save: the list must be non-empty, and either match
      // expectedCount or expectedCount must be 0. For example, expectedCount 5 with 4 rows keeps
      // the old table.
      if(expectedCount > 0 && list.size() > 0 && list.size() == expectedCount || expectedCount == 0 && list.size() > 0) {
         SQLiteDatabase db = database;
         if(list.size() > 0) {
            db.delete("analise_cliente_produto", null, null);
         }
         // Both columns are put again for each pair, so the reused ContentValues never carries a
         // value over from the previous pair.
         ContentValues values = new ContentValues();

         for(int index = 0; index < list.size(); ++index) {
            ClientProduct pair = (ClientProduct)list.get(index);
            values.put("id_cliente", pair.clientId);
            values.put("id_produto", pair.productId);
            db.insert("analise_cliente_produto", null, values);
         }
      }

   }

   /**
    * Unlike save and saveAnalysis, this empties produto_analise before the count check. For
    * example, expectedCount 5 with 4 rows, or an empty list, leaves the table with no rows at all.
    */
   public final void saveProductAnalysis(int expectedCount, ArrayList list) {
      SQLiteDatabase db = database;
      db.delete("produto_analise", null, null);
      if(expectedCount > 0 && list.size() > 0 && list.size() == expectedCount || expectedCount == 0 && list.size() > 0) {
         ContentValues values = new ContentValues();

         for(int index = 0; index < list.size(); ++index) {
            CartItem item = (CartItem)list.get(index);
            // Each row stores a copy of the product's code, description and unit code next to the
            // quantity and total, and the note is stored as periodo.
            values.put("produto_id", item.product.code);
            values.put("produto_descricao", item.product.description);
            values.put("produto_und", item.product.measureUnit.code);
            values.put("quantidade", Double.valueOf(item.quantity));
            values.put("valor", Double.valueOf(item.total));
            values.put("periodo", item.note);
            db.insert("produto_analise", null, values);
         }
      }

   }

   /**
    * Fills product.priceLists with one entry per price table that prices this product, cheapest
    * first, and fills product.tiers with its quantity tiers. Both lists are cleared before
    * filling, so repeated calls replace the entries instead of adding to them.
    */
   public final void loadDetails(Product product, Customer customer, Node node) {
      SQLiteDatabase db = database;
      String tableFilter;
      // The customer's table is checked first. A customer whose priceTableCode is 0 or below falls
      // through to node. node.id is used without checking whether its table lists the product, and
      // with neither set every table is returned.
      if(customer != null && customer.priceTableCode > 0) {
         // Filter by the customer's price table only when that table lists this product
         boolean hasTablePrice;
         if(customer.priceTableCode > 0) {
            // MAX always returns exactly one row, which holds NULL when nothing matches, so the
            // isNull test decides, not moveToNext. For example, customer table 3 without a price
            // for product 120 gives NULL, and the product's prices from all tables are listed.
            Cursor check = db.rawQuery("SELECT MAX(codigo_tabela_preco) FROM preco_produto WHERE codigo_tabela_preco = " + customer.priceTableCode + "      AND codigo_produto = " + product.code, null);
            if(check.moveToNext() && !check.isNull(0)) {
               check.close();
               hasTablePrice = true;
            } else {
               check.close();
               hasTablePrice = false;
            }
         } else {
            hasTablePrice = false;
         }

         if(hasTablePrice) {
            tableFilter = " AND pp.codigo_tabela_preco = " + customer.priceTableCode;
         } else {
            tableFilter = "";
         }
      } else if(node != null && node.id > 0) {
         tableFilter = " AND pp.codigo_tabela_preco = " + node.id;
      } else {
         tableFilter = "";
      }

      // tableFilter starts with AND, so it fits after the join condition, and the product
      // condition follows it. An empty filter leaves only the join and product conditions. ORDER
      // BY pp.valor puts the lowest price first.
      Cursor cursor = db.rawQuery("SELECT pp.codigo_tabela_preco, tp.nome As tabela, pp.valor,        tp.desconto, tp.acrescimo, tp.promocao, tp.acrescimo_pf,        tp.qtd_de, tp.qtd_ate, tp.hab_escala, tp.teto_negociacao  FROM   preco_produto pp, tabela_preco tp  WHERE  pp.codigo_tabela_preco = tp.codigo " + TextBuilder.newBuilder(tableFilter, " AND pp.codigo_produto = ").append(product.code).toString() + " ORDER BY pp.valor", null);

      try {
         product.priceLists.clear();

         while(cursor.moveToNext()) {
            PriceListEntry entry = new PriceListEntry();
            // Cursor indices follow the SELECT list: 0 is the table code, 1 the table name alias,
            // 2 the product price, and 3 to 10 are the tabela_preco columns in the order they are
            // listed.
            entry.tableInfo.id = cursor.getInt(0);
            entry.tableInfo.title = cursor.getString(1);
            entry.price = cursor.getFloat(2);
            entry.tableInfo.minX = cursor.getDouble(3);
            entry.tableInfo.minY = cursor.getDouble(4);
            entry.tableInfo.flags = cursor.getInt(5);
            entry.tableInfo.width = cursor.getDouble(6);
            entry.tableInfo.height = cursor.getFloat(7);
            entry.tableInfo.left = cursor.getFloat(8);
            entry.tableInfo.top = cursor.getInt(9);
            entry.tableInfo.depth = cursor.getFloat(10);
            product.priceLists.add(entry);
         }
      } finally {
         cursor.close();
      }

      // Tiers come back sorted by quantidade from lowest to highest, and each holds that quantity
      // and its price.
      Cursor tierCursor = db.rawQuery("SELECT quantidade, valor, avista  FROM prod_val_atac_var  WHERE produto_id = " + product.code + " ORDER BY quantidade ", null);

      try {
         product.tiers.clear();

         while(tierCursor.moveToNext()) {
            Sample tier = new Sample();
            tier.low = tierCursor.getFloat(0);
            tier.high = tierCursor.getFloat(1);
            // valid is true only when avista is exactly 1. Any other number gives false.
            tier.valid = tierCursor.getInt(2) == 1;
            product.tiers.add(tier);
         }

      } finally {
         tierCursor.close();
      }
   }

   /**
    * Decodes the shared product SELECT that loadRecentProducts and searchProducts run. Indices are
    * positional, so a column added to or moved in either SELECT has to be matched here. items is
    * cleared first, so it holds only this cursor's rows. The cursor is left open for the caller to
    * close.
    */
   public final void readProducts(Cursor cursor) {
      this.items.clear();

      while(cursor.moveToNext()) {
         Product product = new Product();
         product.code = cursor.getInt(0);
         product.description = cursor.getString(1);
         product.measureUnit.code = cursor.getString(2);
         product.margin = cursor.getDouble(3);
         product.price = cursor.getFloat(4);
         product.discountPercent = cursor.getDouble(5);
         product.rules.id = cursor.getInt(6);
         product.tax.count = cursor.getInt(7);
         product.units.index = cursor.getInt(8);
         product.minQuantity = cursor.getInt(9);
         product.packCount = cursor.getInt(10);
         product.minimumPrice = cursor.getFloat(11);
         product.stock = cursor.getInt(12);
         product.observation = cursor.getString(13);
         product.extraPercent = cursor.getDouble(14);
         product.maxDiscountPercent = cursor.getDouble(15);
         boolean promotion;
         // Column 16 is COALESCE(tp.promocao, 0). active is therefore true only when the product
         // is priced in a table flagged promocao = 1, and false when no such table joined.
         if(cursor.getInt(16) == 1) {
            promotion = true;
         } else {
            promotion = false;
         }

         product.active = promotion;
         product.supplier = cursor.getString(17);
         // Text from ult_venda, validade and data_entrada goes through AppUtils.parseDateTime, the
         // counterpart of the formatting that save applies to these fields.
         product.createdAt = AppUtils.parseDateTime(cursor.getString(18));
         product.taxCode = cursor.getString(19);
         // Columns 20 and 21 come from grupo through the inner join. Columns 26 to 28 are
         // manufacturer, group and subgroup names, and 26 and 28 come from left joins, so they can
         // be null for products without a match.
         product.rules.label = cursor.getString(20);
         product.rules.scaleX = cursor.getDouble(21);
         product.updatedAt = AppUtils.parseDateTime(cursor.getString(22));
         product.notes = cursor.getString(23);
         product.barcode = cursor.getString(24);
         product.rulesApplied = cursor.getInt(25);
         product.units.label = cursor.getString(26);
         product.rules.label = cursor.getString(27);
         product.tax.title = cursor.getString(28);
         product.baseMargin = cursor.getDouble(29);
         product.discountLimit = cursor.getDouble(30);
         product.maxValue = cursor.getDouble(31);
         product.unit = cursor.getString(32);
         product.baseCost = cursor.getDouble(33);
         product.basePrice = cursor.getDouble(34);
         product.planId = cursor.getInt(35);
         product.validUntil = AppUtils.parseDateTime(cursor.getString(36));
         product.discount.id = cursor.getInt(37);
         product.packSize = cursor.getInt(38);
         product.requiresRounding = cursor.getInt(39);
         // Column 40 is the valor_tabela subquery, which COALESCE turns into 0 when there is no
         // price row. Which tables it covers depends on the query that produced the cursor.
         product.tablePrice = cursor.getDouble(40);
         product.listPrice = cursor.getDouble(41);
         product.costPrice = cursor.getDouble(42);
         product.sequence = cursor.getInt(43);
         product.freightPrice = cursor.getDouble(44);
         product.wholesalePrice = cursor.getDouble(45);
         product.wholesaleThreshold = cursor.getDouble(46);
         product.tierSurcharge = cursor.getDouble(47);
         product.bonus = cursor.getDouble(48);
         product.extraCost = cursor.getDouble(49);
         product.markup = cursor.getDouble(50);
         product.factor = cursor.getDouble(51);
         product.ean = cursor.getString(52);
         product.discountLevel = cursor.getDouble(53);
         product.group = cursor.getString(54);
         product.brand = cursor.getString(55);
         product.extra = cursor.getDouble(56);
         product.extraFee = cursor.getDouble(57);
         this.items.add(product);
      }

   }

   /**
    * Refills items from the table chosen by kind, with rows sorted by name. Kinds 0 and 1 read the
    * tables save writes for them. Every other kind, including 3 and 4, reads meta_pedido and
    * builds RouteEntry rows.
    */
   public final void load() {
      switch(this.kind) {
      case 0: {
         this.items.clear();
         // The single array element holds the whole comma-separated column list and goes into the
         // SELECT as written, so the cursor indices below follow its order.
         Cursor cursor = database.query("condicao_pagamento", new String[]{"codigo, nome, desc_maximo, codigo_tabela_preco, negociacao, retirado, valor_minimo, bonificacao, avista, eh_cartao, taxa_cartao, promocao, valor_ativacao"}, null, null, null, null, "nome");

         try {
            while(cursor.moveToNext()) {
               PaymentCondition condition = new PaymentCondition();
               condition.code = cursor.getInt(0);
               condition.description = cursor.getString(1);
               condition.price = cursor.getDouble(2);
               condition.detail.id = cursor.getInt(3);
               boolean flag;
               if(cursor.getInt(4) == 1) {
                  flag = true;
               } else {
                  flag = false;
               }

               condition.installment = flag;
               if(cursor.getInt(5) == 1) {
                  flag = true;
               } else {
                  flag = false;
               }

               condition.promotional = flag;
               condition.minimumValue = cursor.getDouble(6);
               if(cursor.getInt(7) == 1) {
                  flag = true;
               } else {
                  flag = false;
               }

               condition.cashOnly = flag;
               if(cursor.getInt(8) == 1) {
                  flag = true;
               } else {
                  flag = false;
               }

               condition.allowsDiscount = flag;
               if(cursor.getInt(9) == 1) {
                  flag = true;
               } else {
                  flag = false;
               }

               condition.blocksOrder = flag;
               condition.discountRate = cursor.getDouble(10);
               if(cursor.getInt(11) == 1) {
                  flag = true;
               } else {
                  flag = false;
               }

               condition.requiresApproval = flag;
               condition.surcharge = cursor.getDouble(12);
               this.items.add(condition);
            }

         } finally {
            cursor.close();
         }
         return;
      }
      case 1: {
         this.items.clear();
         // Manufacturers are sorted by name. Each becomes an ItemKey with the code in index and
         // the name in label.
         Cursor cursor = database.query("fabricante", new String[]{"codigo, nome"}, null, null, null, null, "nome");

         try {
            while(cursor.moveToNext()) {
               ItemKey manufacturer = new ItemKey();
               manufacturer.index = cursor.getInt(0);
               manufacturer.label = cursor.getString(1);
               this.items.add(manufacturer);
            }

         } finally {
            cursor.close();
         }
         return;
      }
      default: {
         this.items.clear();
         Cursor cursor = database.query("meta_pedido", new String[]{"codigo_vendedor, nome_vendedor, semana, pos_pedido, pos_cliente, pontuacao"}, null, null, null, null, "nome_vendedor");

         try {
            while(cursor.moveToNext()) {
               RouteEntry entry = new RouteEntry();
               // route.code and route.name come from the seller columns, and week and the two
               // positions from semana, pos_pedido and pos_cliente.
               entry.route.code = cursor.getInt(0);
               entry.route.name = cursor.getString(1);
               entry.week = cursor.getInt(2);
               entry.orderPosition = cursor.getInt(3);
               entry.clientPosition = cursor.getInt(4);
               entry.score = cursor.getDouble(5);
               this.items.add(entry);
            }

         } finally {
            cursor.close();
         }
         return;
      }
      }
   }

   /**
    * Fills items with products whose data_entrada falls in a recent window: period 1 is today
    * only, 2 the last 3 days, 3 the last 7, 4 the last 30 and 5 the last 60. Any other period adds
    * no date condition and lists every product. For example, period 4 keeps entries from 30 days
    * ago through today, inclusive.
    */
   public final void loadRecentProducts(int period) {
      this.items.clear();
      String dateFilter = "";
      if(period != 1) {
         if(period != 2) {
            if(period != 3) {
               if(period != 4) {
                  if(period == 5) {
                     // DATE('now') and CURRENT_DATE are both SQLite UTC dates, so every window
                     // follows UTC calendar days, not device-local ones.
                     dateFilter = " AND DATE(p.data_entrada) BETWEEN DATE('now', '-60 day') AND CURRENT_DATE ";
                  }
               } else {
                  dateFilter = " AND DATE(p.data_entrada) BETWEEN DATE('now', '-30 day') AND CURRENT_DATE ";
               }
            } else {
               dateFilter = " AND DATE(p.data_entrada) BETWEEN DATE('now', '-7 day') AND CURRENT_DATE ";
            }
         } else {
            dateFilter = " AND DATE(p.data_entrada) BETWEEN DATE('now', '-3 day') AND CURRENT_DATE ";
         }
      } else {
         dateFilter = " AND DATE(p.data_entrada) BETWEEN CURRENT_DATE     AND CURRENT_DATE ";
      }

      // The WHERE condition joins each product to grupo, so a product whose group code has no
      // grupo row is never listed. A missing manufacturer, subgroup or promotional table only
      // leaves those columns null. dateFilter goes between the WHERE condition and ORDER BY and
      // carries its own surrounding spaces. valor_tabela here is the highest price across all
      // tables.
      String sql = TextBuilder.concat("SELECT p.codigo, p.descricao, p.unidade, p.quantidade, p.valor, p.comissao,       p.codigo_grupo, p.codigo_subgrupo, p.codigo_fabricante, p.codigo_setor,       p.qtd_embalagem, p.valor_minimo, p.positivado, p.referencia, p.piso_neg, p.teto_neg,       COALESCE(tp.promocao, 0) As promocao,       p.status_alt_val, p.ult_venda, p.inf_adicional, g.nome As grupo, g.meta, p.validade,       p.st_vencimento, p.foto_web, p.bloq_acrescimo,       f.nome As fabricante, g.nome As grupo, s.nome As subgrupo, p.valor_compra, p.valor_custo,       p.margem_lucro, p.sugestao, p.peso_bruto, p.peso_liquido, p.mais_vendidos, p.data_entrada,       p.id_modelo, p.meta, p.meta_atingida,      (SELECT COALESCE(MAX(valor), 0) FROM preco_produto pp WHERE pp.codigo_produto = p.codigo) As valor_tabela,       p.meta_valor, p.meta_valor_atingida, p.bloq_venda_meta, p.qtd_maximo_venda, p.valor_atacarejo, p.qtd_atacarejo,       p.acr_pf_atacarejo, p.escalonado, p.est_minimo, p.qtd_minima_venda, p.qtd_tributavel,       p.und_tributavel, p.valor_minimo_perc, p.codigo_barra, p.codigo_barra_emb, p.adicional_custo, p.valor_minimo_flex FROM grupo g, produto p LEFT OUTER JOIN fabricante f ON (p.codigo_fabricante = f.codigo)                         LEFT OUTER JOIN subgrupo s ON (p.codigo_subgrupo = s.codigo)                         LEFT OUTER JOIN tabela_preco tp ON (tp.codigo IN (SELECT pp.codigo_tabela_preco    \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t    FROM preco_produto pp    \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t    WHERE pp.codigo_produto = p.codigo) AND tp.promocao = 1) WHERE p.codigo_grupo = g.codigo ", dateFilter, "ORDER BY p.descricao ");
      Cursor cursor = database.rawQuery(sql, null);

      try {
         // readProducts replaces the contents of items. The finally block closes the cursor even
         // if decoding throws.
         this.readProducts(cursor);
      } finally {
         cursor.close();
      }
   }

   /**
    * reference, descriptionPrefix and descriptionText must not be null, because their lengths are
    * read before any other check.
    */
   public final void searchProducts(Item2 group, RecordItem subgroup, ItemKey manufacturer, boolean promotionOnly, int productCode, String reference, String descriptionPrefix, String descriptionText, CodeLabel model, int priceTableCode, boolean limitResults, Customer customer, boolean tieredOnly) {
      this.items.clear();
      // A query runs only when at least one real filter is set. priceTableCode, limitResults and
      // customer alone do not count, and without a filter items is simply left empty. For example,
      // descriptionText "ab" alone runs nothing, while "abc" searches with %ABC%.
      if(group != null || subgroup != null || manufacturer != null || promotionOnly || productCode > 0 || reference.length() >= 3 || descriptionPrefix.trim().length() > 0 || descriptionText.length() >= 3 || model != null || tieredOnly) {
         ArrayList<String> args = new ArrayList<>();
         // priceTableCode only scopes the valor_tabela subquery. Products priced only in other
         // tables still match, with valor_tabela 0.
         String sql = (new StringBuilder()).append("SELECT p.codigo, p.descricao, p.unidade, p.quantidade, p.valor, p.comissao,       p.codigo_grupo, p.codigo_subgrupo, p.codigo_fabricante, p.codigo_setor,       p.qtd_embalagem, p.valor_minimo, p.positivado, p.referencia, p.piso_neg, p.teto_neg,       COALESCE(tp.promocao, 0) As promocao,       p.status_alt_val, p.ult_venda, p.inf_adicional, g.nome As grupo, g.meta, p.validade,       p.st_vencimento, p.foto_web, p.bloq_acrescimo,       f.nome As fabricante, g.nome As grupo, s.nome As subgrupo, p.valor_compra, p.valor_custo,       p.margem_lucro, p.sugestao, p.peso_bruto, p.peso_liquido, p.mais_vendidos, p.data_entrada,       p.id_modelo, p.meta, p.meta_atingida,      (SELECT COALESCE(MAX(valor), 0) FROM preco_produto pp WHERE pp.codigo_produto = p.codigo AND pp.codigo_tabela_preco = ").append(priceTableCode).append(") As valor_tabela,       p.meta_valor, p.meta_valor_atingida, p.bloq_venda_meta, p.qtd_maximo_venda, p.valor_atacarejo, p.qtd_atacarejo,       p.acr_pf_atacarejo, p.escalonado, p.est_minimo, p.qtd_minima_venda, p.qtd_tributavel,       p.und_tributavel, p.valor_minimo_perc, p.codigo_barra, p.codigo_barra_emb, p.adicional_custo, p.valor_minimo_flex FROM grupo g, produto p LEFT OUTER JOIN fabricante f ON (p.codigo_fabricante = f.codigo)                         LEFT OUTER JOIN subgrupo s ON (p.codigo_subgrupo = s.codigo)                         LEFT OUTER JOIN tabela_preco tp ON (tp.codigo IN (SELECT pp.codigo_tabela_preco    \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t    FROM preco_produto pp    \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t    WHERE pp.codigo_produto = p.codigo) AND tp.promocao = 1) WHERE p.codigo_grupo = g.codigo ").toString();
         if(group != null) {
            sql = TextBuilder.newBuilder(sql, " AND p.codigo_grupo = ").append(group.id).toString();
         }

         if(subgroup != null) {
            sql = TextBuilder.newBuilder(sql, " AND p.codigo_subgrupo = ").append(subgroup.count).toString();
         }

         if(manufacturer != null) {
            sql = TextBuilder.newBuilder(sql, " AND p.codigo_fabricante = ").append(manufacturer.index).toString();
         }

         if(productCode > 0) {
            sql = (new StringBuilder()).append(sql).append(" AND p.codigo = ").append(productCode).toString();
         }

         // User-typed text is passed as bound arguments
         if(reference.length() >= 3) {
            // The ? placeholders and their args entries are added in the same order, and that
            // order is what pairs each value with its LIKE or <> test. Reordering these blocks
            // means reordering both together.
            sql = TextBuilder.newBuilder(sql, " AND p.referencia LIKE ?").toString();
            args.add("%" + reference.toUpperCase() + "%");
         }

         // The trim applies only to the test. The pattern keeps leading spaces, so " ab" searches
         // with " AB%".
         if(descriptionPrefix.trim().length() > 0) {
            sql = TextBuilder.newBuilder(sql, " AND p.descricao LIKE ?").toString();
            args.add(descriptionPrefix.toUpperCase() + "%");
         }

         if(descriptionText.length() >= 3) {
            sql = TextBuilder.newBuilder(sql, " AND p.descricao LIKE ?").toString();
            args.add("%" + descriptionText.toUpperCase() + "%");
         }

         if(promotionOnly) {
            sql = ConfigFactory.appendClause(sql, " AND tp.promocao = 1");
         }

         if(model != null) {
            sql = TextBuilder.newBuilder(sql, " AND p.id_modelo = ").append(model.id).toString();
         }

         // Products whose reference equals the customer's excluded reference, compared in upper
         // case, are left out. An empty or null value adds nothing.
         if(customer != null && customer.excludedReference != null && customer.excludedReference.length() > 0) {
            sql = TextBuilder.newBuilder(sql, " AND p.referencia <> ?").toString();
            args.add(customer.excludedReference.toUpperCase());
         }

         String filtered = sql;
         // The tiered condition has to be added before ORDER BY, and LIMIT after it, because SQL
         // accepts only that order. This is why the ORDER BY clause is placed between the two.
         if(tieredOnly) {
            filtered = ConfigFactory.appendClause(sql, " AND p.escalonado > 0 ");
         }

         sql = ConfigFactory.appendClause(filtered, " ORDER BY p.descricao ");
         filtered = sql;
         if(limitResults) {
            // With limitResults the first 50 products by description are kept. Without it every
            // match is returned.
            filtered = ConfigFactory.appendClause(sql, " LIMIT 50 ");
         }

         Cursor cursor = database.rawQuery(filtered, args.toArray(new String[0]));

         try {
            this.readProducts(cursor);
         } finally {
            cursor.close();
         }
      }

   }

   /**
    * Returns a new list of suggested best sellers (mais_vendidos = 1) for this customer without
    * touching items. The first half of the UNION tags NP on best sellers that have no
    * analise_cliente_produto row for the customer. The second half tags NV on best sellers in the
    * customer's analysis list that have no item_pedido row for that product code.
    */
   public final ArrayList productsFor(Customer customer) {
      ArrayList list = new ArrayList();
      // Because each half keeps only the rows where its joined column is null, its CASE always
      // yields its own tag. ORDER BY tmp.tipo therefore lists every NP row before every NV row,
      // and each group is sorted by description. DISTINCT removes repeats of the same code,
      // description, unit and tag.
      String sql = (new StringBuilder()).append("SELECT DISTINCT tmp.codigo, tmp.descricao, tmp.unidade, tmp.tipo FROM (SELECT p.codigo, p.descricao, p.unidade, \t\t\t CASE WHEN pa.id_produto IS NULL THEN 'NP' ELSE '' END As tipo FROM produto p LEFT OUTER JOIN analise_cliente_produto pa ON (p.codigo = pa.id_produto AND pa.id_cliente = ").append(customer.id).append(" ) WHERE p.mais_vendidos = 1 AND pa.id_produto IS NULL UNION \t    SELECT p.codigo, p.descricao, p.unidade, \t\t\t\t CASE WHEN i.codigo_produto IS NULL THEN 'NV' ELSE '' END As tipo FROM analise_cliente_produto pa LEFT OUTER JOIN item_pedido i ON (i.codigo_produto = pa.id_produto)                                 LEFT OUTER JOIN produto p ON (pa.id_produto = p.codigo) WHERE pa.id_cliente = ").append(customer.id).append(" AND p.mais_vendidos = 1 AND i.codigo_produto IS NULL) tmp ORDER BY tmp.tipo, tmp.descricao ").toString();
      Cursor cursor = database.rawQuery(sql, null);

      try {
         while(cursor.moveToNext()) {
            Product product = new Product();
            product.code = cursor.getInt(0);
            product.description = cursor.getString(1);
            product.measureUnit.code = cursor.getString(2);
            boolean notSold;
            // featured is true only for NV rows, the products in the customer's analysis list that
            // have no order item.
            if(cursor.getString(3).equalsIgnoreCase("NV")) {
               notSold = true;
            } else {
               notSold = false;
            }

            product.featured = notSold;
            list.add(product);
         }
      } finally {
         cursor.close();
      }

      return list;
   }

   /**
    * Sets product.price to the highest price any table gives the product. MAX returns a single row
    * even when no preco_produto row matches, so moveToNext succeeds whenever the query runs.
    */
   public final void loadMaxPrice(Product product) {
      String sql = "SELECT MAX(valor) As valor FROM preco_produto WHERE codigo_produto = " + product.code;
      Cursor cursor = database.rawQuery(sql, null);

      try {
         if(cursor.moveToNext()) {
            product.price = cursor.getFloat(0);
         }
      } finally {
         cursor.close();
      }

   }

   /**
    * Every branch returns the same items reference, so callers share the list that the next load,
    * readProducts or searchProducts clears and refills.
    */
   public final ArrayList getItems() {
      ArrayList list;
      switch(this.kind) {
      case 0:
         list = this.items;
         break;
      case 1:
         list = this.items;
         break;
      case 2:
         list = this.items;
         break;
      default:
         list = this.items;
      }

      return list;
   }

   /**
    * The names the callers of id 2 (meta_pedido) use.
    */
   public final void refresh() {
      // Rereads the table that kind selects into the same items list.
      this.load();
   }

   /**
    * Returns the same list as getItems. For kind 2 it holds RouteEntry rows after load.
    */
   public final ArrayList getRoutes() {
      return this.getItems();
   }

   /**
    * Every branch stores list as given, whatever the kind. Later loads clear and refill this same
    * object, so a caller that keeps a reference to it sees those changes.
    */
   public final void setItems(ArrayList list) {
      switch(this.kind) {
      case 0:
         this.items = list;
         break;
      case 1:
         this.items = list;
         break;
      case 2:
         this.items = list;
         break;
      default:
         this.items = list;
      }

   }
}
