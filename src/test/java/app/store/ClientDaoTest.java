/*
 * Checks ClientDao against the app's SQLite store. Customers saved with saveAllClients are read
 * back by loadAllClients together with their city. A customer entered on the device is turned into
 * XML by buildClientXml. Customers parsed from a local sales server's list are stored and read
 * back. Cities are saved first through the city DAO because loading looks up each customer's city.
 * saveAllClients returns an empty string when every row was stored and otherwise returns the codes
 * it could not store.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static tortador.ismobile.TestSupport.app;
import static tortador.ismobile.TestSupport.count;
import static tortador.ismobile.TestSupport.saveSettings;
import static tortador.ismobile.TestSupport.startServer;

import android.content.ContentValues;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.remote.ListXmlParser;
import app.remote.WebServiceClient;
import app.repository.AppRepository;
import app.sales.Config;
import app.sales.Customer;
import app.sales.Item;
import stub.server.SalesServer;

/** Issues 4 and 5: customers saved and read back through ClientDao, also as parsed from the server's list. */
@RunWith(RobolectricTestRunner.class)
public class ClientDaoTest {

    /**
     * Linear search by id that returns null when no customer in the list has that id; the tests
     * use the null to assert that a customer is absent.
     */
    private static Customer byId(ArrayList list, int id) {
        for (Object o : list) {
            if (((Customer) o).id == id) {
                return (Customer) o;
            }
        }
        return null;
    }

    /**
     * City record in the form the DAO stores it: the state abbreviation goes in unit.payload,
     * which a loaded customer's city later exposes.
     */
    private static Item city(int id, String name, String state) {
        Item city = new Item();
        city.id = id;
        city.name = name;
        city.unit.payload = state;
        city.observation = "00000000";
        return city;
    }

    /**
     * Fills in the address, the company documents, the trade name and street with fixed values;
     * cityId decides whether loading can find the city.
     */
    private static Customer customer(int id, String name, int cityId) {
        Customer c = new Customer();
        c.id = id;
        c.name = name;
        c.identity.street = "RUA A";
        c.identity.number = "1";
        c.identity.neighborhood = "CENTRO";
        c.identity.city.id = cityId;
        c.identity.zipCode = "13010000";
        c.contact.cnpj = "11222333000181";
        c.contact.stateRegistration = "244123456119";
        c.contact.tradeName = "FANTASIA " + id;
        c.street = "1932321000";
        return c;
    }

    @Test
    public void savedCustomersAreReadBackWithTheirCityAndDocuments() {
        ArrayList<Object> cities = new ArrayList<>();
        cities.add(city(1, "CAMPINAS", "SP"));
        // The city table must hold city 1 before customers are loaded, because a customer whose
        // city is not found is left out.
        AppRepository.getCityDao(app()).save(0, cities);

        Customer company = customer(10, "MERCADO", 1);
        company.priceTableCode = 3;
        company.paymentPlanCode = 4;
        company.payment.index = 5;
        Customer person = customer(12, "ANA", 1);
        person.document.cpf = "52998224725";
        person.document.rg = "123456789";
        // City 99 is never saved, so this customer is stored but not read back.
        Customer noCity = customer(13, "SEM CIDADE", 99);
        ArrayList<Object> list = new ArrayList<>();
        list.add(company);
        list.add(person);
        list.add(noCity);

        ClientDao dao = AppRepository.clientDao(app());
        // The empty result means all three rows were stored, including the one whose city is
        // missing.
        assertEquals("", dao.saveAllClients(list));
        // each row keeps only its own kind's second document
        assertEquals(0, count("SELECT COUNT(*) FROM cliente WHERE insc_estadual IS NOT NULL AND rg IS NOT NULL"));
        // The city table is loaded and checked so that the customers' city 1 resolves to CAMPINAS
        // below.
        LookupTableHelper cityTable = AppRepository.getCityTable(app());
        cityTable.load();
        assertEquals("CAMPINAS", ((Item) cityTable.getItems().get(0)).name);
        dao.loadAllClients();
        // sorted by name; a customer whose city is missing is left out
        assertEquals(2, dao.clients.size());
        // ANA sorts before MERCADO, so it comes first.
        assertEquals("ANA", ((Customer) dao.clients.get(0)).name);
        Customer read = byId(dao.clients, 10);
        assertEquals("CAMPINAS", read.identity.city.name);
        assertEquals("SP", read.identity.city.unit.payload);
        assertEquals(3, read.priceTableCode);
        assertEquals(4, read.paymentPlanCode);
        assertEquals(5, read.payment.index);
        assertEquals("11222333000181", read.contact.cnpj);
        assertEquals("FANTASIA 10", read.contact.tradeName);
        assertEquals("1932321000", read.street);
        Customer readPerson = byId(dao.clients, 12);
        assertEquals("52998224725", readPerson.document.cpf);
        assertEquals("123456789", readPerson.document.rg);
        // Clearing the document column directly shows that the loader turns a NULL column into a
        // null cnpj.
        dao.database.execSQL("UPDATE cliente SET cpf_cnpj = NULL WHERE codigo = 10");
        dao.loadAllClients();
        assertNull(((Customer) byId(dao.clients, 10)).contact.cnpj);

        // a new list replaces the old one
        list.clear();
        // Saving a list removes customers that are not in it: only 14 remains after the reload.
        list.add(customer(14, "OUTRO", 1));
        assertEquals("", dao.saveAllClients(list));
        dao.loadAllClients();
        assertEquals(1, dao.clients.size());
        assertEquals(14, ((Customer) dao.clients.get(0)).id);

        // a second row under the same code is not stored, and its code is returned
        list.add(customer(14, "REPETIDO", 1));
        // The list now holds code 14 twice; one of them cannot be stored, and the result is that
        // code followed by a dash.
        assertEquals("14-", dao.saveAllClients(list));
    }

    @Test
    public void newCustomerWithoutDocumentIsSentAsWellFormedXml() throws Exception {
        // The row goes straight into cliente_pda with no document column set.
        ContentValues values = new ContentValues();
        values.put("nome", "MERCADO NOVO");
        values.put("codigo_cidade", 1);
        values.put("email", "compras@novo.com.br");
        values.put("telefone", "1932321000");
        values.put("proprietario", "ANA & FILHOS");
        ClientDao dao = AppRepository.getClientDao(app());
        dao.database.insert("cliente_pda", null, values);
        dao.loadNewClients();
        assertEquals(1, dao.clients.size());

        String xml = dao.buildClientXml(new Config());
        // The standard DOM parser rejects malformed XML, so reaching the assertion proves that
        // buildClientXml escaped the ampersand in the owner's name.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        assertEquals("ANA & FILHOS", doc.getElementsByTagName("pro").item(0).getTextContent());
    }

    @Test
    public void customerFromTheServersListKeepsPriceTablePaymentPlanAndCity() throws Exception {
        // startServer runs a local sales server, and saveSettings returns the Config that the web
        // service client is built with.
        SalesServer server = startServer();
        try {
            Config config = saveSettings(server);
            WebServiceClient ws = new WebServiceClient(config);
            ArrayList<Object> list = ws.fetchCities(new ListXmlParser());
            // ws.count is set by each fetch and is handed to save along with the cities.
            AppRepository.getCityDao(app()).save(ws.count, list);
            list = ws.fetchClients(new ListXmlParser());
            assertEquals(3, ws.count);
            ClientDao dao = AppRepository.getClientDao(app());
            assertEquals("", dao.saveAllClients(list));

            dao.loadAllClients();
            assertEquals(3, dao.clients.size());
            assertNull(byId(dao.clients, 20));
            Customer person = byId(dao.clients, 12);
            assertEquals("JOSE DA SILVA", person.name);
            assertEquals(2, person.priceTableCode);
            assertEquals(1, person.paymentPlanCode);
            assertEquals("CAMPINAS", person.identity.city.name);
            assertEquals("52998224725", person.document.cpf);
            assertEquals(2, person.payment.index);
            // find returns the stored record for the customer passed in, including its total of
            // 1500.
            Customer company = dao.find(byId(dao.clients, 11));
            assertEquals("PADARIA SAO JORGE", company.name);
            assertEquals(1, company.priceTableCode);
            assertEquals(1, company.paymentPlanCode);
            assertEquals("SANTOS", company.identity.city.name);
            assertEquals("22333444000181", company.contact.cnpj);
            assertEquals(1500.0, company.total, 0.001);
        } finally {
            // The server is stopped in finally so it shuts down even when an assertion fails.
            server.stop();
        }
    }
}
