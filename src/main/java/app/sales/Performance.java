package app.sales;

import java.io.Serializable;

/**
 * One desempenho row: a team's or a seller's figures against the goals, per product type or per
 * manufacturer.
 */
public final class Performance implements Serializable {
    // tipo_produto_id / tipo_produto_nome
    public final Item2 productType = new Item2();
    // fabricante_id / fabricante_nome
    public final ItemKey manufacturer = new ItemKey();
    // vendedor_id / vendedor_nome
    public final Seller seller = new Seller();
    // acrescimo
    public double surcharge;
    // meta_pos_cliente, meta_pos_produto
    public int clientPositivationGoal;
    public int productPositivationGoal;
    // pos_cliente, pos_produto
    public int clientPositivations;
    public int productPositivations;
    // qtd_pedido, qtd_total
    public int orderCount;
    public double totalQuantity;
    // tonelagem, total_venda
    public double tonnage;
    public double totalSales;
    // tipo_meta, meta_venda
    public int goalType;
    public double salesGoal;
    // media_itens_venda (mbcsku)
    public double averageItems;
    public String status;
}
