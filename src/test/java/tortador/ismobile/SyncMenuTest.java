package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.SyncTest.count;
import static tortador.ismobile.SyncTest.db;
import static tortador.ismobile.SyncTest.openSync;
import static tortador.ismobile.SyncTest.waitForStatus;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.repository.AppRepository;
import app.sales.Config;
import app.sales.Order;
import stub.server.SalesServer;

/**
 * Job 12 (sync screen menu): remote config download and version check over FTP (pyftpdlib on 127.0.0.1:21,
 * started by .ci/run or stubs/start.sh), order sequence, sales history and shipment statement against the
 * in-process stand-in sales web service.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncMenuTest {

    private SalesServer server;
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        phone = "5519" + (System.nanoTime() % 100000000L);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // the config the version check uploaded for this test's phone number
        FTPClient ftp = new FTPClient();
        try {
            ftp.connect("127.0.0.1");
            ftp.login("ismobile", "ismobile");
            ftp.deleteFile("/public_html/programas/ismobile/infCliente/" + phone + "_configuracao.xml");
            ftp.logout();
        } catch (Exception e) {
            // no FTP host: the FTP test has failed already
        } finally {
            if (ftp.isConnected()) ftp.disconnect();
        }
    }

    private static void clickPositive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(ActSincronizacao act, int id) {
        shadowOf(act).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void versionCheckUploadsTheConfigAndDownloadBringsItBack() throws Exception {
        TestSupport.saveSettings(server);
        android.app.Application app = TestSupport.app();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number(phone);
        ActSincronizacao act = openSync();

        // without the phone permission the download is refused
        menu(act, R.id.act_atualizar_config);
        clickPositive();
        List<String> status = waitForStatus(act, act.getString(R.string.fim_requisicao));
        assertTrue(status.toString(), status.contains(act.getString(R.string.erro_falha_baixar_arq)));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // version check: reads UpdateConfigAndroid.xml and uploads configuracao.xml under the phone number
        menu(act, R.id.act_verificar_versao);
        status = waitForStatus(act, act.getString(R.string.fim_requisicao));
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
        clickPositive();
        status = waitForStatus(act, act.getString(R.string.fim_requisicao));
        assertTrue(status.toString(), status.contains(act.getString(R.string.arquivo_atualizado)));
        Config back = AppRepository.getInstance(app).loadConfigMatriz();
        assertEquals(1, back.seller.code);
        assertEquals(":" + server.port(), back.port);
    }

    @Test
    public void orderSequenceFollowsTheServersLastOrder() throws Exception {
        TestSupport.saveSettings(server);
        ActSincronizacao act = openSync();
        Order first = new Order();
        first.customer.id = 10;
        AppRepository.getOrderDao(act).insertOrder(first);
        assertEquals(1, first.orderNumber);

        menu(act, R.id.act_verificar_seq_pedido_vend);
        List<String> status = waitForStatus(act, act.getString(R.string.fim_requisicao));
        // seller 1's highest device number on the server is 102 (stubs/server/data/pedidos.xml)
        assertTrue(status.toString(), status.contains(act.getString(R.string.ultimo_pedido_recebido) + "102"));
        assertEquals(103, count(db(), "SELECT seq FROM sqlite_sequence WHERE name = 'pedido'"));
        Order next = new Order();
        next.customer.id = 10;
        AppRepository.getOrderDao(act).insertOrder(next);
        assertEquals(104, next.orderNumber);
    }

    @Test
    public void orderSequenceOfASellerWithoutOrdersIsLeftAlone() throws Exception {
        Config config = TestSupport.saveSettings(server);
        config.seller.code = 9;
        AppRepository.configStore(TestSupport.app()).save(config, true);
        ActSincronizacao act = openSync();
        Order first = new Order();
        first.customer.id = 10;
        AppRepository.getOrderDao(act).insertOrder(first);

        menu(act, R.id.act_verificar_seq_pedido_vend);
        List<String> status = waitForStatus(act, act.getString(R.string.fim_requisicao));
        assertTrue(status.toString(), status.contains(act.getString(R.string.erro_seq_maior_zero)));
        assertEquals(1, count(db(), "SELECT seq FROM sqlite_sequence WHERE name = 'pedido'"));
    }

    @Test
    public void salesHistoryStoresTheOrdersOfKnownCustomers() throws Exception {
        TestSupport.saveSettings(server);
        ActSincronizacao act = openSync();

        // before the customers are received no order can be stored
        menu(act, R.id.act_recuperar_historico_venda);
        clickPositive();
        waitForStatus(act, act.getString(R.string.fim_requisicao));
        assertEquals(0, count(db(), "SELECT COUNT(*) FROM pedido"));

        act.categorySpinner.setSelection(2);
        act.findViewById(R.id.btn_receber).performClick();
        waitForStatus(act, act.getString(R.string.conexao_concluida));

        menu(act, R.id.act_recuperar_historico_venda);
        clickPositive();
        List<String> status = waitForStatus(act, act.getString(R.string.fim_requisicao));
        assertTrue(status.toString(), status.contains(act.getString(R.string.sinc_historico_venda)));
        assertEquals(2, count(db(), "SELECT COUNT(*) FROM pedido WHERE enviado IS NOT NULL"));
        assertEquals(1, count(db(), "SELECT COUNT(*) FROM pedido WHERE numero = 101 AND codigo_cliente = 10 AND codigo_condicao_pagamento = 2"));
        assertEquals(2, count(db(), "SELECT COUNT(*) FROM item_pedido WHERE numero_pedido = 101"));
        assertEquals(1, count(db(), "SELECT COUNT(*) FROM item_pedido WHERE numero_pedido = 102 AND codigo_produto = 101 AND quantidade = 6"));
    }

    @Test
    public void shipmentStatementTakesThreePresses() throws Exception {
        TestSupport.saveSettings(server);
        ActSincronizacao act = openSync();

        // first press asks for the NF-e number; an empty entry keeps asking
        menu(act, R.id.act_recuperar_extrato_remessa);
        clickPositive();
        assertEquals(0, act.nfeNumber);
        menu(act, R.id.act_recuperar_extrato_remessa);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = findEditText(ask);
        input.setText("1234");
        clickPositive();
        assertEquals(1234, act.nfeNumber);

        // second press fetches the statement of that NF-e
        menu(act, R.id.act_recuperar_extrato_remessa);
        clickPositive();
        waitForStatus(act, act.getString(R.string.sinc_extrato_remessa));
        assertEquals(3, act.remessaList.size());

        // third press opens the statement screen, which leaves out the total line
        menu(act, R.id.act_recuperar_extrato_remessa);
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(ActExtratoRemessa.class.getName(), intent.getComponent().getClassName());
        ActExtratoRemessa screen = Robolectric.buildActivity(ActExtratoRemessa.class, intent).setup().get();
        for (int i = 0; i < 100 && screen.getListAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, screen.getListAdapter().getCount());
    }

    private static EditText findEditText(AlertDialog dialog) {
        EditText found = (EditText) findByClass(dialog.getWindow().getDecorView(), EditText.class);
        assertTrue(found != null);
        return found;
    }

    private static android.view.View findByClass(android.view.View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findByClass(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
