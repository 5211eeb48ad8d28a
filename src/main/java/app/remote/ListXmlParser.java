/*
 * Turns XML replies into lists of sales objects, with one pull-parser pass per method. Each parse
 * method clears the shared items list and walks every event up to END_DOCUMENT. On each START_TAG
 * it either starts a new record and appends it to items, or parses the tag's text into a field of
 * the most recent record. The count a method returns comes only from a size tag, so it can differ
 * from items.size(). Callers must read items before the next parse call, because every method
 * reuses the same list.
 */
package app.remote;

import app.text.TextBuilder;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.Xml;

import java.util.ArrayList;

import java.io.IOException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.sales.AppUtils;
import app.sales.Bet;
import app.sales.CodeLabel;
import app.sales.ClientProduct;
import app.sales.Item2;
import app.sales.Order;
import app.sales.PaymentCondition;
import app.sales.PriceListEntry;
import app.sales.Product;
import app.sales.RecordItem;

public final class ListXmlParser {

    /**
     * Holds the records from the last parse call. Elements are typed as Object, so a reader must
     * cast them to the class that the method it ran creates: PaymentCondition, Product, Order,
     * RecordItem, PriceListEntry, Item2, CodeLabel or ClientProduct.
     */
    public ArrayList<Object> items = new ArrayList<Object>();

    /**
     * Each cp tag opens a new PaymentCondition, and the tags after it fill that object until the
     * next cp. Non-numeric text in a number tag throws NumberFormatException out of the method,
     * leaving items with the conditions read so far.
     */
    public int parsePaymentConditions(String data) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // The value initParser returns is used as the first event type, and it drives the loop
        // below.
        int eventType = TextBuilder.initParser(data,parser);
        items.clear();
        int recordCount = 0;
        PaymentCondition paymentCondition = null;

        // 1 is XmlPullParser.END_DOCUMENT and 2 is START_TAG. End tags and text events skip the
        // checks and go straight to parser.next().
        while (eventType != 1) {

            if (eventType == 2) {

                if (parser.getName().equalsIgnoreCase("size")) {
                    // The last size tag wins, and if none appears the method returns 0 even when
                    // records were read.
                    recordCount = Integer.parseInt(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("cp")) {
                    // The cp branch never calls nextText, so the child tags of cp arrive as later
                    // START_TAG events and land on this object.
                    paymentCondition = new PaymentCondition();
                    items.add(paymentCondition);
                }
                else if (parser.getName().equalsIgnoreCase("c")) {
                    // Field tags write into the latest record, so a field tag seen before any cp
                    // finds paymentCondition null and throws NullPointerException.
                    paymentCondition.code = Integer.parseInt(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("n")) {
                    paymentCondition.description = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("dm")) {
                    // Double.parseDouble accepts a dot decimal such as 12.5 and throws on a comma
                    // form such as 12,5.
                    paymentCondition.price = Double.parseDouble (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("ctp")) {
                    // Writes the id of the nested detail object rather than a field of the
                    // condition itself.
                    paymentCondition.detail.id = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("neg")) {
                    // Only the text 1 maps to true. For example, neg=1 gives installment true,
                    // while neg=0 or neg=2 gives false. The other flag tags below follow the same
                    // rule.
                    paymentCondition.installment = Integer.parseInt (parser.nextText()) == 1;
                }
                else if (parser.getName().equalsIgnoreCase("ret")) {
                    paymentCondition.promotional = Integer.parseInt (parser.nextText()) == 1;
                }
                else if (parser.getName().equalsIgnoreCase("vmv")) {
                    paymentCondition.minimumValue = Double.parseDouble (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("bonif")) {
                    paymentCondition.cashOnly = Integer.parseInt (parser.nextText()) == 1;
                }
                else if (parser.getName().equalsIgnoreCase("av")) {
                    paymentCondition.allowsDiscount = Integer.parseInt (parser.nextText()) == 1;
                }
                else if (parser.getName().equalsIgnoreCase("cart")) {
                    paymentCondition.blocksOrder = Integer.parseInt (parser.nextText()) == 1;
                }
                else if (parser.getName().equalsIgnoreCase("tx")) {
                    paymentCondition.discountRate = Double.parseDouble (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("prm")) {
                    paymentCondition.requiresApproval = Integer.parseInt (parser.nextText()) == 1;
                }
                else if (parser.getName().equalsIgnoreCase("vma")) {
                    paymentCondition.surcharge = Double.parseDouble (parser.nextText());
                }
            }
            // After nextText the parser sits on the element's END_TAG, so next() moves to whatever
            // follows that element.
            eventType = parser.next();
        }
        return recordCount;
    }

    /**
     * Reads products with the same scheme, where each p opens a Product. The try around each step
     * ends the loop on any exception, so bad input returns normally with the products read so far.
     * For example, a bad v value in the third product leaves three products, the third only partly
     * filled.
     */
    public int parseProducts(String data) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        int eventType = TextBuilder.initParser(data,parser);
        items.clear();
        int recordCount = 0;
        Product summary = null;
        
        while (eventType != 1) {
           // Covers both the field parsing and parser.next(), so an error in the XML stream also
           // ends the loop instead of propagating. Only initParser can still throw out of this
           // method.
           try {
            if (eventType == 2) {

                if (parser.getName().equalsIgnoreCase("size")) {
                    recordCount = Integer.parseInt(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("p")) {
                    summary = new Product();
                    items.add(summary);
                }
                else if (parser.getName().equalsIgnoreCase("c")) {           //codigo produto
                    summary.code = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("d")) {          //descriçao produto
                    summary.description = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("u")) {
                	// Writes into the nested measureUnit object, as cg, cs, cf and idMod do for
                	// their own nested objects.
                	summary.measureUnit.code = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("q")) {
                    summary.margin = Double.parseDouble (parser.nextText());
                }
                 else if (parser.getName().equalsIgnoreCase("v")) {
                    summary.price = Double.parseDouble (parser.nextText()); 
                }
                else if (parser.getName().equalsIgnoreCase("cg")) {
                    summary.rules.id = Integer.parseInt (parser.nextText());
                	}
                else if (parser.getName().equalsIgnoreCase("cs")) {
                    summary.tax.count = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("cf")) {
                    summary.units.index = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("qe")) {
                    summary.packCount = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("co")) {
                    summary.discountPercent = Double.parseDouble (parser.nextText());
                }
                 else if (parser.getName().equalsIgnoreCase("csetor")) {
                    summary.minQuantity = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("vm")) {
                    summary.minimumPrice = Double.parseDouble (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("posit")) {
                    summary.stock = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("ref")) {
                    summary.observation = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("pneg")) {
                    summary.extraPercent = Double.parseDouble (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("tneg")) {
                    summary.maxDiscountPercent = Double.parseDouble (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("status")) {
                    summary.supplier = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("ultVenda")) {
                    // The date tags ultVenda, valid and dhent all go through
                    // AppUtils.parseDateTime.
                    summary.createdAt = AppUtils.parseDateTime(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("infad")) {
                    summary.taxCode = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("valid")) {
                    summary.updatedAt = AppUtils.parseDateTime(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("stvalid")) {
                    summary.notes = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("fotoweb")) {
                    summary.barcode = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("bloqAcr")) {
                    // Kept as an int, not turned into a boolean like the flags in
                    // parsePaymentConditions.
                    summary.rulesApplied =  Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("compra")) {
                    summary.baseMargin = Double.parseDouble (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("custo")) {
                    summary.discountLimit = Double.parseDouble (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("margem")) {
                    summary.maxValue = Double.parseDouble (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("xps")) {
                    summary.unit = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("pb")) {
                    summary.baseCost = Double.parseDouble (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("pl")) {
                    summary.basePrice = Double.parseDouble (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("mv")) {
                    summary.planId = Integer.parseInt(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("dhent")) {
                    summary.validUntil = AppUtils.parseDateTime(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("idMod")) {
                    summary.discount.id = Integer.parseInt(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("meta")) {
                    // In this method meta fills packSize, while parseProductGroups maps the same
                    // tag name to scaleX. A tag's meaning is local to each parse method.
                    summary.packSize = Integer.parseInt(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("metaAt")) {
                    summary.requiresRounding = Integer.parseInt(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("metaV")) {
                    summary.listPrice = Double.parseDouble(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("metaVAt")) {
                    summary.costPrice = Double.parseDouble(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("bvm")) {
                    summary.sequence = Integer.parseInt(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("qmv")) {
                    summary.freightPrice = Double.parseDouble(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("vav")) {
                    summary.wholesalePrice = Double.parseDouble(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("qav")) {
                    summary.wholesaleThreshold = Double.parseDouble(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("apfav")) {
                    summary.tierSurcharge = Double.parseDouble(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("esc")) {
                    summary.bonus = Double.parseDouble(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("estm")) {
                    summary.extraCost = Double.parseDouble(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("qmvd")) {
                    summary.markup = Double.parseDouble(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("qtdtrib")) {
                    summary.factor = Double.parseDouble(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("undtrib")) {
                    summary.ean = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("vmp")) {
                    summary.discountLevel = Double.parseDouble(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("cb")) {
                    summary.group = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("cbe")) {
                    summary.brand = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("acp")) {
                    // Here acp is a product field, while parseClientProducts uses the same tag
                    // name to open a new record.
                    summary.extra = Double.parseDouble(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("vmf")) {
                    summary.extraFee = Double.parseDouble(parser.nextText());
                }
            }
            eventType = parser.next();
           } catch (Exception e) {break;}
        }
        return recordCount;
    }

    /**
     * Builds Orders from p tags and their Bets from ip tags. When usePdaNumber is true, the pda
     * value also becomes orderNumber.
     */
    public int parseOrders(String data, boolean usePdaNumber) throws XmlPullParserException, IOException {
        // Bets go into each order's own items list, so only Orders are added to this.items, and
        // the bets are reached through their order.
        XmlPullParser parser = Xml.newPullParser();
        int eventType = TextBuilder.initParser(data,parser);
        items.clear();
        int recordCount = 0;
        Order order = null;
        // bet is not reset when a new p starts, so c, d, q and v must come after an ip within each
        // order. Before any ip they throw NullPointerException. After a new p but before its first
        // ip, they update the previous order's last bet.
        Bet bet = null;

        while (eventType != 1) {
           
            if (eventType == 2) {

                if (parser.getName().equalsIgnoreCase("size")) {
                    recordCount = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("p")) {
                    order = new Order();
                    items.add(order);
                }
                else if (parser.getName().equalsIgnoreCase("id")) {
                    order.orderNumber = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("pda")) {
                    order.sellerId = Integer.parseInt(parser.nextText());
                    // With usePdaNumber true, the later of id and pda decides orderNumber. For
                    // example, id=5 then pda=12 gives 12, while pda=12 then id=5 gives 5.
                    if ( usePdaNumber ) order.orderNumber = order.sellerId;
                }
                else if (parser.getName().equalsIgnoreCase("vc")) {
                    order.seller.code = Integer.parseInt(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("vn")) {
                    order.seller.name = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("cp")) {		
                    // Here cp fills the order's payment condition code, whereas in
                    // parsePaymentConditions the same tag opens a record.
                    order.paymentCondition.code = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("cpn")) {
                    order.paymentCondition.description = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("cl")) {
                    order.customer.id = Integer.parseInt(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("cln")) {
                    order.customer.name = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("dt")) {
                    // readTextSafe turns a read failure into null instead of an exception, so
                    // parseDateTime receives null for an unreadable dt value.
                    order.orderDate = AppUtils.parseDateTime(readTextSafe(parser));
                }
                else if (parser.getName().equalsIgnoreCase("ip")) {
                    bet = new Bet();
                    // The bet is added to the current order's list, so an ip tag before any p
                    // throws NullPointerException.
                    order.items.add(bet);
                }
                else if (parser.getName().equalsIgnoreCase("c")) {
                    bet.state.code = Integer.parseInt(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("d")) {
                    bet.state.description = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("q")) {
                    bet.base = Double.parseDouble(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("v")) {
                    bet.perDay = Double.parseDouble(parser.nextText());
                }
            }
            eventType = parser.next();
        }
        return recordCount;
    }

    /**
     * Reads sg records into RecordItem objects with the same clear, open-record and fill-field
     * scheme.
     */
    public int parseSubGroups(String data) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        int eventType = TextBuilder.initParser(data,parser);
        items.clear();
        int recordCount = 0;
        RecordItem detail = null;

        while (eventType != 1) {

            if (eventType == 2) {

                if (parser.getName().equalsIgnoreCase("size")) {
                    recordCount = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("sg")) {
                    detail = new RecordItem();
                    items.add(detail);
                }
                else if (parser.getName().equalsIgnoreCase("c")) {
                    detail.count = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("n")) {
                    detail.title = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("it")) {
                    detail.size = Integer.parseInt(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("de")) {
                    detail.weight = Double.parseDouble(parser.nextText());
                }
            }
            eventType = parser.next();
        }
        return recordCount;
    }
    /**
     * Reads pp records into PriceListEntry objects. The ctp and cp tags write into nested objects
     * of the entry, and v sets its price.
     */
    public int parseProductPrices(String data) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        int eventType = TextBuilder.initParser(data,parser);
        items.clear();
        int recordCount = 0;
        PriceListEntry detail = null;

        while (eventType != 1) {

            if (eventType == 2) {

                if (parser.getName().equalsIgnoreCase("size")) {
                    recordCount = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("pp")) {
                    detail = new PriceListEntry();
                    items.add(detail);
                }
                else if (parser.getName().equalsIgnoreCase("ctp")) {
                    detail.tableInfo.id = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("cp")) {
                    detail.rules.code = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("v")) {
                	detail.price = Double.parseDouble(parser.nextText());
                }
            }
            eventType = parser.next();
        }
        return recordCount;
    }
    /**
     * Reads g records into Item2 objects. A field tag before the first g throws
     * NullPointerException, as in the other methods.
     */
    public int parseProductGroups(String data) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        int eventType = TextBuilder.initParser(data,parser);
        items.clear();
        int recordCount = 0;
        Item2 detail = null;

        while (eventType != 1) {

            if (eventType == 2) {

                if (parser.getName().equalsIgnoreCase("size")) {
                    recordCount = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("g")) {
                    detail = new Item2();
                    items.add(detail);
                }
                else if (parser.getName().equalsIgnoreCase("c")) {
                    detail.id = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("n")) {
                    detail.label = parser.nextText();
                }
                else if (parser.getName().equalsIgnoreCase("cgt")) {
                    detail.rows = Integer.parseInt(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("meta")) {
                    detail.scaleX = Double.parseDouble(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("valor")) {
                    detail.scaleY = Double.parseDouble(parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("mpc")) {
                    detail.flags =  Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("pc")) {
                    detail.depth = Integer.parseInt (parser.nextText());
                }
            }
            eventType = parser.next();
        }
        return recordCount;
    }
    /**
     * Reads mod records into CodeLabel objects, filling id from c and label from n.
     */
    public int parseModules(String data) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        int eventType = TextBuilder.initParser(data,parser);
        items.clear();
        int recordCount = 0;
        CodeLabel detail = null;

        while (eventType != 1) {

            if (eventType == 2) {

                if (parser.getName().equalsIgnoreCase("size")) {
                    recordCount = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("mod")) {
                    detail = new CodeLabel();
                    items.add(detail);
                }
                else if (parser.getName().equalsIgnoreCase("c")) {
                    detail.id = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("n")) {
                    detail.label = parser.nextText();
                }
            }
            eventType = parser.next();
        }
        return recordCount;
    }
    /**
     * Same scheme with one ClientProduct per acp tag; idcli fills clientId and idpro fills productId.
     */
    public int parseClientProducts(String data) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        int eventType = TextBuilder.initParser(data,parser);
        items.clear();
        int recordCount = 0;
        ClientProduct detail = null;

        while (eventType != 1) {

            if (eventType == 2) {

                if (parser.getName().equalsIgnoreCase("size")) {
                    recordCount = Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("acp")) {
                    detail = new ClientProduct();
                    items.add(detail);
                }
                else if (parser.getName().equalsIgnoreCase("idcli")) {
                    // Integer.parseInt rejects surrounding whitespace, so text such as " 42"
                    // throws NumberFormatException and ends the method with the records read so
                    // far.
                    detail.clientId =  Integer.parseInt (parser.nextText());
                }
                else if (parser.getName().equalsIgnoreCase("idpro")) {
                    detail.productId = Integer.parseInt (parser.nextText());
                }
            }
            eventType = parser.next();
        }
        return recordCount;
    }

    /**
     * Returns the current element's text, or logs the tag name and returns null when reading
     * fails, so one bad value does not abort the parse. The log tag is longer than the 23
     * characters Android lint allows, which the annotation suppresses.
     */
    @SuppressLint("LongLogTag")
    public static String readTextSafe(XmlPullParser parser) {
        try {
            return parser.nextText();
        } catch (Exception e) {
            // invalid xml
            Log.e("Erro de conversao FROM XML", parser.getName());
            return null;
        }
    }
}
