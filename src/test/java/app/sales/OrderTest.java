/*
 * Checks the receipt text that Order.buildReceipt makes from an order and the Config's seller:
 * item lines with their totals, the summary counts, the header fields and the note and observation
 * blocks. It also checks that several sales types compare equal by id inside a HashSet.
 */
package app.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 5: an order's receipt text lists its items with their totals. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Builds an order line: the quantity goes into base and the unit price into perDay, the two
     * values the receipt multiplies for the line total.
     */
    private static Bet item(int code, String description, String unit, double quantity, double price) {
        Bet bet = new Bet();
        bet.state.code = code;
        bet.state.description = description;
        bet.state.measureUnit.code = unit;
        bet.base = quantity;
        bet.perDay = price;
        return bet;
    }

    @Test
    public void receiptListsItemsWithTheirTotals() {
        Order order = new Order();
        order.orderNumber = 42;
        order.orderDate = new java.util.Date();
        order.customer.id = 10;
        order.customer.name = "MERCADO BOA VISTA LTDA";
        order.paymentCondition.code = 2;
        order.paymentCondition.description = "30 DIAS";
        order.items.add(item(100, "REFRIGERANTE COLA 2L", "UN", 3, 8.9));
        order.items.add(item(900, "QUEIJO MUSSARELA FATIADO KG", "KG", 1.25, 40));
        order.note = "ENTREGAR CEDO";
        Config config = new Config();
        config.seller.code = 1;
        config.seller.name = "JOAO VENDEDOR";

        String receipt = order.buildReceipt(config);

        assertTrue(receipt, receipt.contains("REFRIGERANTE COLA 2L - 100 - UN"));
        // Worked totals: 3 x 8.90 = 26.7 and 1.25 x 40.00 = 50.0, so TOTAL is 76.70 and QUANTIDADE
        // is 3 + 1.25 = 4.250. Quantities and unit prices use a decimal comma, while the line
        // total is printed with a point.
        assertTrue(receipt, receipt.contains("3,0 x 8,90 = 26.7"));
        assertTrue(receipt, receipt.contains("QUEIJO MUSSARELA FATIADO KG"));
        assertTrue(receipt, receipt.contains("1,250 x 40,00 = 50.0"));
        assertTrue(receipt, receipt.contains("ITEM(NS): 2\n"));
        assertTrue(receipt, receipt.contains("QUANTIDADE: 4,250\n"));
        assertTrue(receipt, receipt.contains("TOTAL: 76,70\n"));
        // Order number 42 appears zero-padded to seven digits.
        assertTrue(receipt, receipt.contains("0000042"));
        assertTrue(receipt, receipt.contains("1 - JOAO VENDEDOR"));
        assertTrue(receipt, receipt.contains("MERCADO BOA VISTA LTDA - 10"));
        assertTrue(receipt, receipt.contains("ENTREGAR CEDO"));
        assertTrue(receipt, receipt.endsWith("* PEDIDO SUJEITO A CONFERENCIA. "));
    }

    @Test
    public void receiptOfAnEmptyOrderHasNoItemBlock() {
        Order order = new Order();
        String receipt = order.buildReceipt(new Config());
        // With no items, the column header of the item block is absent, but the item count and
        // total lines still appear.
        assertTrue(receipt, !receipt.contains("QUANTIDADE  X  VALOR"));
        assertTrue(receipt, receipt.contains("ITEM(NS): 0\n"));
        // no note or observation section for absent text
        assertTrue(receipt, receipt.endsWith("TOTAL: 0,00\n================================\n* PEDIDO SUJEITO A CONFERENCIA. "));
    }

    @Test
    public void receiptWrapsNotesAt31CharactersKeepingEveryOne() {
        Order order = new Order();
        // This note is 32 characters long, so at 31 per line it wraps into a full line plus a lone
        // period, which checks that the last character is not dropped.
        order.note = "ENTREGAR NO DEPOSITO DOS FUNDOS.";
        order.observation = "CLIENTE PEDE NOTA FISCAL COM O CNPJ DA MATRIZ E BOLETO COM VENCIMENTO"
                + " PARA O DIA DEZ; CONFERIR A CARGA NA PRESENCA DO GERENTE.";
        String receipt = order.buildReceipt(new Config());
        // Rebuilds the expected block by cutting each text every 31 characters, one chunk per
        // line, and requires that block to sit between separator lines.
        for (String text : new String[] {order.note, order.observation}) {
            String lines = "";
            for (int i = 0; i < text.length(); i += 31) {
                lines += text.substring(i, Math.min(i + 31, text.length())) + "\n";
            }
            assertTrue(receipt, receipt.contains("=\n" + lines + "="));
        }
    }

    @Test
    public void equalIdsAreOneEntryInAHashSet() {
        Customer customer = new Customer();
        customer.id = 10;
        Customer same = new Customer();
        same.id = 10;
        Item2 group = new Item2();
        group.id = 3;
        Item2 sameGroup = new Item2();
        sameGroup.id = 3;
        Node node = new Node();
        node.id = 7;
        Node sameNode = new Node();
        sameNode.id = 7;
        // One entry per pair means that two Customer, Item2 or Node objects with the same id are
        // treated as equal by equals and hashCode.
        assertEquals(1, new HashSet<>(Arrays.asList(customer, same)).size());
        assertEquals(1, new HashSet<>(Arrays.asList(group, sameGroup)).size());
        assertEquals(1, new HashSet<>(Arrays.asList(node, sameNode)).size());
    }
}
