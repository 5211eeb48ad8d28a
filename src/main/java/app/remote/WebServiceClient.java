/*
 * Fetches sales data lists from SOAP web services and parses their XML replies into model objects;
 * a few calls send data instead. Most fetch methods call sendRequest, which picks the local or
 * remote base URL from config.connectionType, builds an ordered parameter map and hands it to
 * invokeService. The raw reply is left in config.backupUrl, then walked start tag by start tag
 * with an XmlPullParser into the caller's parser.items. Every fetch shares the count field and the
 * caller's list, so two fetches on one client or one parser must not overlap. Order requests use a
 * separate service path and namespace, and take their XML body from the xml field.
 */
package app.remote;

import app.text.TextBuilder;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.listener.ConfigFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.sales.Account;
import app.sales.AppConfig;
import app.sales.AppUtils;
import app.sales.Bet;
import app.sales.Config;
import app.sales.Customer;
import app.sales.Installment;
import app.sales.Item;
import app.sales.ItemKey;
import app.sales.ItemRef;
import app.sales.CodeLabel2;
import app.sales.CodeDescription;
import app.sales.Order;
import app.sales.Performance;
import app.sales.Node;
import app.sales.CartItem;
import app.sales.Registration;
import app.sales.Report;
import app.sales.RouteEntry;
import app.sales.Sample;
import app.sales.RouteReport;
import app.sales.ItemCode;
import app.sales.Summary;
import app.sales.Totals;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public final class WebServiceClient {
    /**
     * Shared with the caller and read on every request for connectionType, localUrl, remoteUrl,
     * port and the service paths. Each raw reply is stored into its backupUrl. The configuration
     * request also overwrites its database and service-path fields, so those changes reach every
     * later request made through the same object.
     */
    public final Config config;
    /**
     * Row total of the last fetch, taken from the reply's size tag rather than from the list
     * length. Each fetch resets it to 0 first, so a fetch that throws midway leaves 0. A reply
     * without a size tag also yields 0, even when items were parsed.
     */
    public int count = 0;
    /**
     * Body of an order request: sendRequest puts it under the xml parameter whenever isOrder is
     * true and isConfiguration is false, so it has to be assigned before such a call.
     */
    public String xml;

    /**
     * Acts according to mode. Mode 3 downloads the authorization list for config.seller.code into
     * parser.items. Mode 1 sends one authorization built from the given Registration. Any other
     * mode sends nothing and hands back parser.items untouched. In mode 1 the list is neither
     * cleared nor filled and count stays 0; only the send's reply is kept, in config.backupUrl.
     */
    public final ArrayList fetchOrSendAuthorization(ListXmlParser parser, int mode, Registration authorization) throws XmlPullParserException, IOException {
        int rowCount = 0;
        // Zeroed before any work, so a throw partway through reports no rows instead of the
        // previous fetch's total.
        count = 0;

        if (mode == 3) {
            String xmlResponse = sendRequest("getListaAutorizacao", false, false, config.seller.code, 0, 0);
            XmlPullParser xpp = Xml.newPullParser();

            int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
            // Cleared only after the reply has arrived and beginParsing has returned, so a throw
            // from beginParsing leaves the caller's previous list in place.
            parser.items.clear();
            Registration authorizationItem = null;
            // In XmlPullParser event 1 is END_DOCUMENT and 2 is START_TAG. The loop runs until the
            // document ends and only looks at start tags, ignoring text and end events.
            while (eventType != 1) {
                if (eventType == 2) {
                    String nodeName = xpp.getName();
                    // The aut tag starts a new Registration and appends it at once. The idcli, tp
                    // and status tags that follow fill the most recent one, so each record must
                    // open with aut before its fields. Example: size 2 followed by two aut
                    // records, each with idcli, tp and status, gives two items and count 2.
                    if (nodeName.equalsIgnoreCase("size")) rowCount = Integer.parseInt(xpp.nextText());
                    else if (nodeName.equalsIgnoreCase("aut")) {
                        authorizationItem = new Registration();
                        parser.items.add(authorizationItem);
                    } else if (nodeName.equalsIgnoreCase("idcli"))
                        authorizationItem.profile.id = Integer.parseInt(xpp.nextText());
                    else if (nodeName.equalsIgnoreCase("tp"))
                        authorizationItem.email = xpp.nextText();
                    else if (nodeName.equalsIgnoreCase("status"))
                        authorizationItem.login = xpp.nextText();
                }
                // After nextText the parser sits on the field's end tag, so this next() moves past
                // it. Record tags such as aut are read without nextText, so next() steps into the
                // record's first child.
                eventType = xpp.next();
            }
            // count takes the server's size figure, not parser.items.size(). If the two disagree,
            // callers see the server's number.
            count = rowCount;
        } else if (mode == 1) {
            int sellerId = config.seller.code;

            // Any failure while building the map or sending is rethrown as an IOException wrapping
            // the cause. Unlike sendRequest, which turns failures into null, mode 1 reports send
            // errors to the caller.
            try {
                LinkedHashMap data = new LinkedHashMap();
                // In mode 1 a null authorization throws here, nothing is sent, and the catch below
                // hands the failure on to the caller like a failed send.
                data.put("cliente", authorization.profile.id);
                data.put("vendedor", sellerId);
                // tipo carries authorization.email, the same field the mode 3 parse fills from the
                // tp tag, so a record read in mode 3 carries its type back in mode 1.
                data.put("tipo", authorization.email);
                String baseUrl = null;
                // connectionType 0 selects localUrl and 1 selects remoteUrl. For any other value
                // baseUrl stays null, and string concatenation turns it into the text null at the
                // front of the endpoint.
                switch (config.connectionType) {
                    case 0:
                        baseUrl = config.localUrl;
                        break;
                    case 1:
                        baseUrl = config.remoteUrl;
                }
                // Goes to the update service with the non-order namespace, with parameters in
                // insertion order cliente, vendedor, tipo. The reply text replaces
                // config.backupUrl, as it does for sendRequest.
                config.backupUrl = invokeService("enviarPedidoAutorizacao", baseUrl + config.port + config.updateServicePath, data, false);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        return parser.items;
    }

    /**
     * Delegates parsing to parser.parseModules and takes its return value as count. With
     * useSalesTeam on, the Param endpoint is asked with the seller code as codigo. Otherwise the
     * plain endpoint gets no parameters, because sendRequest drops zero values. Example:
     * useSalesTeam true and seller code 8 sends getListaModeloParam with codigo=8.
     */
    public final ArrayList<Object> fetchModels(ListXmlParser xmlParser) throws XmlPullParserException, IOException {
        count = 0;
        count = xmlParser.parseModules(config.useSalesTeam
                ? sendRequest("getListaModeloParam", false, false, config.seller.code, 0, 0)
                : sendRequest("getListaModelo", false, false, 0, 0, 0));
        return xmlParser.items;
    }

    /**
     * Returns the raw reply rather than parsed items. A positive customerId asks the individual
     * endpoint for that customer; zero or a negative id falls back to the seller-wide endpoint
     * keyed by config.seller.code. Example: 57 sends the individual request with codigo=57. 0 or
     * -3 sends the seller-wide request with the seller code, which is itself left out when that
     * code is 0.
     */
    public final String getClientProductAnalysis(int customerId) {
        String endpoint;
        int targetId;
        if (customerId > 0) {
            endpoint = "getListaAnaliseClienteProdutoIndividual";
            targetId = customerId;
        } else {
            endpoint = "getListaAnaliseClienteProduto";
            targetId = config.seller.code;
        }

        return sendRequest(endpoint, false, false, targetId, 0, 0);
    }

    /**
     * Always asks for the seller-wide analysis by passing 0, then lets parser.parseClientProducts
     * fill parser.items and supply the count.
     */
    public final ArrayList<Object> fetchClientProductAnalysisList(ListXmlParser parser) throws XmlPullParserException, IOException {
        count = 0;
        count = parser.parseClientProducts(getClientProductAnalysis(0));
        return parser.items;
    }

    /**
     * Fetches the route list for config.seller.code. Each rota tag opens an ItemRef, which the id
     * and nome tags that follow then fill.
     */
    public final ArrayList<Object> fetchRoutes(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaRota", false, false, config.seller.code, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        ItemRef route = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                // Tag names are matched without regard to case, so Size and SIZE count as well. A
                // repeated size tag overwrites the earlier value.
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("rota")) {
                    route = new ItemRef();
                    parser.items.add(route);
                } else if (nodeName.equalsIgnoreCase("id")) {
                    // Parsed with Integer.parseInt, so empty or non-numeric text throws
                    // NumberFormatException out of the method. That leaves count at 0 and the list
                    // holding the routes read so far.
                    route.index = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("nome")) {
                    route.name = xpp.nextText();
                }
            }
            eventType = xpp.next();
        }

        count = rowCount;

        return parser.items;
    }

    /**
     * Fetches the seller's wholesale and retail rules. Each av tag opens a Sample: q and v go into
     * low and high as doubles, a into valid, and p into steps.
     */
    public final ArrayList<Object> fetchWholesaleRetail(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaAtacadoVarejo", false, false, config.seller.code, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        Sample comboItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("av")) {
                    comboItem = new Sample();
                    parser.items.add(comboItem);
                } else if (nodeName.equalsIgnoreCase("q")) {
                    comboItem.low = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("v")) {
                    comboItem.high = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("a")) {
                    // valid is true only for the exact integer 1. Texts 0, 2 or -1 give false, and
                    // a non-integer text such as true throws and ends the parse.
                    comboItem.valid = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("p")) {
                    comboItem.steps = Integer.parseInt(xpp.nextText());
                }
            }
            eventType = xpp.next();
        }

        count = rowCount;
        return parser.items;
    }

    /**
     * Asks getListaCidade with no parameters, since every numeric argument is 0 and sendRequest
     * drops zero values, so no seller code is sent.
     */
    public final ArrayList<Object> fetchCities(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaCidade", false, false, 0, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        Item city = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("cid")) {
                    city = new Item();
                    parser.items.add(city);
                } else if (nodeName.equalsIgnoreCase("c")) {
                    city.id = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("n")) {
                    city.name = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("s")) {
                    // Writes into the nested unit object without creating it, so a fresh Item must
                    // already hold one.
                    city.unit.payload = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("cep")) {
                    city.observation = xpp.nextText();
                }
            }
            eventType = xpp.next();
        }

        count = rowCount;

        return parser.items;
    }

    /**
     * Builds one Performance per mt tag for the seller's team. Goal type, positivation goals,
     * positivation counts and order count use parseInt, so a decimal text such as 3.0 there
     * throws. The sales goal, average items, totals and tonnage accept it.
     */
    public final ArrayList<Object> fetchTeamPerformance(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaDesempenhoEquipe", false, false, config.seller.code, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        Performance performanceItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("mt")) {
                    performanceItem = new Performance();
                    parser.items.add(performanceItem);
                } else if (nodeName.equalsIgnoreCase("tpProdId")) {
                    performanceItem.productType.id = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("tpProdNome")) {
                    performanceItem.productType.label = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("tpMeta")) {
                    // tpMeta is kept as a raw integer in goalType; its range is not checked here.
                    performanceItem.goalType = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("metames")) {
                    performanceItem.salesGoal = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("metaPosCli")) {
                    performanceItem.clientPositivationGoal = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("metaPosPro")) {
                    performanceItem.productPositivationGoal = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("mbcsku")) {
                    performanceItem.averageItems = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("posCliEq")) {
                    performanceItem.clientPositivations = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("posProEq")) {
                    performanceItem.productPositivations = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("qtdPedido")) {
                    performanceItem.orderCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("qtdTotal")) {
                    performanceItem.totalQuantity = Double.parseDouble(xpp.nextText());

                } else if (nodeName.equalsIgnoreCase("totalvendas")) {
                    performanceItem.totalSales = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("ton")) {
                    performanceItem.tonnage = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("status")) {
                    performanceItem.status = xpp.nextText();
                }
            }
            eventType = xpp.next();
        }

        count = rowCount;

        return parser.items;
    }

    /**
     * Same reply shape as fetchTeamPerformance, keyed per manufacturer and seller instead of per
     * product type. fabcod and fabnome go to manufacturer, vendcod and vendnome to seller, and
     * acresCom to surcharge. No goal tags are read here, so the goal fields of these Performance
     * items are not set by this method.
     */
    public final ArrayList<Object> fetchSellerTeamPerformance(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaDesempenhoEquipeVendedor", false, false, config.seller.code, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        Performance performanceItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("mt")) {
                    performanceItem = new Performance();
                    parser.items.add(performanceItem);
                } else if (nodeName.equalsIgnoreCase("fabcod")) {
                    performanceItem.manufacturer.index = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("fabnome")) {
                    performanceItem.manufacturer.label = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("vendcod")) {
                    performanceItem.seller.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("vendnome")) {
                    performanceItem.seller.name = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("acresCom")) {
                    performanceItem.surcharge = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("posCliEq")) {
                    performanceItem.clientPositivations = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("posProEq")) {
                    performanceItem.productPositivations = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("qtdPedido")) {
                    performanceItem.orderCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("qtdTotal")) {
                    performanceItem.totalQuantity = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("totalvendas")) {
                    performanceItem.totalSales = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("ton")) {
                    performanceItem.tonnage = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("status")) {
                    performanceItem.status = xpp.nextText();
                }
            }
            eventType = xpp.next();
        }
        count = rowCount;
        return parser.items;
    }

    /**
     * Fetches every company with no parameters. Each emp tag opens an AppConfig filled from the
     * tags that follow, with address parts going into its nested company object.
     */
    public final ArrayList<Object> fetchCompanies(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaEmpresa", false, false, 0, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        // Writes the whole raw reply to the Android log under the tag XML on every call, after the
        // list has been cleared.
        Log.i("XML", xmlResponse);
        AppConfig companyItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("emp")) {
                    companyItem = new AppConfig();
                    parser.items.add(companyItem);
                } else if (nodeName.equalsIgnoreCase("id")) {
                    companyItem.version = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("n")) {
                    companyItem.login = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("lo")) {
                    companyItem.company.street = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("nu")) {
                    // Text fields from nu onward go through ListXmlParser.readTextSafe instead of
                    // nextText. id and cc are parsed with parseInt directly, so non-numeric text
                    // in them ends the parse with an exception.
                    companyItem.company.number = ListXmlParser.readTextSafe(xpp);
                } else if (nodeName.equalsIgnoreCase("b")) {
                    companyItem.company.neighborhood = ListXmlParser.readTextSafe(xpp);
                } else if (nodeName.equalsIgnoreCase("cep")) {
                    companyItem.company.zipCode = ListXmlParser.readTextSafe(xpp);
                } else if (nodeName.equalsIgnoreCase("cc")) {
                    companyItem.company.city.id = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("cnpj")) {
                    companyItem.companyId.cnpj = ListXmlParser.readTextSafe(xpp);
                } else if (nodeName.equalsIgnoreCase("nf")) {
                    companyItem.companyId.tradeName = ListXmlParser.readTextSafe(xpp);
                } else if (nodeName.equalsIgnoreCase("tel")) {
                    companyItem.token = ListXmlParser.readTextSafe(xpp);
                } else if (nodeName.equalsIgnoreCase("logo")) {
                    companyItem.logoUrl = ListXmlParser.readTextSafe(xpp);
                } else if (nodeName.equalsIgnoreCase("email")) {
                    companyItem.password = ListXmlParser.readTextSafe(xpp);
                } else if (nodeName.equalsIgnoreCase("url")) {
                    companyItem.serviceUrl = ListXmlParser.readTextSafe(xpp);
                }
            }
            eventType = xpp.next();
        }
        count = rowCount;
        return parser.items;
    }

    /**
     * Parses an orders reply the caller already holds, so no request is sent and config.backupUrl
     * is not touched. Each p tag opens an Order, and each ip tag appends a Bet to the current
     * order's items; c, d, q and v then fill that Bet. Only the sequence of start tags matters,
     * not their nesting: order-level tags after an ip still write to the latest order.
     */
    public final ArrayList<Object> parseSalesOrders(ListXmlParser parser, String xml) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        XmlPullParser xpp = Xml.newPullParser();
        int eventType = TextBuilder.beginParsing(xml, xpp);
        parser.items.clear();
        Order currentOrder = null;
        Bet currentItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("p")) {
                    // A new order does not reset currentItem. The c, d, q and v tags always go to
                    // the most recent ip, which belongs to an earlier order until this order's
                    // first ip appears.
                    currentOrder = new Order();
                    parser.items.add(currentOrder);
                } else if (nodeName.equalsIgnoreCase("id")) {
                    currentOrder.orderNumber = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("pda")) {
                    currentOrder.sellerId = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("vc")) {
                    currentOrder.seller.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("vn")) {
                    currentOrder.seller.name = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("cp")) {
                    currentOrder.paymentCondition.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("cpn")) {
                    currentOrder.paymentCondition.description = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("cl")) {
                    currentOrder.customer.id = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("cln")) {
                    currentOrder.customer.name = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("dt")) {
                    currentOrder.orderDate = AppUtils.parseDateTime(ListXmlParser.readTextSafe(xpp));
                } else if (nodeName.equalsIgnoreCase("st")) {
                    currentOrder.deliveryNote = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("it")) {
                    currentOrder.status = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("qtd")) {
                    currentOrder.subtotal = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("total")) {
                    currentOrder.margin = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("dvg")) {
                    // urgent is true only when dvg parses to exactly 1.
                    currentOrder.urgent = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("dvgx")) {
                    currentOrder.internalNote = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("nfe")) {
                    currentOrder.selectedIndex = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("itpda")) {
                    currentOrder.lineCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("flex")) {
                    currentOrder.grossValue = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("ip")) {
                    // Example: an order with id 10 holding two ip records, the first with c 3 and
                    // q 2, gives one Order with orderNumber 10 and two items. The first item has
                    // state code 3 and base 2.0.
                    currentItem = new Bet();
                    currentOrder.items.add(currentItem);
                } else if (nodeName.equalsIgnoreCase("c")) {
                    currentItem.state.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("d")) {
                    currentItem.state.description = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("q")) {
                    currentItem.base = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("v")) {
                    currentItem.perDay = Double.parseDouble(xpp.nextText());
                }
            }
            eventType = xpp.next();
        }
        count = rowCount;

        return parser.items;
    }

    /**
     * Asks for the billed sales summary by calling invokeService directly on the update service,
     * because it needs to send the boolean faturado=true, which sendRequest has no parameter for.
     * A non-zero customerId narrows the summary to that customer.
     */
    public final ArrayList<Object> fetchSalesSummary(ListXmlParser parser, int customerId) throws XmlPullParserException, IOException {
        count = 0;

        String xmlResponse = null;
        try {
            LinkedHashMap data = new LinkedHashMap();
            // Example: customerId 42 sends codigo=42 then faturado=true. Customer id 0 sends only
            // faturado=true. A negative id is sent as given.
            if (customerId != 0) data.put("codigo", customerId);

            data.put("faturado", true);

            String baseUrl = null;
            switch (config.connectionType) {
                case 0:
                    baseUrl = config.localUrl;
                    break;
                case 1:
                    baseUrl = config.remoteUrl;
            }
            // The reply reaches xmlResponse through config.backupUrl, so on success the shared
            // config holds the same text that is parsed below.
            config.backupUrl = invokeService("getListaResumoVendas", baseUrl + config.port + config.updateServicePath, data, false);
        } catch (Exception e) {
            // A failed call leaves null, never the reply of an earlier call, so parsing throws.
            config.backupUrl = null;
        }

        xmlResponse = config.backupUrl;
        int rowCount = 0;

        XmlPullParser xpp = Xml.newPullParser();
        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        Order summaryOrder = null;

        // Reads the same order-level tags as parseSalesOrders but no ip item tags, so this method
        // adds nothing to each Order's items list.
        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("p")) {
                    summaryOrder = new Order();
                    parser.items.add(summaryOrder);
                } else if (nodeName.equalsIgnoreCase("id")) {
                    summaryOrder.orderNumber = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("pda")) {
                    summaryOrder.sellerId = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("vc")) {
                    summaryOrder.seller.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("vn")) {
                    summaryOrder.seller.name = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("cp")) {
                    summaryOrder.paymentCondition.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("cpn")) {
                    summaryOrder.paymentCondition.description = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("cl")) {
                    summaryOrder.customer.id = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("cln")) {
                    summaryOrder.customer.name = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("dt")) {
                    summaryOrder.orderDate = AppUtils.parseDateTime(ListXmlParser.readTextSafe(xpp));
                } else if (nodeName.equalsIgnoreCase("st")) {
                    summaryOrder.deliveryNote = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("it")) {
                    summaryOrder.status = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("qtd")) {
                    summaryOrder.subtotal = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("total")) {
                    summaryOrder.margin = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("dvg")) {
                    summaryOrder.urgent = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("dvgx")) {
                    summaryOrder.internalNote = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("nfe")) {
                    summaryOrder.selectedIndex = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("itpda")) {
                    summaryOrder.lineCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("flex")) {
                    summaryOrder.grossValue = Double.parseDouble(xpp.nextText());
                }
            }

            eventType = xpp.next();
        }
        count = rowCount;
        return parser.items;
    }

    /**
     * Downloads server-side configuration records into new Config objects in parser.items. The
     * shared config is only read here, for the seller code, and none of the parsed values are
     * copied into it by this method.
     */
    public final ArrayList<Object> fetchConfiguration(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaConfiguracao", false, false, config.seller.code, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        Config configItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("Configuracao")) {
                    configItem = new Config();
                    parser.items.add(configItem);
                } else if (nodeName.equalsIgnoreCase("codigo")) {
                    configItem.seller.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("nome")) {
                    configItem.seller.name = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("driverDB")) {
                    configItem.dbDriver = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("caminhoDB")) {
                    configItem.dbPath = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("loginDB")) {
                    configItem.dbLogin = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("senhaDB")) {
                    configItem.dbPassword = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("banco")) {
                    configItem.database = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("porta")) {
                    // port stays a string because the endpoint is formed as base URL plus port
                    // plus service path with nothing inserted between them. Any separator such as
                    // a colon therefore has to be part of the stored text.
                    configItem.port = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("referenceAtualizaDados")) {
                    configItem.updateServicePath = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("referencePedido")) {
                    configItem.orderServicePath = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("urlLocal")) {
                    configItem.localUrl = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("urlRemoto")) {
                    configItem.remoteUrl = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("urlAtualizacao")) {
                    configItem.updateUrl = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("tipoConexao")) {
                    // connectionType is the value sendRequest switches on to pick a base URL: 0
                    // for localUrl, 1 for remoteUrl.
                    configItem.connectionType = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("flexNegativo")) {
                    // Every flag in this chain is true only when its text parses to exactly 1.
                    // Zero and any other integer give false, and a non-integer value throws and
                    // ends the whole parse.
                    configItem.allowNegativeFlex = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("bloqValMinimo")) {
                    configItem.blockMinValue = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("usarValorMaxFora")) {
                    configItem.useMaxOutsideValue = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("usarPerdeGanhaItem")) {
                    configItem.useItemWinLoss = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("naoEnvPedBloq")) {
                    configItem.skipBlockedOrders = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("bloqCliAtraso")) {
                    configItem.blockLateCustomers = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("contrEstoque")) {
                    configItem.stockControl = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("empresa")) {
                    configItem.company = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("usarEquipeVenda")) {
                    configItem.useSalesTeam = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("bloqFlex")) {
                    configItem.blockFlex = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("bloqVersao")) {
                    configItem.blockVersion = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("versaoCorrente")) {
                    configItem.currentVersion = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("host")) {
                    configItem.serverHost = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("idHost")) {
                    configItem.serverHostId = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("liberarNegPF")) {
                    configItem.releaseNegotiationPF = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("bloqComissao")) {
                    configItem.blockCommission = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("bloqLocalizacao")) {
                    configItem.blockLocation = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("distCheckin")) {
                    // distCheckin and posTipoDFe are kept as plain integers, not turned into
                    // flags.
                    configItem.checkinDistance = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("desbloqPlanoPagto")) {
                    configItem.unlockPaymentPlan = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("posTipoDFe")) {
                    configItem.dfeType = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("ocultarEstoque")) {
                    configItem.hideStock = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("ocultarValMinimo")) {
                    configItem.hideMinValue = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("usarValMinPerc")) {
                    configItem.useMinPercent = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("libTabPreco")) {
                    configItem.releasePriceTable = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("destPos")) {
                    configItem.posDestination = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("bloqNeg")) {
                    configItem.blockNegotiation = Integer.parseInt(xpp.nextText()) == 1;
                } else if (nodeName.equalsIgnoreCase("bloqSortProd")) {
                    configItem.sortProducts = Integer.parseInt(xpp.nextText()) == 1;
                }
            }
            eventType = xpp.next();
        }
        count = rowCount;

        return parser.items;
    }

    /**
     * Chooses between the Param endpoint with the seller code and the plain endpoint on
     * useSalesTeam, then lets parser.parsePaymentConditions fill the list and supply count.
     */
    public final ArrayList<Object> fetchPaymentConditions(ListXmlParser parser) throws XmlPullParserException, IOException {
        count = 0;
        count = parser.parsePaymentConditions(config.useSalesTeam
                ? sendRequest("getListaCondicaoPagamentoParam", false, false, config.seller.code, 0, 0)
                : sendRequest("getListaCondicaoPagamento", false, false, 0, 0, 0));
        return parser.items;
    }

    /**
     * Sends the configuration through sendRequest's configuration branch, which first rewrites
     * database and service-path fields of the shared config. The reply is only left in
     * config.backupUrl, and a failure leaves null there with no exception reaching the caller.
     */
    public final void requestConfiguration() {
        sendRequest("getConfiguracao", false, true, 0, 0, 0);
    }

    /**
     * Same Param-or-plain endpoint choice on useSalesTeam, with parsing and count delegated to
     * parser.parseProductGroups.
     */
    public final ArrayList<Object> fetchGroups(ListXmlParser parser) throws XmlPullParserException, IOException {
        count = 0;
        count = parser.parseProductGroups(config.useSalesTeam
                ? sendRequest("getListaGrupoParam", false, false, config.seller.code, 0, 0)
                : sendRequest("getListaGrupo", false, false, 0, 0, 0));
        return parser.items;
    }

    /**
     * Same Param-or-plain endpoint choice on useSalesTeam, with parsing and count delegated to
     * parser.parseSubGroups.
     */
    public final ArrayList<Object> fetchSubGroups(ListXmlParser parser) throws XmlPullParserException, IOException {
        count = 0;
        count = parser.parseSubGroups(config.useSalesTeam
                ? sendRequest("getListaSubGrupoParam", false, false, config.seller.code, 0, 0)
                : sendRequest("getListaSubGrupo", false, false, 0, 0, 0));
        return parser.items;
    }

    /**
     * Reads manufacturers from a request with no parameters. Each f tag opens an ItemKey, c sets
     * its index and n its label.
     */
    public final ArrayList<Object> fetchManufacturers(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaFabricante", false, false, 0, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        ItemKey manufacturerItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("f")) {
                    manufacturerItem = new ItemKey();
                    parser.items.add(manufacturerItem);
                } else if (nodeName.equalsIgnoreCase("c")) {
                    manufacturerItem.index = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("n")) {
                    manufacturerItem.label = xpp.nextText();
                }
            }
            eventType = xpp.next();
        }

        count = rowCount;

        return parser.items;
    }

    /**
     * Downloads the seller's customers. Unlike the other parsers here, each tag is handled inside
     * its own try block, so a bad value drops that one customer instead of aborting the whole
     * list.
     */
    public final ArrayList<Object> fetchClients(ListXmlParser listXmlParser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaCliente", false, false, config.seller.code, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        listXmlParser.items.clear();
        Customer clientItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                // The try covers one tag. Once a client is removed, its later tags keep writing
                // into the same detached object, which stays out of the list, and parsing carries
                // on with the next cl.
                try {
                    String nodeName = xpp.getName();
                    if (nodeName.equalsIgnoreCase("size")) {
                        rowCount = Integer.parseInt(xpp.nextText());
                    } else if (nodeName.equalsIgnoreCase("cl")) {
                        clientItem = new Customer();
                        listXmlParser.items.add(clientItem);
                    } else if (nodeName.equalsIgnoreCase("c")) {
                        clientItem.id = Integer.parseInt(xpp.nextText());
                    } else if (nodeName.equalsIgnoreCase("n")) {
                        clientItem.name = xpp.nextText();
                    } else if (nodeName.equalsIgnoreCase("email")) {
                        clientItem.neighborhood = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("lo")) {
                        clientItem.identity.street = xpp.nextText();
                    } else if (nodeName.equalsIgnoreCase("nu")) {
                        clientItem.identity.number = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("comp")) {
                        clientItem.identity.complement = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("b")) {
                        clientItem.identity.neighborhood = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("cep")) {
                        clientItem.identity.zipCode = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("pr")) {
                        clientItem.identity.landmark = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("codc")) {
                        clientItem.identity.city.id = Integer.parseInt(xpp.nextText());
                    } else if (nodeName.equalsIgnoreCase("cpf")) {
                        clientItem.document.cpf = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("rg")) {
                        clientItem.document.rg = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("cnpj")) {
                        clientItem.contact.cnpj = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("ie")) {
                        clientItem.contact.stateRegistration = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("nf")) {
                        clientItem.contact.tradeName = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("cr")) {
                        // cr is read through readTextSafe and then parseDouble. A text that fails
                        // to parse lands in the catch below and removes this client from the list.
                        clientItem.total = Double.parseDouble(ListXmlParser.readTextSafe(xpp));
                    } else if (nodeName.equalsIgnoreCase("cpp")) {
                        clientItem.paymentPlanCode = Integer.parseInt(ListXmlParser.readTextSafe(xpp));
                    } else if (nodeName.equalsIgnoreCase("tel")) {
                        clientItem.street = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("tel2")) {
                        clientItem.number = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("tel3")) {
                        clientItem.complement = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("posit")) {
                        clientItem.parcelCount = Integer.parseInt(ListXmlParser.readTextSafe(xpp));
                    } else if (nodeName.equalsIgnoreCase("dia")) {
                        clientItem.visitDay = Integer.parseInt(ListXmlParser.readTextSafe(xpp));
                    } else if (nodeName.equalsIgnoreCase("catCodigo")) {
                        clientItem.category.setOrder(Integer.parseInt(ListXmlParser.readTextSafe(xpp)));
                    } else if (nodeName.equalsIgnoreCase("catNome")) {
                        clientItem.category.setName(ListXmlParser.readTextSafe(xpp));
                    } else if (nodeName.equalsIgnoreCase("dtUltPed")) {
                        clientItem.lastOrderDate = AppUtils.parseDateTime(ListXmlParser.readTextSafe(xpp));
                    } else if (nodeName.equalsIgnoreCase("resp")) {
                        clientItem.city = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("ctp")) {
                        clientItem.priceTableCode = Integer.parseInt(ListXmlParser.readTextSafe(xpp));
                    } else if (nodeName.equalsIgnoreCase("rota")) {
                        clientItem.payment.index = Integer.parseInt(ListXmlParser.readTextSafe(xpp));
                    } else if (nodeName.equalsIgnoreCase("tpnf")) {
                        clientItem.hasNonInvoicedOrders = Integer.parseInt(ListXmlParser.readTextSafe(xpp));
                    } else if (nodeName.equalsIgnoreCase("negat")) {
                        clientItem.negative = Integer.parseInt(ListXmlParser.readTextSafe(xpp));
                    } else if (nodeName.equalsIgnoreCase("emp")) {
                        clientItem.emailAddress = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("ref")) {
                        clientItem.reference = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("lat")) {
                        clientItem.identity.latitude = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("lon")) {
                        clientItem.identity.longitude = ListXmlParser.readTextSafe(xpp);
                    } else if (nodeName.equalsIgnoreCase("vmv")) {
                        clientItem.minValue = Double.parseDouble(xpp.nextText());
                    } else if (nodeName.equalsIgnoreCase("obs")) {
                        clientItem.observation = xpp.nextText();
                    }
                } catch (Exception e) {
                    // Drop the client whose fields could not be converted
                    Log.e("From XML - Falha de conversao", e.toString() + " - " + clientItem.name);
                    // List.remove matches by equals and removes the first match. A second failing
                    // tag on the same client finds nothing left to remove and changes nothing.
                    listXmlParser.items.remove(clientItem);
                }
            }
            eventType = xpp.next();
        }
        // count still comes from size, so after dropped clients it can exceed parser.items.size().
        // Example: size 10 with one bad cr value gives nine items and count 10.
        count = rowCount;
        return listXmlParser.items;
    }

    /**
     * Sends the seller code as codigo and summaryId as numeronfe; orderId is 0 and is therefore
     * left out. Example: seller 8 and summaryId 305 send codigo=8 then numeronfe=305. A summaryId
     * of 0 sends codigo alone.
     */
    public final ArrayList<Object> fetchShipmentStatement(ListXmlParser parser, int summaryId) throws XmlPullParserException, IOException {
        int summaryCount = 0;
        this.count = 0;
        String xmlResponse = sendRequest("getListaExtratoRemessa", false, false, config.seller.code,
                0, summaryId);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        Summary statementItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    summaryCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("er")) {
                    // Each er tag opens a Summary filled by dfe, ch, qt, vt, q and tp, with qt, vt
                    // and q parsed as doubles.
                    statementItem = new Summary();
                    parser.items.add(statementItem);
                } else if (nodeName.equalsIgnoreCase("dfe")) {
                    statementItem.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("ch")) {
                    statementItem.label = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("qt")) {
                    statementItem.total = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("vt")) {
                    statementItem.average = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("q")) {
                    statementItem.maximum = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("v")) {
                    Double.parseDouble(xpp.nextText());
                    statementItem.getClass();
                } else if (nodeName.equalsIgnoreCase("tp")) {
                    statementItem.note = xpp.nextText();
                }
            }

            eventType = xpp.next();
        }

        this.count = summaryCount;

        return parser.items;
    }

    /**
     * Same Param-or-plain endpoint choice on useSalesTeam, with parsing and count delegated to
     * parser.parseProductPrices.
     */
    public final ArrayList<Object> fetchPriceList(ListXmlParser parser) throws XmlPullParserException, IOException {
        count = 0;
        count = parser.parseProductPrices(config.useSalesTeam
                ? sendRequest("getListaPrecoProdutoParam", false, false, config.seller.code, 0, 0)
                : sendRequest("getListaPrecoProduto", false, false, 0, 0, 0));
        return parser.items;
    }

    /**
     * Builds one Report per mt tag for the seller. qti, pcpf, pcnpj, pma, ptotal, mv, ind, marg,
     * outros and the two business-day tags are integers, as are the supervisor, seller and
     * manufacturer codes. The sales, average, target, real, missing and trend tags are doubles,
     * and periodo is text.
     */
    public final ArrayList<Object> fetchGoals(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaMetas", false, false, config.seller.code, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        Report goalItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("mt")) {
                    goalItem = new Report();
                    parser.items.add(goalItem);
                } else if (nodeName.equalsIgnoreCase("qti")) {
                    goalItem.countA = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("pcpf")) {
                    goalItem.countB = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("pcnpj")) {
                    goalItem.countC = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("mlcsku")) {
                    goalItem.valueD = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("mbcsku")) {
                    goalItem.valueE = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("pma")) {
                    goalItem.flagF = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("ptotal")) {
                    goalItem.indexG = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("mv")) {
                    goalItem.indexH = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("ind")) {
                    goalItem.indexI = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("marg")) {
                    goalItem.indexJ = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("outros")) {
                    goalItem.indexK = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("periodo")) {
                    goalItem.title = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("supcod")) {
                    // The supervisor is filled through its setOrder and setName methods, while
                    // seller and manufacturer get their fields assigned directly.
                    goalItem.supervisor.setOrder(Integer.parseInt(xpp.nextText()));
                } else if (nodeName.equalsIgnoreCase("supnome")) {
                    goalItem.supervisor.setName(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("vendcod")) {
                    goalItem.seller.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("vendnome")) {
                    goalItem.seller.name = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("totalvendas")) {
                    goalItem.valueP = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("totalvendasmes")) {
                    goalItem.achieved = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("medtri")) {
                    goalItem.quarterAverage = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("metareal")) {
                    goalItem.monthTarget = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("metames")) {
                    goalItem.weekTarget = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("metasemana")) {
                    goalItem.dayTarget = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("metadia")) {
                    goalItem.achievedValue = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("diasuteis")) {
                    goalItem.monthBusinessDays = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("diasuteistrab")) {
                    goalItem.weekBusinessDays = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("realval")) {
                    goalItem.monthTargetGoal = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("realperc")) {
                    goalItem.missingValue = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("falta")) {
                    goalItem.missingPercent = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("faltaperc")) {
                    goalItem.trend = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("tendval")) {
                    goalItem.trendPercent = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("tendperc")) {
                    goalItem.valueD2 = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("fabcod")) {
                    goalItem.manufacturer.index = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("fabnome")) {
                    goalItem.manufacturer.label = xpp.nextText();
                }
            }

            eventType = xpp.next();
        }
        count = rowCount;

        return parser.items;
    }

    /**
     * Builds one Installment per co tag and spreads each record over two nested parts. dueInfo
     * takes the ids, customer, dates and tolerance; details takes number, description, schedule,
     * amount, interest and days. Only valppcr is stored on the Installment itself.
     */
    public final ArrayList<Object> fetchCollections(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaCobranca", false, false, config.seller.code, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        Installment collectionItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("co")) {
                    collectionItem = new Installment();
                    parser.items.add(collectionItem);
                } else if (nodeName.equalsIgnoreCase("ncr")) {
                    // Writes through two levels, dueInfo and then its order, so both nested
                    // objects must exist on a fresh Installment.
                    collectionItem.dueInfo.visitId = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("np")) {
                    collectionItem.dueInfo.order.orderNumber = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("npcr")) {
                    collectionItem.details.number = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("nd")) {
                    collectionItem.details.description = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("tc")) {
                    collectionItem.details.schedule.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("ns")) {
                    collectionItem.details.schedule.label = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("v")) {
                    // The v, d and dataserv dates go through AppUtils.parseDateTime on the
                    // nextText result directly, without the readTextSafe step the order parsers
                    // use for dt.
                    collectionItem.details.paymentDate = AppUtils.parseDateTime(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("ccli")) {
                    collectionItem.dueInfo.customer.id = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("d")) {
                    collectionItem.dueInfo.startDate = AppUtils.parseDateTime(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("valcr")) {
                    collectionItem.details.amount = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("valppcr")) {
                    collectionItem.paidAmount = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("juros")) {
                    collectionItem.details.fine = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("lib")) {
                    collectionItem.details.days = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("dataserv")) {
                    collectionItem.dueInfo.endDate = AppUtils.parseDateTime(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("tolerancia")) {
                    collectionItem.dueInfo.status = Integer.parseInt(xpp.nextText());
                }
            }

            eventType = xpp.next();
        }
        count = rowCount;

        return parser.items;
    }

    /**
     * Fetches with no parameters. Each tppg opens a Totals: o, t and ctp are integers while p and
     * qtd are doubles, so a decimal text in o, t or ctp throws.
     */
    public final ArrayList<Object> fetchLostWonPriceTables(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaTabelaPrecoPerdeGanha", false, false, 0, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        Totals priceItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("tppg")) {
                    priceItem = new Totals();
                    parser.items.add(priceItem);
                } else if (nodeName.equalsIgnoreCase("o")) {
                    priceItem.count = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("p")) {
                    priceItem.average = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("ctp")) {
                    priceItem.history.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("t")) {
                    priceItem.quantity = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("qtd")) {
                    priceItem.sum = Double.parseDouble(xpp.nextText());
                }
            }

            eventType = xpp.next();
        }
        count = rowCount;

        return parser.items;
    }

    /**
     * Each tp tag opens a Node. Besides c, only p (into flags) and he (into top) are parsed as
     * integers; d, a, apf, qd, qa and tn are doubles and n is text.
     */
    public final ArrayList<Object> fetchPriceTables(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaTabelaPreco", false, false, 0, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        Node priceTableItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("tp")) {
                    priceTableItem = new Node();
                    parser.items.add(priceTableItem);
                } else if (nodeName.equalsIgnoreCase("c")) {
                    priceTableItem.id = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("n")) {
                    priceTableItem.title = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("d")) {
                    priceTableItem.minX = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("a")) {
                    priceTableItem.minY = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("p")) {
                    priceTableItem.flags = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("apf")) {
                    priceTableItem.width = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("he")) {
                    priceTableItem.top = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("qd")) {
                    priceTableItem.height = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("qa")) {
                    priceTableItem.left = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("tn")) {
                    priceTableItem.depth = Double.parseDouble(xpp.nextText());
                }
            }

            eventType = xpp.next();
        }

        count = rowCount;

        return parser.items;
    }

    /**
     * Each mp tag opens a RouteEntry. cv and v fill its route code and name, s sets the week, pp
     * and pc set two positions, and p sets the score as a double.
     */
    public final ArrayList<Object> fetchOrderGoals(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaMetaPedido", false, false, config.seller.code, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        RouteEntry orderGoalItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("mp")) {
                    orderGoalItem = new RouteEntry();
                    parser.items.add(orderGoalItem);
                } else if (nodeName.equalsIgnoreCase("cv")) {
                    orderGoalItem.route.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("v")) {
                    orderGoalItem.route.name = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("s")) {
                    orderGoalItem.week = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("pp")) {
                    orderGoalItem.orderPosition = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("pc")) {
                    orderGoalItem.clientPosition = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("p")) {
                    orderGoalItem.score = Double.parseDouble(xpp.nextText());
                }
            }

            eventType = xpp.next();
        }

        count = rowCount;

        return parser.items;
    }

    /**
     * Each rel tag opens a RouteReport and cv and v fill its route. The counts qp, pc, cc, pp and
     * qo are integers, and every other value tag is a double.
     */
    public final ArrayList<Object> fetchSellerReport(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaRelatorioVendedor", false, false, config.seller.code, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        RouteReport reportItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("rel")) {
                    reportItem = new RouteReport();
                    parser.items.add(reportItem);
                } else if (nodeName.equalsIgnoreCase("cv")) {
                    reportItem.route.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("v")) {
                    reportItem.route.name = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("vt")) {
                    reportItem.totalValue = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("qp")) {
                    reportItem.orderCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("c")) {
                    reportItem.flex = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("pc")) {
                    reportItem.customerPosition = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("cc")) {
                    reportItem.unused = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("pp")) {
                    reportItem.productPosition = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("qv")) {
                    reportItem.packagingQty = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("qe")) {
                    reportItem.packagingUnits = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("fl")) {
                    reportItem.flexBalance = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("sf")) {
                    reportItem.otherRevenue = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("qo")) {
                    reportItem.otherCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("vo")) {
                    reportItem.soldValue = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("vb")) {
                    reportItem.monthGoal = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("meta")) {
                    reportItem.monthHits = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("act")) {
                    reportItem.monthEntries = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("dig")) {
                    reportItem.monthTyped = Double.parseDouble(xpp.nextText());
                }
            }

            eventType = xpp.next();
        }
        count = rowCount;

        return parser.items;
    }

    /**
     * Same Param-or-plain endpoint choice on useSalesTeam, with parsing and count delegated to
     * parser.parseProducts.
     */
    public final ArrayList<Object> fetchProducts(ListXmlParser parser) throws XmlPullParserException, IOException {
        count = 0;
        count = parser.parseProducts(config.useSalesTeam
                ? sendRequest("getListaProdutoParam", false, false, config.seller.code, 0, 0)
                : sendRequest("getListaProduto", false, false, 0, 0, 0));
        return parser.items;
    }

    /**
     * Each prnls tag opens a CartItem. id and desc go into its nested product and und into that
     * product's measure-unit code, while qtd and val set the item's own quantity and total.
     */
    public final ArrayList<Object> fetchProductAnalysis(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaProdutoAnalise", false, false, config.seller.code, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        CartItem analysisItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("prnls")) {
                    analysisItem = new CartItem();
                    parser.items.add(analysisItem);
                } else if (nodeName.equalsIgnoreCase("id")) {
                    analysisItem.product.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("desc")) {
                    analysisItem.product.description = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("und")) {
                    analysisItem.product.measureUnit.code = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("qtd")) {
                    analysisItem.quantity = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("val")) {
                    analysisItem.total = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("per")) {
                    analysisItem.note = xpp.nextText();
                }
            }

            eventType = xpp.next();
        }
        count = rowCount;

        return parser.items;
    }

    /**
     * Each conta tag opens a CodeLabel2 holding id, nome and the saldo balance. parseDouble
     * accepts a leading sign, so a negative balance is kept as sent.
     */
    public final ArrayList<Object> fetchAccounts(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaConta", false, false, config.seller.code, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        CodeLabel2 accountItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("conta")) {
                    accountItem = new CodeLabel2();
                    parser.items.add(accountItem);
                } else if (nodeName.equalsIgnoreCase("id")) {
                    accountItem.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("nome")) {
                    accountItem.description = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("saldo")) {
                    accountItem.amount = Double.parseDouble(xpp.nextText());
                }
            }

            eventType = xpp.next();
        }
        count = rowCount;

        return parser.items;
    }

    /**
     * Keys the request on customer.id rather than the seller code. A null customer throws
     * NullPointerException before anything is sent, and id 0 sends the request with no codigo at
     * all.
     */
    public final ArrayList<Object> fetchClientStatement(ListXmlParser parser, Customer customer) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaExtratoCliente", false, false, customer.id, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        ItemCode statementItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("hpc")) {
                    statementItem = new ItemCode();
                    parser.items.add(statementItem);
                } else if (nodeName.equalsIgnoreCase("id")) {
                    statementItem.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("desc")) {
                    statementItem.name = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("sigla")) {
                    statementItem.category = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("est")) {
                    statementItem.amount = Double.parseDouble(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("qtd")) {
                    statementItem.weight = Double.parseDouble(xpp.nextText());
                }
            }

            eventType = xpp.next();
        }
        count = rowCount;

        return parser.items;
    }

    /**
     * Each men tag opens an Account. de is stored as text in id, da becomes a date through
     * AppUtils.parseDateTime, and a and c are kept as text.
     */
    public final ArrayList<Object> fetchMessages(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaMensagem", false, false, config.seller.code, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        Account messageItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("men")) {
                    messageItem = new Account();
                    parser.items.add(messageItem);
                } else if (nodeName.equalsIgnoreCase("de")) {
                    messageItem.id = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("da")) {
                    messageItem.opened = AppUtils.parseDateTime(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("a")) {
                    messageItem.title = xpp.nextText();
                } else if (nodeName.equalsIgnoreCase("c")) {
                    messageItem.owner = xpp.nextText();
                }
            }

            eventType = xpp.next();
        }
        count = rowCount;

        return parser.items;
    }

    /**
     * Each m tag opens a CodeDescription, with c as its integer code and n as its description.
     */
    public final ArrayList<Object> fetchNonServiceReasons(ListXmlParser parser) throws XmlPullParserException, IOException {
        int rowCount = 0;
        count = 0;
        String xmlResponse = sendRequest("getListaMotivoNaoAtendimento", false, false, config.seller.code, 0, 0);
        XmlPullParser xpp = Xml.newPullParser();

        int eventType = TextBuilder.beginParsing(xmlResponse, xpp);
        parser.items.clear();
        CodeDescription reasonItem = null;

        while (eventType != 1) {
            if (eventType == 2) {
                String nodeName = xpp.getName();
                if (nodeName.equalsIgnoreCase("size")) {
                    rowCount = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("m")) {
                    reasonItem = new CodeDescription();
                    parser.items.add(reasonItem);
                } else if (nodeName.equalsIgnoreCase("c")) {
                    reasonItem.code = Integer.parseInt(xpp.nextText());
                } else if (nodeName.equalsIgnoreCase("n")) {
                    reasonItem.description = xpp.nextText();
                }
            }

            eventType = xpp.next();
        }
        count = rowCount;

        return parser.items;
    }

    /**
     * Sends a request to endpoint and returns the raw response text, which is also kept in
     * config.backupUrl. Order requests go to orderServicePath in the order namespace, and all
     * others go to updateServicePath. code, orderId and invoiceNumber are sent as codigo, idpedido
     * and numeronfe, and each is omitted when zero. Exceptions are swallowed, and null is stored and
     * returned in their place.
     */
    public final String sendRequest(String endpoint, boolean isOrder, boolean isConfiguration, int code, int orderId, int invoiceNumber) {
        try {
            LinkedHashMap data = new LinkedHashMap();
            String xml;
            // Mutates the shared config before sending. Driver and path are overwritten every
            // time, login and password only when null or empty, and both service paths are reset,
            // so this call also changes where every later request goes.
            if (isConfiguration) {
                // Configuration request: fill in the default database settings and send them as XML
                config.dbDriver = "org.postgresql.Driver";
                // Built from config.database by concatenation; when database is null the path ends
                // in the text null.
                config.dbPath = "jdbc:postgresql://localhost/" + config.database;
                String string = config.dbLogin;
                if (string == null || string.isEmpty())
                    config.dbLogin = "PDA";

                string = config.dbPassword;
                if (string == null || string.isEmpty())
                    config.dbPassword = "PDA";

                // Set before baseUrl and the endpoint are worked out below, so this same request
                // already goes to the newly set path.
                config.updateServicePath = "/AtualizarDados/AtualizarDadosWSService";
                config.orderServicePath = "/EnviarPedido/EnviarPedidoWSService";

                // The body is built by plain concatenation of the values just set and sent as the
                // single xml parameter. idpedido and numeronfe are never added in this branch, and
                // codigo only when isOrder is also true.
                xml = "<Configuracao>" +
                        "<driverDB>" + config.dbDriver + "</driverDB>" +
                        "<caminhoDB>" + config.dbPath + "</caminhoDB>" +
                        "<loginDB>" + config.dbLogin + "</loginDB>" +
                        "<senhaDB>" + config.dbPassword + "</senhaDB>" +
                        "<codigoVendedor>" + config.seller.code + "</codigoVendedor>" +
                        "</Configuracao>";
                data.put("xml", xml);
            } else {
                // Example: code 8, orderId 0, invoiceNumber 77 sends codigo=8 then numeronfe=77,
                // and three zeros send no parameters at all.
                if (code != 0) data.put("codigo", code);
                if (orderId != 0) data.put("idpedido", orderId);
                if (invoiceNumber != 0) data.put("numeronfe", invoiceNumber);
            }

            String baseUrl = null;
            switch (config.connectionType) {
                case 0:
                    baseUrl = config.localUrl;
                    break;
                case 1:
                    baseUrl = config.remoteUrl;
            }

            if (isOrder) {
                // this.xml is read at call time. A null field puts a null value, which
                // invokeService types as a plain object.
                if (!isConfiguration) data.put("xml", this.xml);
                // A put on a key already present keeps that key's first position in a
                // LinkedHashMap, so codigo stays ahead of xml. For code 12, orderId 0 and
                // invoiceNumber 0 on an order request, the parameters go out as codigo=12 and then xml.
                if (code != 0) data.put("codigo", code);
                config.backupUrl = invokeService(endpoint, baseUrl + config.port + config.orderServicePath, data, true);
            } else {
                // Non-order requests, configuration included, go to updateServicePath. A text
                // result from invokeService, whether a real reply, a parse exception's text or the
                // fixed fallback message, becomes config.backupUrl; only a thrown exception leaves
                // null.
                config.backupUrl = invokeService(endpoint, baseUrl + config.port + config.updateServicePath, data, false);
            }
        } catch (Exception e) {
            // A failed call hands back null, never the reply of an earlier call.
            config.backupUrl = null;
        }
        // Callers receive this text as is and parse it like any reply; no check separates a real
        // answer from the fallback strings.
        return config.backupUrl;
    }

    /**
     * Performs one SOAP call with ksoap2 and returns property 0 of the response body as text. It
     * is static and reads only its arguments, so each call builds its own request, envelope and
     * transport.
     */
    public static String invokeService(String methodName, String xmlUrl, Map parameters, boolean isOrder) throws IOException {
        String namespace;
        // isOrder picks the namespace, and the SOAP action is that namespace followed directly by
        // methodName with no separator added. Example: getListaCidade with isOrder false gives the
        // update namespace with getListaCidade appended.
        if (isOrder) namespace = "http://enviarPedido/";
        else namespace = "http://atualizarDados/";

        String soapAction = namespace + methodName;
        String url = ConfigFactory.concat(xmlUrl, "?WSDL"); // Convert to WSDL URL

        SoapSerializationEnvelope envelope = null;
        try {
            SoapObject request = new SoapObject(namespace, methodName);

            // Parameters are added in the map's iteration order. Every caller here passes a
            // LinkedHashMap, whose order is insertion order, so the SOAP property order follows
            // the put calls.
            for (Map.Entry entry : (Set<Map.Entry>) parameters.entrySet()) {
                String paramName = (String) entry.getKey();
                Object value = entry.getValue();

                PropertyInfo property = new PropertyInfo();
                property.name = paramName; // Parameter name
                // Each property is typed by its value's runtime class: boxed ints go out as
                // Integer, faturado as Boolean and the xml body as String. A null value is typed
                // as a plain object.
                property.type = (value == null) ? PropertyInfo.OBJECT_CLASS : value.getClass();
                request.properties.addElement(property);
                request.values.addElement(value); // Add the parameter value
            }

            envelope = new SoapSerializationEnvelope();
            envelope.bodyOut = request;

            HttpTransportSE transport = new HttpTransportSE(url);
            transport.debug = true;
            // An XmlPullParserException from this block is turned into its toString text and
            // returned as if it were the reply. An IOException propagates to the caller instead.
            transport.call(soapAction, envelope);
        } catch (XmlPullParserException e) {
            return e.toString();
        }

        try {
            // From here on any exception leads to the catch and the fixed fallback message. That
            // includes a SoapFault thrown out of bodyIn and a ClassCastException when bodyIn is
            // not KvmSerializable.
            Object response = envelope.bodyIn;
            if (response instanceof SoapFault) throw (SoapFault) response;
            KvmSerializable result = (KvmSerializable) response;
            // Logs property 0 before it is read again for the result. The second read repeats the
            // same checks on the same bodyIn and so reaches the same outcome.
            Log.i("COSUMIR_WS", "consumirWS: " + (result.getPropertyCount() == 0 ? null : result.getProperty(0)));
            response = envelope.bodyIn;
            if (response instanceof SoapFault) throw (SoapFault) response;
            result = (KvmSerializable) response;
            // With zero properties the conditional yields null and the toString call throws. A
            // service method that returns nothing therefore also ends in the fallback message
            // rather than null.
            return (result.getPropertyCount() != 0 ? result.getProperty(0) : null).toString(); // Return the result
        } catch (Exception e) {
            return "Dados não processados ou método retorna um void";
        }
    }

    /**
     * Keeps the given Config reference, so changes made through this client and by the caller are
     * visible to both.
     */
    public WebServiceClient(Config config) {
        this.config = config;
    }
}
