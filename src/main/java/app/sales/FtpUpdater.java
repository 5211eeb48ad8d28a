/*
 * Exchanges configuration XML files with an FTP server and turns downloaded text into a version
 * string. connect opens a session kept in the shared ftpClient field, which downloadFile,
 * uploadFile and changeDirectory all use and disconnect clears, so connect has to succeed before
 * those calls. downloadUpdate pulls the per-phone configuration into app storage. updateConfig
 * fetches the update XML into the cache, uploads the local configuration when it exists, and keeps
 * the fetched text in configText. fetchVersion parses configText into version.text, so it only
 * sees data after updateConfig has run.
 */
package app.sales;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import tortador.ismobile.ActSincronizacao;
import tortador.ismobile.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;

import org.xmlpull.v1.XmlPullParser;

public final class FtpUpdater {
    
    public FTPClient ftpClient;
    
    public String configText = "";
    
    public final Version version = new Version();
    
    public final boolean downloadUpdate(ActSincronizacao sync) {
        // A permission check result other than 0 (PERMISSION_GRANTED) returns false before any
        // network work.
        if (!(sync.checkSelfPermission("android.permission.READ_PHONE_STATE") == 0)) return false;
        try {
            File local = new File(sync.getFilesDir(), "/configuracao.xml");
            boolean ok = connect(sync.getString(R.string.ftp_host), sync.getString(R.string.ftp_login), sync.getString(R.string.ftp_senha));
            if (!(ok)) { Log.e("FTPConexao", String.valueOf(R.string.msg_erro_servidor_nao_conectado)); return false; }
            // The remote name is the phone id plus _configuracao.xml, and it overwrites the local
            // configuracao.xml.
            boolean done = downloadFile("/public_html/programas/ismobile/infCliente", (AppUtils.getPhoneId(sync) + "_configuracao.xml"), local.toString());
            if (!(done)) { Log.e("FTPConexao", "Download do arquivo falhou.");
                return false;
            }
            Log.i("FTPConexao", "Download feito com sucesso.");
            disconnect();
            return true;
        } catch (Exception e) {
            Log.e("FTPConexao", ("" + e.toString()));
        }
        return false;
    }
    
    public final void updateConfig(Context ctx) {
        // Same permission gate as downloadUpdate, but it returns silently.
        if (!(ctx.checkSelfPermission("android.permission.READ_PHONE_STATE") == 0)) return;
        try {
            File tmp = new File(ctx.getCacheDir(), "/UpdateConfigAndroid.xml");
            // body stays empty when the download fails, so configText then becomes "".
            String body = "";
            if (!(connect(ctx.getString(R.string.ftp_host), ctx.getString(R.string.ftp_login), ctx.getString(R.string.ftp_senha)))) { Log.e("FTPConexao", String.valueOf(R.string.msg_erro_servidor_nao_conectado)); return; }
            boolean downloaded = downloadFile("/public_html/programas/ismobile", "UpdateConfigAndroid.xml", tmp.toString());
            if (!(downloaded)) Log.e("FTPConexao", String.valueOf(R.string.msg_erro_falha_download)); else {
                FileReader fr = new FileReader(tmp);
                BufferedReader br = new BufferedReader(fr);
                String ln;
                while ((ln = br.readLine()) != null) body += ln;
                br.close();
                fr.close();
            }
            File local = new File(((ctx.getFilesDir().toString()) + "/"), "configuracao.xml");
            boolean exists = false;
            try {
                // exists is true only when the files directory exists and configuracao.xml is a
                // regular file; an exception leaves it false and skips the upload.
                if ((local.getParentFile().exists())) exists = local.isFile();
            } catch (Exception e) {
            }
            // The upload uses the same phone-id name and folder that downloadUpdate reads from, so
            // the two methods round-trip one file.
            if (exists) uploadFile((ctx.getFilesDir().toString() + "/configuracao.xml"), (AppUtils.getPhoneId(ctx) + "_configuracao.xml"));
            disconnect();
            // This is assigned only after the whole sequence finishes; an earlier exception leaves
            // the previous configText in place.
            configText = body;
        } catch (Exception e) { Log.e("FTPConexao", ("" + e.toString()));
        }
    }
    
    /**
     * Each call builds a new client and replaces whatever the field held.
     */
    public final boolean connect(String host, String user, String pass) {
        try {
            ftpClient = new FTPClient();
            ftpClient.connect(host);
            // A non-positive greeting reply returns false before any login attempt.
            if (!(FTPReply.isPositiveCompletion(ftpClient.getReplyCode()))) return false;
            boolean logged = ftpClient.login(user, pass);
            // Binary mode and passive mode are set even when login failed; the return value is
            // only the login outcome.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            return logged;
        } catch (Exception e) {
            // Connection exceptions are logged with the host appended and give false.
            Log.e("FTPConexao", "2131755315" + host);
            return false;
        }
    }
    
    public final void disconnect() {
        try {
            // The field is nulled only when disconnect does not throw.
            ftpClient.disconnect();
            ftpClient = null;
        } catch (Exception e) { Log.e("FTPConexao", "2131755318" + e.getMessage());
        }
    }
    
    public final boolean downloadFile(String remoteDir, String remoteFile, String localPath) {
        boolean ok = false;
        try {
            // The boolean result is not checked, so retrieval happens in whatever directory is
            // current afterwards.
            changeDirectory(remoteDir);
            // Opening the stream creates or truncates the local file before the transfer, so a
            // failed retrieval can leave it empty or partial.
            FileOutputStream os = new FileOutputStream(localPath);
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            ok = ftpClient.retrieveFile(remoteFile, os);
            os.close();
            return ok;
        } catch (Exception e) { Log.e("FTPConexao", "2131755320" + e.getMessage());
        }
        // Reached with false only when an exception occurred.
        return ok;
    }
    
    public final void fetchVersion() {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(configText));
            String major = "", minor = "", rel = "", build = "";
            int event = parser.getEventType();
            // In XmlPullParser, event 1 is END_DOCUMENT and event 2 is START_TAG, so the loop
            // visits each start tag until the document ends.
            while (!(event == 1)) { if (event == 2) {
                // nome and url are read and discarded, while maior, menor, release and build are
                // captured; a repeated tag keeps its last value, and a missing one stays empty.
                if ((parser.getName().equalsIgnoreCase("nome"))) parser.nextText(); else if ((parser.getName().equalsIgnoreCase("maior"))) major = parser.nextText(); else if ((parser.getName().equalsIgnoreCase("menor"))) minor = parser.nextText(); else if ((parser.getName().equalsIgnoreCase("release"))) rel = parser.nextText(); else if ((parser.getName().equalsIgnoreCase("build"))) build = parser.nextText(); else if ((parser.getName().equalsIgnoreCase("url"))) parser.nextText(); }
                event = parser.next();
            }
            version.text = major + "." + minor + "." + rel + "." + build;
        } catch (Exception e) { Log.e("FTPConexao", ("" + e.toString()));
        }
    }
    
    public final boolean changeDirectory(String dir) {
        try {
            // Returns the server's success flag, and an exception returns false.
            return ftpClient.changeWorkingDirectory(dir);
        } catch (Exception e) {
            Log.e("FTPConexao", "2131755324".concat(dir));
            return false;
        }
    }
    
    public final void uploadFile(String localPath, String remoteFile) {
        try {
            FileInputStream in = new FileInputStream(localPath);
            // The target folder is fixed to infCliente whatever the caller passes.
            boolean ok = changeDirectory("/public_html/programas/ismobile/infCliente");
            if ((ok)) {
                ftpClient.storeFile(remoteFile, in);
            }
            in.close();
        } catch (Exception e) { Log.e("FTPConexao", "2131755321" + e.getMessage());
        }
    }
}
