package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.answer;
import static tortador.ismobile.TestSupport.app;
import static tortador.ismobile.TestSupport.clickDialogButton;
import static tortador.ismobile.TestSupport.count;
import static tortador.ismobile.TestSupport.idle;
import static tortador.ismobile.TestSupport.openSync;
import static tortador.ismobile.TestSupport.startedScreen;
import static tortador.ismobile.TestSupport.waitForStatus;
import static tortador.ismobile.TestSupport.waitUntil;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.repository.AppRepository;
import app.sales.Config;
import app.sales.Order;
import tortador.ismobile.TestSupport.StandIn;

/**
 * Job 12 (sync screen menu): remote config download and version check over FTP (pyftpdlib on 127.0.0.1:21,
 * started by .ci/run or stubs/start.sh), order sequence, sales history and shipment statement against the
 * in-process stand-in sales web service.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncMenuTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The line number the version check uses to name the uploaded config file; tearDown deletes by
     * the same value.
     */
    private String phone;

    @Before
    public void setUp() {
        // Appends up to eight digits taken from nanoTime: for example, 1234567891234 % 100000000 =
        // 67891234 gives 551967891234. A small remainder is not zero-padded, so the number can be
        // shorter.
        phone = "5519" + (System.nanoTime() % 100000000L);
    }

    @After
    public void tearDown() throws Exception {
        // the config the version check uploaded for this test's phone number
        FTPClient ftp = new FTPClient();
        // Any failure here, such as no host or a refused login, is swallowed so that cleanup never
        // hides the test's own result; the finally block disconnects only when a connection was
        // made.
        try {
            ftp.connect("127.0.0.1");
            ftp.login("ismobile", "ismobile");
            // The uploaded name is the phone number followed by _configuracao.xml in this folder.
            ftp.deleteFile("/public_html/programas/ismobile/infCliente/" + phone + "_configuracao.xml");
            ftp.logout();
        } catch (Exception e) {
            // no FTP host: the FTP test has failed already
        } finally {
            if (ftp.isConnected()) ftp.disconnect();
        }
    }

    /**
     * Idling after the click lets the item's dialog or background start be processed before the
     * caller clicks a dialog button or waits for status.
     */
    private void menu(ActSincronizacao act, int id) {
        shadowOf(act).clickMenuItem(id);
        idle();
    }

    @Test
    public void versionCheckUploadsTheConfigAndDownloadBringsItBack() throws Exception {
        android.app.Application app = app();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone number is set on the shadow TelephonyManager, but READ_PHONE_STATE is not
        // granted yet.
        shadowOf(tm).setLine1Number(phone);
        ActSincronizacao act = openSync();

        // without the phone permission the download is refused
        menu(act, R.id.act_atualizar_config);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        List<String> status = waitForStatus(act, act.getString(R.string.fim_requisicao));
        // Without the permission, the download ends with fim_requisicao but reports
        // erro_falha_baixar_arq.
        assertTrue(status.toString(), status.contains(act.getString(R.string.erro_falha_baixar_arq)));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // version check: reads UpdateConfigAndroid.xml and uploads configuracao.xml under the phone number
        menu(act, R.id.act_verificar_versao);
        status = waitForStatus(act, act.getString(R.string.fim_requisicao));
        // The status line is the atualizando_versao text with the version appended, so the whole
        // line is compared.
        assertTrue(status.toString(), status.contains(act.getString(R.string.atualizando_versao) + "1.0.0.7"));

        // the device's settings change; the download brings back the uploaded ones
        Config other = new Config();
        other.connectionType = 0;
        other.localUrl = "http://127.0.0.1";
        other.port = ":1";
        other.seller.code = 7;
        AppRepository.configStore(app).save(other, true);
        assertEquals(7, AppRepository.getInstance(app).loadConfigMatriz().seller.code);

        menu(act, R.id.act_atualizar_config);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        status = waitForStatus(act, act.getString(R.string.fim_requisicao));
        assertTrue(status.toString(), status.contains(act.getString(R.string.arquivo_atualizado)));
        Config back = AppRepository.getInstance(app).loadConfigMatriz();
        // The download restores seller 1 and the rule server's port, which are the values in place
        // when the version check uploaded the file.
        assertEquals(1, back.seller.code);
        assertEquals(":" + standIn.server.port(), back.port);
    }

    @Test
    public void orderSequenceFollowsTheServersLastOrder() throws Exception {
        ActSincronizacao act = openSync();
        Order first = new Order();
        first.customer.id = 10;
        AppRepository.getOrderDao(act).insertOrder(first);
        // On a fresh database, the first local order gets number 1.
        assertEquals(1, first.orderNumber);

        menu(act, R.id.act_verificar_seq_pedido_vend);
        List<String> status = waitForStatus(act, act.getString(R.string.fim_requisicao));
        // seller 1's highest device number on the server is 102 (stubs/server/data/pedidos.xml)
        assertTrue(status.toString(), status.contains(act.getString(R.string.ultimo_pedido_recebido) + "102"));
        // With the server's last order at 102, the check stores 103 as the pedido sequence; SQLite
        // AUTOINCREMENT hands out seq + 1, so the next insert gets 104.
        assertEquals(103, count("SELECT seq FROM sqlite_sequence WHERE name = 'pedido'"));
        Order next = new Order();
        next.customer.id = 10;
        AppRepository.getOrderDao(act).insertOrder(next);
        assertEquals(104, next.orderNumber);
    }

    @Test
    public void orderSequenceOfASellerWithoutOrdersIsLeftAlone() throws Exception {
        Config config = standIn.config;
        // Seller 9 has no orders on the server; the settings are saved before openSync so the
        // screen reads seller 9.
        config.seller.code = 9;
        AppRepository.configStore(app()).save(config, true);
        ActSincronizacao act = openSync();
        Order first = new Order();
        first.customer.id = 10;
        AppRepository.getOrderDao(act).insertOrder(first);

        menu(act, R.id.act_verificar_seq_pedido_vend);
        List<String> status = waitForStatus(act, act.getString(R.string.fim_requisicao));
        assertTrue(status.toString(), status.contains(act.getString(R.string.erro_seq_maior_zero)));
        // The check reports erro_seq_maior_zero and leaves the sequence at 1, from the one local
        // insert.
        assertEquals(1, count("SELECT seq FROM sqlite_sequence WHERE name = 'pedido'"));
    }

    @Test
    public void salesHistoryStoresTheOrdersOfKnownCustomers() throws Exception {
        ActSincronizacao act = openSync();

        // before the customers are received no order can be stored
        menu(act, R.id.act_recuperar_historico_venda);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForStatus(act, act.getString(R.string.fim_requisicao));
        // With no customers stored locally, none of the history orders is kept.
        assertEquals(0, count("SELECT COUNT(*) FROM pedido"));

        // Spinner position 2 receives the category that brings the customers in, which the history
        // then needs.
        act.categorySpinner.setSelection(2);
        act.findViewById(R.id.btn_receber).performClick();
        waitForStatus(act, act.getString(R.string.conexao_concluida));

        menu(act, R.id.act_recuperar_historico_venda);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        List<String> status = waitForStatus(act, act.getString(R.string.fim_requisicao));
        assertTrue(status.toString(), status.contains(act.getString(R.string.sinc_historico_venda)));
        // Both stored history orders carry a value in enviado; order 101 keeps its customer, its
        // payment condition and both items.
        assertEquals(2, count("SELECT COUNT(*) FROM pedido WHERE enviado IS NOT NULL"));
        assertEquals(1, count("SELECT COUNT(*) FROM pedido WHERE numero = 101 AND codigo_cliente = 10 AND codigo_condicao_pagamento = 2"));
        assertEquals(2, count("SELECT COUNT(*) FROM item_pedido WHERE numero_pedido = 101"));
        assertEquals(1, count("SELECT COUNT(*) FROM item_pedido WHERE numero_pedido = 102 AND codigo_produto = 101 AND quantidade = 6"));
    }

    @Test
    public void shipmentStatementTakesThreePresses() throws Exception {
        ActSincronizacao act = openSync();

        // first press asks for the NF-e number; an empty entry keeps asking
        menu(act, R.id.act_recuperar_extrato_remessa);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // An empty answer leaves nfeNumber at 0, so the next press asks again instead of fetching.
        assertEquals(0, act.nfeNumber);
        menu(act, R.id.act_recuperar_extrato_remessa);
        answer("1234");
        assertEquals(1234, act.nfeNumber);

        // second press fetches the statement of that NF-e
        menu(act, R.id.act_recuperar_extrato_remessa);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForStatus(act, act.getString(R.string.sinc_extrato_remessa));
        // The fetch fills remessaList with the statement's two lines.
        assertEquals(2, act.remessaList.size());

        // third press opens the statement screen, which lists every line
        menu(act, R.id.act_recuperar_extrato_remessa);
        ActExtratoRemessa screen = startedScreen(act, ActExtratoRemessa.class);
        // The list adapter fills in the background, so the test waits until it has rows.
        waitUntil(() -> screen.getListAdapter().getCount() > 0);
        assertEquals(2, screen.getListAdapter().getCount());
        // each line's balance: the NF-e's 36 less the lines up to it (12, 24), however often a line is bound
        for (int position : new int[] {1, 0, 1, 0}) {
            TextView balance = screen.getListAdapter().getView(position, null, screen.getListView()).findViewById(R.id.text_diferenca);
            // The expected text joins a double to a string, which gives "24.0" and "0.0".
            assertEquals(" - Saldo: " + (position == 0 ? 24.0 : 0.0), balance.getText().toString());
        }
    }
}
